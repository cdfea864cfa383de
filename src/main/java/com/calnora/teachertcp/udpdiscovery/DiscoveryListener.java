package com.calnora.teachertcp.udpdiscovery;

import android.content.Intent;

import java.net.InetAddress;

/**
 * 用于监听Discover过程的消息事件接口
 */
public interface DiscoveryListener {

	/**
	 * Called when discovery has started.
	 */
	public abstract void onDiscoveryStarted();

	/**
	 * Called when discovery has stopped.
	 */
	public abstract void onDiscoveryStopped();

	/**
	 * Called when discovery has encountered an exception.
	 * 
	 * @param exception
	 *            The exception that occurred.
	 */
	public abstract void onDiscoveryError(Exception exception);

	/**
	 * Called when a received UDP packet has been wrapped into an Intent.
	 * 
	 * @param intent
	 *            the intent that was received.
	 */
	public abstract void onIntentDiscovered(InetAddress remoteAddr,
			int remotePort, Intent intent);

	/**
	 * 当接收到新的对象时，该方法会被调用。
	 * 
	 * @param remoteAddr
	 * @param o
	 */
	public abstract void onObjectDiscovered(InetAddress remoteAddr, Object o);
}
