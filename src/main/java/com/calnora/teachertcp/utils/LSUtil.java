/*
 * Static shortcuts over android.util.Log. The one-argument forms use the tag "DevLog", and error
 * messages get the prefix "error-->". toast() shows a long Toast through ToastUtil and logs the
 * same text at debug level.
 */
package com.calnora.teachertcp.utils;

import android.util.Log;
import android.widget.Toast;

/**
 * Logcat输出日志信息显示
 */
public class LSUtil {

	public static void Le(String msg) {
		Log.e("DevLog", "error-->" + msg);
	}
	public static void Le(String mark, String msg) {
		Log.e(mark, msg);
	}
	public static void Ld(String msg) {
		Log.d("DevLog", msg);
	}
	public static void Ld(String mark, String msg) {
		Log.d(mark, msg);
	}
	public static void Li(String msg) {
		Log.i("DevLog", msg);
	}

	public static void EPrint(Exception e) {
		Le(e.getMessage());
		e.printStackTrace();
	}

	/**
	 * Toast出提示信息，注意：文字不能为太长
	 * @param msg
	 *            输出的提示文字信息
	 */
	public static void toast(String msg) {
		ToastUtil.makeToast(msg, Toast.LENGTH_LONG);
		Ld(msg);
	}

}
