/*
 * Turns HTTPServer replies into JSON outcomes. A code 200 reply goes to onJsonSuccess, code 121
 * starts an asynchronous signature refresh that restarts the same HTTPServer, and any other code
 * goes to onJsonFail. onFail maps raw errors to onJsonFail codes. The refresh counter belongs to
 * the instance, so one callback reused across requests shares its two-request limit.
 */
package com.calnora.teachertcp.http;

import android.text.TextUtils;

import com.calnora.R;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Json回调解析器，自动处理签名刷新
 */
public abstract class JSONHTTPServerCallBack extends HTTPServerCallback {
    @Override
    public void onSuccess(String requestTag, String resultString, HTTPServer httpServer) {
        try {
            // Exceptions thrown by onJsonSuccess itself are also caught here and reported as
            // CODE_DEAL_DATA_ERROR with isNetError false.
            JSONObject result = new JSONObject(resultString);
            String code = result.optString("code", "");
            String msg = result.optString("msg", "");
            if (HTTPServer.CODE_REQUEST_SUCCESS.equals(code)) {
                onJsonSuccess(requestTag, code, msg, result);
            } else if (HTTPServer.CODE_SIGNATURE_OUTDATE.equals(code)) {
                getSignature(requestTag, httpServer);
            } else {
                // The server's msg is passed on, but the code is always CODE_DATA_ERROR whatever
                // the server returned.
                onJsonFail(requestTag, false, HTTPServer.CODE_DATA_ERROR, msg);
            }
        } catch (Throwable e) {
            LSUtil.Le("error-->" + e.getLocalizedMessage());
            onJsonFail(requestTag, false, HTTPServer.CODE_DEAL_DATA_ERROR, "数据处理错误");
        }

    }

    @Override
    public void onFail(String requestTag, Throwable ex, boolean isOnCallback) {
        // A message of 1000, which is HTTPServer's offline signal, gives isNetError true. Other
        // errors outside the callback stage give CODE_NET_ERROR with isNetError false. Errors in
        // the callback stage give CODE_UNKNOWN_ERROR, for example HTTPServer's 1002 sent with
        // isOnCallback true. ex must be non-null.
        if (TextUtils.equals(HTTPServer.CODE_NET_ERROR, ex.getMessage())) {

            onJsonFail(requestTag, true, HTTPServer.CODE_NET_ERROR, AppManager.I().getApplicationContext().getString(R.string.net_error));
        } else if (!isOnCallback) {
            onJsonFail(requestTag, false, HTTPServer.CODE_NET_ERROR, AppManager.I().getApplicationContext().getString(R.string.net_error));
        } else {
            onJsonFail(requestTag, false, HTTPServer.CODE_UNKNOWN_ERROR, "未知错误");
        }
    }

    public abstract void onJsonSuccess(String requestTag, String code, String msg, JSONObject result);

    public abstract void onJsonFail(String requestTag, boolean isNetError, String code, String msg);

    /**
     * Incremented for each refresh request and never reset here, so once two requests have been
     * made, any later code 121 goes straight to CODE_SIGNATURE_ERROR.
     */
    private int requestSignatureCount = 0;

    /**
     * Every refresh request counts, including retries after an empty signature, a parse error or a
     * network error. For example, if the first request fails and the second returns a signature,
     * the signature is saved and start() runs the original request again with rebuilt params.
     */
    private void getSignature(final String requestTag, final HTTPServer httpServer) {
        if (requestSignatureCount < 2) {
            requestSignatureCount++;
            RequestParams params = new RequestParams(HTTPServer.server_url + "/api/user/getSignature");
            params.addBodyParameter("token", Utils.getUserDataBean().getToken());
            params.addBodyParameter("userId", Utils.getUserDataBean().getUserId());
            LSUtil.Ld("重新获取签名-->" + HTTPServer.server_url + "/api/user/getSignature的参数：" + "userId=" + Utils.getUserDataBean().getUserId());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        String _signature = new JSONObject(result).optJSONObject("data").optString("signature", "");
                        if (CheckDataUtils.isEmpty(_signature)) {
                            getSignature(requestTag, httpServer);
                            return;
                        }
                        Utils.saveUserBean(Utils.getUserDataBean().setSignature(_signature));
                    } catch (Exception e) {
                        getSignature(requestTag, httpServer);
                        return;
                    }
                    //重新请求原接口
                    httpServer.start();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    getSignature(requestTag, httpServer);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            //重试两次还失败，提醒用户网络错误或系统错误
            onJsonFail(requestTag, true, HTTPServer.CODE_SIGNATURE_ERROR, AppManager.I().getApplicationContext().getString(R.string.net_error));
        }
    }

    /**
     * Returns null when data is missing or not an array, or when result is null.
     */
    public JSONArray getDataArray(JSONObject result) {
        JSONArray array = null;
        try {

            array = result.optJSONArray("data");
        } catch (Exception e) {
        }
        return array;

    }

    public JSONObject getDataObject(JSONObject result) {
        JSONObject object = null;
        try {

            object = result.optJSONObject("data");
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Returns false when data is missing, is not an array or is empty, and when result is null.
     */
    public boolean checkDataArrayHasData(JSONObject result) {
        try {

            return result.optJSONArray("data").length() > 0;
        } catch (Exception e) {
            return false;
        }

    }


}
