package com.calnora.teachertcp.utils;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具：本机IP、设备型号。
 */
public class AppLogUtils {

	/**
	 * 本机的IPv4地址：优先非回环地址，没有时为回环地址（127.0.0.1）。
	 */
	public static String getHostIP() {
		String hostIp = null;
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				Enumeration<InetAddress> ias = nis.nextElement().getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					if (!(ia instanceof Inet4Address)) {
						continue;
					}
					if (!ia.isLoopbackAddress()) {
						return ia.getHostAddress();
					}
					hostIp = ia.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return hostIp;
	}

	public static AppLog getAppLog(Context context) {
		AppLog appLog = new AppLog();
		appLog.model = Build.MODEL;
		return appLog;
	}

	public static class AppLog {
		private String model;

		/**
		 * 设备型号（Build.MODEL）。
		 */
		public String getModel() {
			return model;
		}
	}
}
