/*
 * Keeps at most one DiscoveryThread: enable() creates and starts it, and refuses while one is
 * held. disable() stops it and clears mThread so enable() can run again.
 */
package com.calnora.teachertcp.udpdiscovery;

/**
 * 在指定端口上监听UDP广播的入口：enable() 启动 DiscoveryThread（广播模式、Intent 方式回调），disable() 停止它。
 * enable() 需在有 Looper 的线程（主线程）调用，DiscoveryThread 在那里创建 Handler 回调监听器。
 */
public class Discovery {

	private int mPort;
	private DiscoveryListener mListener;
	private DiscoveryThread mThread;

	public Discovery(int port) {
		mPort = port;
	}

	public void setDiscoveryListener(DiscoveryListener listener) {
		mListener = listener;
	}

	/**
	 * 开始监听。已在监听时抛出 DiscoveryException。
	 */
	public void enable() throws DiscoveryException {
		if (mThread != null) {
			throw new DiscoveryException("Discovery already enabled", null);
		}
		// The listener reference is handed over here, so setDiscoveryListener must be called
		// before enable() for the thread to receive it.
		mThread = new DiscoveryThread(null, mPort, mListener, false, true);
		mThread.start();
	}

	/**
	 * 停止监听并关闭Socket。
	 */
	public void disable() {
		if (mThread != null) {
			mThread.stopDiscovery();
			mThread = null;
		}
	}
}
