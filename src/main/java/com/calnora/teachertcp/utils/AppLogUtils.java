/*
 * Picks the local IPv4 address on the teacher's subnet by comparing each interface address with
 * LinkConfig.HTTP_IP bit by bit, up to that interface's prefix length. It also reports the device
 * model.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;
import android.os.Build;

import com.calnora.teachertcp.LinkConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备信息工具：本机IP、设备型号。
 */
public class AppLogUtils {

	/**
	 * 教师端看到的本机IPv4地址：与教师端（LinkConfig.HTTP_IP）同一网段的本机地址，没有时为第一个非回环地址。
	 */
	public static String getHostIP() {
		String hostIp = null;
		try {
			byte[] teacher = InetAddress.getByName(LinkConfig.HTTP_IP).getAddress();
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				for (InterfaceAddress ia : nis.nextElement().getInterfaceAddresses()) {
					byte[] ip = ia.getAddress().getAddress();
					// Only IPv4 pairs are compared; IPv6 addresses are skipped, and if the teacher
					// host resolves to IPv6, nothing matches.
					if (ip.length != 4 || teacher.length != 4) {
						continue;
					}
					int i = 0;
					while (i < ia.getNetworkPrefixLength() && ((ip[i / 8] ^ teacher[i / 8]) & (0x80 >> (i % 8))) == 0) {
						i++;
					}
					if (i == ia.getNetworkPrefixLength()) {
						return ia.getAddress().getHostAddress();
					}
					// The first non-loopback IPv4 address is kept as a fallback when no interface
					// shares the teacher's subnet; the result is null if none exists or the lookup
					// throws before one is found.
					if (hostIp == null && !ia.getAddress().isLoopbackAddress()) {
						hostIp = ia.getAddress().getHostAddress();
					}
				}
			}
		} catch (IOException e) {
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
