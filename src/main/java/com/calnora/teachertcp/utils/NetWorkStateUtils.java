/*
 * Answers connectivity questions through ConnectivityManager. isConnected checks the active
 * network. isWifi and isPhone require that check to pass first, then check the network info of one
 * transport type.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnora.teachertcp.base.AppManager;

/**
 * wifi信号或者3g信号判断
 */
public class NetWorkStateUtils {

	public static boolean isWifi(Context cxt) {
		return isWifiOrPhone(cxt, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isPhone(Context context) {
		return isWifiOrPhone(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * Both flags are read with the non-short-circuit &. A null info for an unsupported type gives
	 * false.
	 */
	private static boolean isWifiOrPhone(Context cxt, int type) {
		boolean result = false;
		if (isConnected(cxt)) {
			ConnectivityManager connectivity = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getNetworkInfo(type);
			if (networkInfo != null) {
				result = networkInfo.isAvailable() & networkInfo.isConnected();
				return result;
			}
		}
		return result;
	}

	/**
	 * The context argument is ignored. The manager is taken from the application context held by
	 * AppManager.
	 */
	public static boolean isConnected(Context context) {
		// 获取手机所有连接管理对象（包括wi-fi,net等连接的管理）

		ConnectivityManager connectivityManager = (ConnectivityManager) AppManager.I().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取NetworkInfo对象
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Null means there is no active network.
		if (networkInfo == null) {
			return false;
		}
		// 判断当前网络是否已经连接
		return networkInfo.isConnected() & networkInfo.isAvailable();

	}

	public static boolean checkNet(Context context) {
		return NetWorkStateUtils.isConnected(context);

	}

}
