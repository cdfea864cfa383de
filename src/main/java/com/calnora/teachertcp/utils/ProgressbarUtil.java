/*
 * Shows one app-wide loading dialog, with an animated image and a message, kept in static fields.
 * show() first dismisses any current dialog, records the target Activity and posts the build to
 * that Activity's UI thread. dismissProgressDialog() clears the fields at once and posts the
 * close. The static synchronized method and the synchronized block share the ProgressbarUtil.class
 * monitor, so a dismiss cannot interleave with a half-built dialog.
 */
package com.calnora.teachertcp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.CheckDataUtils;

/**
 * 等待提示框工具类
 */
public class ProgressbarUtil {
	private final String TAG = "ProgressbarUtil.class";

	private static Dialog mDialog;

	/**
	 * Volatile because it is written on the calling thread and compared on the UI thread. Its
	 * identity marks which show() call is current.
	 */
	private static volatile Activity mActivity;

	private static AnimationDrawable progressAnimation;

	private static TextView mLoginAct_tv_progress_text;

	/**
	 * Resolves the string id through AppManager's application context and shows a cancelable
	 * dialog.
	 */
	public static void showProgressDialog(Activity mActivity, int id) {
		ProgressbarUtil.showProgressDialog(mActivity, AppManager.I().getApplicationContext().getResources().getString(id));
	}
	public static void showProgressDialog(Activity mActivity, int id, boolean cancelable) {
		ProgressbarUtil.showProgressDialog(mActivity, AppManager.I().getApplicationContext().getResources().getString(id), cancelable);
	}

	public static void showProgressDialog(Activity mActivity, String msg) {
		showProgressDialog(mActivity, msg, true);
	}

	public static void showProgressDialog(Activity mActivity) {
		showProgressDialog(mActivity, mActivity.getString(R.string.loading), true);
	}

	@SuppressLint("InflateParams")
	public static void showProgressDialog(Activity act, final String msg, final boolean canCancelable) {
		show(act, msg, canCancelable);
	}

	private static void show(Activity act, final String msg, final boolean canCancelable) {
		dismissProgressDialog();
		mActivity = act;
		final Activity activity = act;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 与 dismissProgressDialog 互斥：其他线程的 dismiss 不会在建对话框的中途清空它
				synchronized (ProgressbarUtil.class) {
					// 执行前已被 dismiss（或换成新的 show）则不再弹出
					if (mActivity != activity) return;
					View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_loading, null);
					final ImageView mLoginAct_iv_progress_bar = (ImageView) v.findViewById(R.id.progress_bar);
					progressAnimation = (AnimationDrawable) mLoginAct_iv_progress_bar.getBackground();

					mLoginAct_tv_progress_text = (TextView) v.findViewById(R.id.tv_progress_text);
					// An empty message falls back to the loading string.
					mLoginAct_tv_progress_text.setText(CheckDataUtils.isEmpty(msg) ? mActivity.getString(R.string.loading) : msg);
					progressAnimation.start(); // 开始执行动画
					mDialog = new Dialog(mActivity, R.style.dialog_mass);
					final Window win = mDialog.getWindow();
					WindowManager.LayoutParams params = win.getAttributes();
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					params.width = WindowManager.LayoutParams.WRAP_CONTENT;
					win.setAttributes(params);
					mDialog.setContentView(v); // 绑定自定义视图
					mDialog.setCancelable(canCancelable); // 是否可被取消
					mDialog.setCanceledOnTouchOutside(false); // 点击对话框外面不消失
					// A failure from show() is only logged, and the fields still refer to the new
					// dialog.
					try {
						mDialog.show();
					} catch (Exception e) {
						LSUtil.EPrint(e);
					}
				}
			}
		});

	}

	/**
	 * Only changes the text while a dialog is recorded; after a dismiss the reference is null and
	 * the call does nothing. Views must be changed on the UI thread.
	 */
	public static void upDateText(String text) {
		if (mLoginAct_tv_progress_text != null) {
			mLoginAct_tv_progress_text.setText(text);
		}
	}

	public static synchronized void dismissProgressDialog(){
		// 立即清掉当前对话框：还没执行的 show 不再弹出，稍后执行的关闭只关这一个
		final Activity activity = mActivity;
		final Dialog dialog = mDialog;
		final AnimationDrawable animation = progressAnimation;
		mActivity = null;
		mDialog = null;
		mLoginAct_tv_progress_text = null;
		// A dialog that is not showing is only forgotten, not dismissed. The posted close uses the
		// captured references, so a show() that runs later is not affected.
		if (activity != null && dialog != null && dialog.isShowing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animation.stop();
					try {
					
						dialog.dismiss();
					} catch (Exception e) {
						LSUtil.EPrint(e);
					}
					
				}
			});
		}
	}

}
