/*
 * Builds and sends form requests through xUtils, set up by chained setters for URL, method,
 * priority, auth and an ordered list of HttpPart values. start() checks connectivity, turns the
 * parts into RequestParams and sends asynchronously. The xUtils adapter passes the reply or error,
 * tagged with requestTag, to the HTTPServerCallback, and the returned handle lets cancel() abort
 * the request. syncStartWithCallback() builds the same params but posts on the calling thread,
 * while the static startHttp() is a separate blocking path that returns parsed JSON and handles a
 * code 121 reply itself. server_url must be set before relative URLs are used, since setUrl and
 * startHttp prepend it.
 */
package com.calnora.teachertcp.http;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.calnora.R;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.NetWorkStateUtils;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HTTPServer {
    /**
     * In the shown code only 200 and 121 are compared with a reply's code field; 1000 to 1004 are
     * produced locally, 1000 as the Throwable message for being offline and the others as codes
     * handed on to failure handlers.
     */
    public static final String CODE_DATA_ERROR = "1001";
    public static final String CODE_DEAL_DATA_ERROR = "1002";
    public static final String CODE_SIGNATURE_ERROR = "1003";
    public static final String CODE_UNKNOWN_ERROR = "1004";
    public static final String CODE_NET_ERROR = "1000";
    public static final String CODE_REQUEST_FAIL = "110";
    public static final String CODE_REQUEST_SIGNATURE_FAIL = "111";
    public static final String CODE_SIGNATURE_OUTDATE = "121";
    public static final String CODE_REQUEST_SUCCESS = "200";
    private static final String TAG = "HTTPServer.class";
    private static HttpManager httpUtils = x.http();
    private String requestTag;
    /**
     * Only start() uses this; syncStartWithCallback and startHttp always POST whatever it is set
     * to.
     */
    private HttpMethod method = HttpMethod.POST;
    private RequestParams params;

    private HTTPServerCallback callback;
    /**
     * Order matters: each part's position in this list supplies the index used in generated file
     * keys.
     */
    private ArrayList<HttpPart> parts = new ArrayList<>();
    /**
     * Stays on unless setAuth(false) is called; when on, initRequestParams adds the stored user's
     * credentials to the request.
     */
    private boolean auth = true;
    private String url;
    /**
     * Handle of the most recent asynchronous request; it is null until start() has sent one.
     */
    private Callback.Cancelable send;
    /**
     * A null value leaves the xUtils default priority in place.
     */
    private Priority priority;

    public static String server_url;

    /**
     * The default tag is the current time in milliseconds, a dot and a random number from 0 to
     * 999, so two requests in the same millisecond usually still differ.
     */
    public HTTPServer() {
        requestTag = System.currentTimeMillis() + "." + (int) (Math.random() * 1000);
    }

    public HTTPServer(String requestTag) {
        this.requestTag = requestTag;
    }

    public static HttpManager getHttpUtils() {
        return x.http();
    }


    /**
     * When offline, it sends nothing, toasts the network error and reports CODE_NET_ERROR with
     * isOnCallback false, which JSONHTTPServerCallBack maps to a network error.
     */
    public void start() {
        if (!NetWorkStateUtils.isConnected(AppManager.I().currentActivity())) {
            ToastUtil.makeToast(AppManager.I().getApplicationContext().getString(R.string.net_error));
            if (callback != null)
                callback.onFail(requestTag, new Throwable(CODE_NET_ERROR), false);
            return;
        }
        // This local adapter shadows the field only inside start(); the adapter itself reads the
        // callback field when the reply arrives.
        Callback.CommonCallback<String> callback = initRequestCallBack();
        RequestParams params = initRequestParams();

        // Params are rebuilt on every call, so a restart after a signature refresh carries the new
        // signature. send is replaced each time, so cancel() reaches only the latest request.
        send = getHttpUtils().request(method, params, callback);

    }

    public HTTPServer setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Turns the parts into xUtils params in list order and builds the log text cs alongside them.
     * Keyless file parts get generated keys such as file1, and keyless video parts get videoFile
     * and videoFileImg keys with the part's index. The generated names are also sent as
     * comma-joined lists, passed through Utils.removeLastWord. When auth is on, the user
     * credentials are added last.
     */
    @NonNull
    private RequestParams initRequestParams() {
        RequestParams params = new RequestParams(url);
        if (priority != null)
            params.setPriority(priority);
        String cs = "";
        String files = "";
        String videoFiles="";
        String videoFileImgs="";
        // Records whether a caller-supplied part already carries userId, so the auth block does
        // not add a second one.
        boolean hasUserId = false;
        if (parts != null && parts.size() > 0)
            for (int i = 0; i < parts.size(); i++) {
                HttpPart part = parts.get(i);
                if ("userId".equals(part.getKey())) {
                    hasUserId = true;
                }
                if (part instanceof FileHttpPart) {
                    String key = part.getKey();
                    String value = part.getValue();
                    String boundaryPostfix = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
                    // Each file part is added with this multipart content type and a fixed
                    // boundary value; setMultipart(true) below then makes xUtils encode the body
                    // as multipart.
                    String contentType = "multipart/form-data; boundary=" + boundaryPostfix;
                    // i counts every part, not only files, so keys can skip numbers: parts
                    // [String, File, File] give file1 and file2, and files collects
                    // "file1,file2,".
                    if ("fileNoKey".equals(part.getKey())) {
                        key = "file" + i;
                        files += key + ",";
                        params.addBodyParameter(key, new File(part.getValue()), contentType);
                    } else {
                        params.addBodyParameter(key, new File(part.getValue()), contentType);
                    }
                    params.setMultipart(true);
                    Log.d("header", "multipart/form-data");
                    cs += key + "=" + value + ",";
                } else if (part instanceof StringHttpPart) {
                    String key = part.getKey();
                    String value = part.getValue();
                    params.addBodyParameter(key, value);
                    cs += key + "=" + value + ",";
                }else if(part instanceof VideoHttpPart) {
                    VideoHttpPart videoHttpPart=(VideoHttpPart) part;
                    String videoKey=part.getKey();
                    String videoValue=part.getValue();
                    String videoImgKey=videoHttpPart.getVideoImageKey();
                    String videoImgValue=videoHttpPart.getVideoImagePath();
                    if ("videoFileNoKey".equals(videoKey)) {
                        videoKey = "videoFile" + i;
                        videoFiles += videoKey + ",";
                        params.addBodyParameter(videoKey, new File(videoValue));
                    } else {
                        params.addBodyParameter(videoKey, new File(videoValue));
                    }
                    if ("videoImageNoKey".equals(videoHttpPart.getVideoImageKey())) {
                        videoImgKey = "videoFileImg" + i;
                        videoFileImgs += videoImgKey + ",";
                        params.addBodyParameter(videoImgKey, new File(videoImgValue));
                    } else {
                        params.addBodyParameter(videoImgKey, new File(videoImgValue));
                    }
                    cs += videoKey + "=" + videoValue + ",";
                    cs += videoImgKey + "=" + videoImgValue + ",";
                }
            }
        // Each list of generated names is sent only when at least one keyless file or video
        // produced a name.
        if (!CheckDataUtils.isEmpty(files)) {
            params.addBodyParameter("files", Utils.removeLastWord(files, ","));
            cs += "files=" + Utils.removeLastWord(files, ",");
        }
        if(!CheckDataUtils.isEmpty(videoFiles)) {
            params.addBodyParameter("videoFileNames",Utils.removeLastWord(videoFiles,","));
            params.addBodyParameter("videoImageFileNames",Utils.removeLastWord(videoFileImgs,","));
            cs += "videoFileNames=" + Utils.removeLastWord(videoFiles,",")+",videoImageFileNames="+Utils.removeLastWord(videoFileImgs,",");
        }
        // With auth on and a stored user, it adds a Basic Authorization header made from
        // userId:password in Base64 without line breaks, plus signature and token fields. userId
        // is added only if no part supplied it. Without a stored user, only the log text changes.
        if (auth) {
            if (Utils.getUserDataBean() == null)
                cs += "无用户信息！";
            else {
                String credentials = Utils.getUserDataBean().getUserId() + ":" + Utils.getUserDataBean().getPassword();
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                params.addBodyParameter("signature", Utils.getUserDataBean().getSignature());
                params.addBodyParameter("token", Utils.getUserDataBean().getToken());
                if (!hasUserId)
                    params.addBodyParameter("userId", Utils.getUserDataBean().getUserId());
            }
        }
        LSUtil.Ld(url + "的参数：" + cs);
        return params;
    }

    /**
     * The adapter reads the callback field each time an event fires, so a callback set after
     * start() is still used. If the handler's onSuccess throws, for example a JSONException, the
     * failure is reported as CODE_DEAL_DATA_ERROR with isOnCallback true. Cancellation and
     * completion are not passed on.
     */
    @NonNull
    private Callback.CommonCallback<String> initRequestCallBack() {
        return new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String resultString) {
                if (callback != null) {
                    try {
                        callback.onSuccess(requestTag, resultString, HTTPServer.this);
                    } catch (Throwable e) {
                        LSUtil.Le("error-->" + e.getLocalizedMessage());
                        callback.onFail(requestTag, new Throwable(CODE_DEAL_DATA_ERROR), true);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callback != null)
                    callback.onFail(requestTag, ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }


    /**
     * Blocks the calling thread and calls the handler on that same thread; callback must be set
     * first. Unlike start(), it shows no toast when offline. Any exception, including one from the
     * handler's onSuccess, is reported as CODE_DEAL_DATA_ERROR.
     */
    public void syncStartWithCallback() {
        if (!NetWorkStateUtils.isConnected(AppManager.I().currentActivity())) {
            callback.onFail(requestTag, new Throwable(CODE_NET_ERROR), false);
            return;
        }
        try {
            RequestParams params = initRequestParams();
            String sends = getHttpUtils().postSync(params, String.class);
            callback.onSuccess(requestTag, sends, this);
        } catch (Throwable throwable) {
            LSUtil.Le("error-->" + throwable.getLocalizedMessage());
            callback.onFail(requestTag, new Throwable(CODE_DEAL_DATA_ERROR), true);
        }
    }


    /**
     * Turning auth off leaves out the Authorization header, signature, token and the automatic
     * userId.
     */
    public HTTPServer setAuth(boolean auth) {
        this.auth = auth;
        return this;
    }

    public HTTPServer setMethod(@NonNull HttpMethod method) {
        this.method = method;
        return this;
    }

    public HTTPServer setUrl(String url) {
        if (!CheckDataUtils.isEmpty(url) && url.startsWith("http://"))
            this.url = url;
        else
            this.url = server_url + url;
        return this;
    }


    /**
     * Does nothing before start() or for the synchronous paths.
     */
    public void cancel() {
        if (send != null)
            send.cancel();
    }

    public HTTPServer setCallback(HTTPServerCallback callback) {
        this.callback = callback;
        return this;
    }

    public HTTPServerCallback getCallback() {
        return callback;
    }

    /**
     * Replaces the list only when the argument is non-empty; a null or empty argument keeps the
     * current parts, so this cannot clear them.
     */
    public HTTPServer setParts(ArrayList<HttpPart> parts) {
        if (parts != null && parts.size() > 0) {
            this.parts.clear();
            this.parts.addAll(parts);
        }
        return this;
    }

    public HTTPServer setParts(HttpPart... parts) {
        if (parts != null && parts.length > 0) {
            this.parts.clear();
            Collections.addAll(this.parts, parts);
        }
        return this;
    }

    /**
     * Appends after the existing parts, so generated indices for the new parts continue after the
     * old ones.
     */
    public HTTPServer addParts(ArrayList<HttpPart> parts) {
        if (parts != null && parts.size() > 0)
            this.parts.addAll(parts);
        return this;
    }


    public HTTPServer addParts(HttpPart... parts) {
        if (parts != null && parts.length > 0) {
            Collections.addAll(this.parts, parts);
        }
        return this;
    }

    /**
     * Static blocking request that always posts and always adds credentials, returning the parsed
     * reply only when its code is 200. When offline it returns a fixed code-only object whose code
     * is not 200. Any other code, a failed refresh or an exception ends in an empty JSONObject.
     */
    public static JSONObject startHttp(String url, HttpPart... parts) {

        try {
            if (!NetWorkStateUtils.isConnected(AppManager.I().currentActivity())) {
                return new JSONObject("{\"code\":000}");
            }
            RequestParams params = new RequestParams(server_url + url);
            String cs = "";
            String files = "";
            boolean hasUserId = false;
            if (parts != null && parts.length > 0)
                for (int i = 0; i < parts.length; i++) {
                    HttpPart part = parts[i];
                    String key = part.getKey();
                    if ("userId".equals(key)) {
                        hasUserId = true;
                    }
                    String value = part.getValue();
                    if (part instanceof FileHttpPart) {
                        if ("fileNoKey".equals(part.getKey())) {
                            // Unlike initRequestParams, numbering here is position plus one:
                            // [File, File] gives file1 and file2, and [String, File] gives file2.
                            key = "file" + (i + 1);
                            files += key + ",";
                            params.addBodyParameter(key, new File(part.getValue()));
                        } else {
                            params.addBodyParameter(key, new File(part.getValue()));
                        }
                    } else if (part instanceof StringHttpPart) {
                        params.addBodyParameter(key, value);
                    }
                    cs += key + "=" + value + ",";
                }
            if (!CheckDataUtils.isEmpty(files)) {
                params.addBodyParameter("files", files);
                cs += "files=" + files;
            }
            // There is no auth switch on this path, so credentials go in whenever a user is
            // stored.
            if (Utils.getUserDataBean() == null)
                cs += "无用户信息！";
            else {
                String credentials = Utils.getUserDataBean().getUserId() + ":" + Utils.getUserDataBean().getPassword();
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                params.addBodyParameter("signature", Utils.getUserDataBean().getSignature());
                params.addBodyParameter("token", Utils.getUserDataBean().getToken());
                if (!hasUserId)
                    params.addBodyParameter("userId", Utils.getUserDataBean().getUserId());
            }
            LSUtil.Ld(server_url + url + "的参数：" + cs);
            String sends = x.http().postSync(params, String.class);
            JSONObject result = new JSONObject(sends);
            String code = result.optString("code", "");
            if (CODE_REQUEST_SUCCESS.equals(code)) {
                return result;
            }
            // On code 121, it asks /api/user/getSignature at most twice for data.signature, and a
            // reply that fails to parse just leads to the next try. A non-empty signature is saved
            // into the user bean, and the whole request is run again by recursion, rebuilding
            // params from the same parts. If both tries fail, it falls through to the empty
            // result.
            if (CODE_SIGNATURE_OUTDATE.equals(code)) {
                String _signature = "";
                int index = 0;
                while (CheckDataUtils.isEmpty(_signature) && index < 2) {
                    index++;
                    params = new RequestParams(server_url + "/api/user/getSignature");
                    params.addBodyParameter("token", Utils.getUserDataBean().getToken());
                    params.addBodyParameter("userId", Utils.getUserDataBean().getUserId());
                    LSUtil.Ld("重新获取签名-->" + server_url + "/api/user/getSignature的参数：" + "userId=" + Utils.getUserDataBean().getUserId());
                    String s1 = x.http().postSync(params, String.class);
                    try {
                        _signature = new JSONObject(s1).optJSONObject("data").optString("signature");
                    } catch (Throwable e) {
                    }
                }
                if (!CheckDataUtils.isEmpty(_signature)) {
                    Utils.saveUserBean(Utils.getUserDataBean().setSignature(_signature));
                    return startHttp(url, parts);
                }
            }
        } catch (Throwable e) {

        }

        // Reached on a non-200 code, a failed refresh or any exception, such as a network error
        // from postSync or a JSON parse error; callers see the same empty object in each case.
        return new JSONObject();
    }

}
