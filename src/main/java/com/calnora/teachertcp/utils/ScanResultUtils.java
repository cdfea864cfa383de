/*
 * Acts on the text returned from the QR scanning screen. Text not starting with "#" is opened as a
 * URI, and "#@" text is sent to the lesson login API. "#$" text carries a teacher host and port,
 * optionally followed by "@" and a code. It leads either to a direct TCP connection or to a server
 * check that can fall back to logging in on the teacher host and then opening class selection.
 * getInstance must run first, because the callbacks read the static mContext it stores.
 */
package com.calnora.teachertcp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calnora.R;
import com.calnora.teachertcp.LinkConfig;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.zbar.ZbarActivity;

import org.json.JSONObject;

import java.net.InetAddress;

/**
 * 扫描二维码信息结果处理
 */
public class ScanResultUtils {

	private static ScanResultUtils ourInstance;
	private static Context mContext;


	public static ScanResultUtils getInstance(Context context) {
		if (null == ourInstance) {
			ourInstance = new ScanResultUtils(context);
		}
		return ourInstance;
	}

	private ScanResultUtils(Context context) {
		mContext=context.getApplicationContext();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		AppManager instance = AppManager.I();
		Activity activity = instance.currentActivity();
		// Closes the scanner screen if it is still on top before the result is handled.
		if(activity instanceof ZbarActivity){
			instance.finishActivity();
		}
		if (requestCode == Constance.REQUEST_SCANNING_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK && data != null && !"".equals(data)) {
			String result = data.getExtras().getString("result_string");
			LSUtil.Ld("PublishFragment->717->onActivityResult->"+Thread.currentThread().getName()+"："+System.currentTimeMillis()+",qucode:"+result);
			if (result != null) {
				// Anything without the "#" prefix is treated as a link: a notice is shown and a
				// VIEW intent is opened, with errors only logged. None of the later prefix checks
				// match such text.
				if (!result.startsWith("#")) {
					try {
							ToastUtil.makeToast(R.string.not_support_verify);
							Uri uri = Uri.parse(result);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							instance.currentActivity().startActivity(intent);
					} catch (Exception e) {
						LSUtil.EPrint(e);
					}

				}

				if (result.startsWith("#@")) { //直接登陆
					new HTTPServer("").setUrl(ApiConstant.loginLesson).addParts(new StringHttpPart(Constance.QrCODE, result)).setCallback(new JSONHTTPServerCallBack() {
						@Override
						public void onJsonSuccess(String string, String s, String s1, JSONObject jsonObject) {
							if (Constance.JSON_SUCCESS_CODE.equals(jsonObject.optString(Constance.JSON_RESULT_STRING))) {
								ToastUtil.makeToast(mContext.getString(R.string.code_success));
							} else {
								ToastUtil.makeToast(mContext.getString(R.string.code_fail));
							}
						}

						@Override
						public void onJsonFail(String string, boolean b, String s, String s1) {
							ToastUtil.makeToast(s1);
						}
					}).start();

				} else if (result.startsWith("#$")) { //固定格式,需要验证课程Id或者用户名密码，或者全部需要
					// Example: "#$host:port@code" splits into "#$host:port" and "code", so
					// mDomainAndPort becomes "host:port". A trailing "@" gives a single part,
					// because split drops trailing empty strings, and that leads to the TCP
					// connect.
					String[] data_array = result.split("@");
					if (data_array.length != 0) {
						mDomainAndPort = data_array[0].replace("#$", "");
						if (data_array.length == 1) { //只验证课ID
							TCPClient.getInstance(mContext).connect(mDomainAndPort, LinkConfig.TYPE_WIFI);
						} else if(!"".equals(data_array[1])){ //验证课程ID和用户名密码
							loginInTeacher(result, data_array[1]);
						}
					}
				}
			}
		}

	}

	/**
	 * Host and port from the latest "#$" scan, read later by gotoClassSelect.
	 */
	private static String mDomainAndPort;

