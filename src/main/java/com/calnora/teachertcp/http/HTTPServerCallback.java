/*
 * Base handler that HTTPServer calls with the request tag, either with the raw reply string or
 * with a Throwable and a flag telling whether the error arose in the callback stage. The protected
 * helpers dismiss the progress dialog, toast the network error text when asked, and return true
 * when the failure was not a network error, so subclasses can go on with their own handling.
 */
package com.calnora.teachertcp.http;

import android.app.Activity;

import com.calnora.R;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.ToastUtil;

import org.json.JSONException;

public abstract class HTTPServerCallback {

    public abstract void onSuccess(String requestTag, String resultString, HTTPServer httpServer) throws JSONException;

    public abstract void onFail(String requestTag, Throwable ex, boolean isOnCallback);

    /**
     * 显示网络错误，当网络错误时
     * @param isNetError 是否是网络错误
     * @return 返回没有网络错误的状态
     */
    protected boolean showNetErrorFail(boolean isNetError){
        ProgressbarUtil.dismissProgressDialog();
        if(isNetError)
            ToastUtil.makeToast(AppManager.I().getApplicationContext().getString(R.string.net_error));
        return !isNetError;
    }
    /**
     * Like showNetErrorFail, but on a network error it also finishes the given activity, which
     * must then be non-null.
     */
    protected boolean showNetErrorAndFinishFail(Activity activity,boolean isNetError){
        ProgressbarUtil.dismissProgressDialog();
        if(isNetError) {
            ToastUtil.makeToast(AppManager.I().getApplicationContext().getString(R.string.net_error));
            activity.finish();
        }
        return !isNetError;
    }

    /**
     * 显示网络错误，当网络错误时；否则显示错误信息
     * @param isNetError 是否网络错误
     * @param msg 错误信息
     * @return 是否不是网络错误
     */
    protected boolean showError(boolean isNetError,String msg){

        ProgressbarUtil.dismissProgressDialog();
        if (isNetError)
            ToastUtil.makeToast(AppManager.I().getApplicationContext().getString(R.string.net_error));
        else
            ToastUtil.makeToast(msg);
        return !isNetError;
    }

}