	/**
	 * 二维码中的教师端地址是否在局域网内（本机、私有或链路本地地址）。
	 */
	private static boolean isLocalHost(String domainAndPort) {
		try {
			String host = Uri.parse(domainAndPort.contains("://") ? domainAndPort : "http://" + domainAndPort).getHost();
			InetAddress address = InetAddress.getByName(host);
			// getByName(null) gives a loopback address, so the null test keeps an unparsable host
			// from counting as local.
			return host != null && (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress());
		} catch (Exception e) {
			return false;
		}
	}

	private static void loginInTeacher(final String result, String idString) {
		new HTTPServer("").setUrl(ApiConstant.loginLesson).addParts(new StringHttpPart(Constance.QrCODE, "#$" + idString)).setCallback(new JSONHTTPServerCallBack() {
			@Override
			public void onJsonSuccess(String string, String s, String s1, JSONObject jsonObject) {
				if (Constance.JSON_SUCCESS_CODE.equals(jsonObject.optString(Constance.JSON_RESULT_STRING))) { //登陆成功
					// Text of the form "#$@code" has no host, so a successful check does not open
					// class selection.
					if (!result.startsWith("#$@")) {
						gotoClassSelect();
					}
				} else {  //如果包含用户名密码，则直接登录
					// A rejected check falls back to the direct login only when the text carries a
					// host. For "#$@code" the first part is "#$", so substring(2) is empty and the
					// toast is shown instead.
					if(result.split("@").length!=0 && !CheckDataUtils.isEmpty(result.split("@")[0].substring(2))){
						onJsonFail(null, false, null, null);
					}else
					ToastUtil.makeToast(R.string.verify_fail);
				}
			}
			@Override
			public void onJsonFail(String string, boolean b, String s, String s1) {
				loginTeacherDirect(result);
			}
		}).start();

	}

	private static void loginTeacherDirect(final String result) {
		// Credentials are only sent when the host is loopback, site-local or link-local. Without a
		// code part, nothing is sent and no message is shown.
		if(!isLocalHost(result.split("@")[0].substring(2))){ //教师端只在局域网内，账号密码不发往别处
			ToastUtil.makeToast(R.string.verify_fail);
		} else if(result.split("@").length>1){
			new HTTPServer("").setUrl(result.split("@")[0].substring(2) + ApiConstant.LOGIN_TO_TEACHER_DIRECT).addParts(new StringHttpPart(Constance.QrCODE, result.split("@")[1]), new StringHttpPart(Constance.USERNAME, Utils.getUserDataBean().getUserName()), new StringHttpPart(Constance.PWD, Utils.getUserDataBean().getPassword())).setCallback(new JSONHTTPServerCallBack() {
				@Override
				public void onJsonSuccess(String string, String s, String s1, JSONObject jsonObject) {
					if (Constance.JSON_SUCCESS_CODE.equals(jsonObject.optString(Constance.JSON_RESULT_STRING))) { //登陆成功
						gotoClassSelect();
					} else {
						ToastUtil.makeToast(R.string.verify_fail);
					}
				}

				@Override
				public void onJsonFail(String string, boolean b, String s, String s1) {
					ToastUtil.makeToast(R.string.verify_fail);
				}
			}).start();

		}
	}



	/**
	 * 登陆教师端成功，直接跳转到课程选择界面
	 */
	private static void gotoClassSelect() {
		Intent intent = new Intent();
		// Starts the screen by class name from the current Activity, passing the user id and the
		// stored host and port.
		intent.setClassName(AppManager.I().currentActivity(), "com.calnora.teachertcp.activity.ClassSelectActivity");
		String userId = Utils.getUserDataBean().getUserId();
		intent.putExtra(Constance.ID, userId);
		intent.putExtra(Constance.DATA, mDomainAndPort);
		AppManager.I().currentActivity().startActivity(intent);
	}


}
