/*
 * Implements login by SMS code: the user enters a phone number, requests a code, then submits the
 * phone number and the code. On success the returned user data is saved, the school's guide-image
 * links are requested into preferences, and the app goes back to LoginActivity. Two text watchers
 * share the codeIsNull and phoneIsnull flags, so the login button is enabled only when both fields
 * hold text. After a code is sent, TimeCount locks the get-code button for sixty seconds. The back
 * control and the system back key both reopen LoginActivity and finish this screen.
 */
package com.ralvonia.calnora.calnora;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSLoginActivity extends OtherBaseActivity implements View.OnClickListener {
    private Button btn_getCode;
    private Button btn_login;
    private EditText et_phone;
    private EditText et_code;
    private View loginAct_tv_back;
    private TimeCount mTime;
    /**
     * Both flags start true, so the login button stays disabled until each field has received at
     * least one inserted character.
     */
    private Boolean codeIsNull = true;
    private Boolean phoneIsnull = true;
    private ImageView mLogin_iv_logo;

    @Override
    protected int getContentView() {
        return R.layout.activity_smslogin;
    }

    @Override
    protected void initView() {
        // The base class's initView hook delegates all view lookup and listener setup to
        // initViews; initData does nothing here.
        initViews();
    }

    @Override
    protected void initData() {

    }

    /**
     * 初始化布局
     */
    public void initViews() {
        btn_getCode = (Button) this.findViewById(R.id.activity_smslogin_btn_get_code);
        btn_login = (Button) this.findViewById(R.id.activity_smslogin_btn_login);
        et_phone = (EditText) this.findViewById(R.id.activity_smslogin_et_phone);
        et_code = (EditText) this.findViewById(R.id.activity_smslogin_et_code);
        loginAct_tv_back = findViewById(R.id.loginAct_tv_back);
        mLogin_iv_logo = (ImageView) this.findViewById(R.id.activity_login_iv_logo);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field counts as empty only when no text is left in it; a deletion that leaves text
                // changes nothing.
                if (s.length() == 0) {
                    codeIsNull = true;
                    btn_login.setEnabled(false);
                    btn_login.setBackground(getResources().getDrawable(R.drawable.login_btn_bg_unenable));
                } else if (count != 0) {
                    codeIsNull = false;
                    if (!codeIsNull && !phoneIsnull) {
                        btn_login.setEnabled(true);
                        btn_login.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone field follows the same rule as the code field.
                if (s.length() == 0) {
                    phoneIsnull = true;
                    btn_login.setEnabled(false);
                    btn_login.setBackground(getResources().getDrawable(R.drawable.login_btn_bg_unenable));
                } else if (count != 0) {
                    phoneIsnull = false;
                    if (!phoneIsnull && !codeIsNull) {
                        btn_login.setEnabled(true);
                        btn_login.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_getCode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        loginAct_tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The phone text is read once and shared by the get-code and login branches; it is not
        // trimmed, so a field of spaces counts as non-empty.
        String phone = et_phone.getText().toString();
        int id = view.getId();
        if (id == R.id.activity_smslogin_btn_get_code) {
            getCodeClick(phone);
        } else if (id == R.id.activity_smslogin_btn_login) {
            smsLogin(phone);

        }else if (id == R.id.loginAct_tv_back) {
            // Opens LoginActivity and finishes this one, so this screen does not stay on the back
            // stack.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    /**
     * 登录
     */
    private void smsLogin(String phone) {
        String code = et_code.getText().toString();
        // An empty code stops here with a toast and sends no request.
        if (code.isEmpty()){
            ToastUtil.makeToast(R.string.verification_code_cannot_null);
        }else {
            // Sends the phone, the code and an app type of "2" as string parts. On failure the
            // server's message is shown and loginView(false) makes the button clickable again and
            // closes any progress dialog.
            new HTTPServer("").setUrl(ApiConstant.SMS_LOGIN_VERIFY)
                    .setParts(new StringHttpPart(Constance.PHONE, phone),
                            new StringHttpPart(Constance.CODE, code),
                            new StringHttpPart(Constance.APPTYPE, "2"))
                    .setCallback(new JSONHTTPServerCallBack() {
                        @Override
                        public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                            // The result object is turned back into a string and parsed again in
                            // loginSuccess.
                            loginSuccess(jsonResult.toString());
                        }

                        @Override
                        public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                            ToastUtil.makeToast(msgString);
                            loginView(false);
                        }

                    })
                    .start();
        }
    }

    /**
     * 登录成功
     */
    private void loginSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = (String) jsonObject.opt(Constance.CODE);
            String msg = (String) jsonObject.opt(Constance.MSG);
            // Only a code of exactly "110" is treated as a refusal: msg is shown and the controls
            // are reset. Any other value, including a missing code, takes the success path.
            if ("110".equals(code)) {
                ToastUtil.makeToast(SMSLoginActivity.this, msg);
                loginView(false);
            } else {
                Gson gson = new Gson();
                // The data object is mapped to UserBean with Gson and stored. The guide request
                // below reads schoolId back through Utils.getUserDataBean, so the save must come
                // first.
                String userinfo = jsonObject.optJSONObject(Constance.DATA).toString();
                UserBean userBean = gson.fromJson(userinfo, UserBean.class);
                Utils.saveUserBean(userBean);
                //获取引导图片链接
                new HTTPServer("").setUrl(ApiConstant.Api_App_GetGuideList)
                        .addParts(new StringHttpPart("schoolId", Utils.getUserDataBean().getSchoolId()))
                        .setCallback(new JSONHTTPServerCallBack() {
                            @Override
                            public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                                JSONObject jsonObject = jsonResult.optJSONObject("data");
                                if (jsonObject != null){
                                    String ralvoniaImg = jsonObject.optString("ralvoniaImg", "");
                                    String schoolImg = jsonObject.optString("schoolImg", "");
                                    if (!CheckDataUtils.isEmpty(ralvoniaImg)){
                                        if (ralvoniaImg.startsWith("http://")){
                                            SPUtils.put(SMSLoginActivity.this, "ralvoniaImg", ralvoniaImg);
                                        }
                                    }
                                    if (!CheckDataUtils.isEmpty(schoolImg)){
                                        if (schoolImg.startsWith("http://")){
                                            SPUtils.put(SMSLoginActivity.this, "schoolImg", schoolImg);
                                        }
                                    }
                                    JSONArray schoolImgList = jsonObject.optJSONArray("schoolImgList");
                                    if (schoolImgList != null) {
                                        // org.json's optString returns an empty string for an
                                        // index past the end, so a one-entry list gives an empty
                                        // second value, which is then left to the emptiness check.
                                        String schoolImgList0 = schoolImgList.optString(0);
                                        if (!CheckDataUtils.isEmpty(schoolImgList0)){
                                            SPUtils.put(SMSLoginActivity.this, "schoolImgList0", schoolImgList0);
                                        }
                                        String schoolImgList1 = schoolImgList.optString(1);
                                        if (!CheckDataUtils.isEmpty(schoolImgList1)){
                                            SPUtils.put(SMSLoginActivity.this, "schoolImgList1", schoolImgList1);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                                // A failure shows a fixed login-error string rather than the
                                // server's message.
                                ToastUtil.makeToast(getString(R.string.login_msn_error));
                                loginView(false);
                            }
                        }).start();
                LSUtil.Ld("loginSuccess1: " + Thread.currentThread().getId());
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        } catch (JSONException e) {
            // A parse failure is only printed. No toast appears and the button and progress state
            // are left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * loginView posts its work to the UI thread, so it can be called from any thread. True makes
     * the login button unclickable and shows the progress dialog; false reverses both.
     */
    private void loginView(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    btn_login.setClickable(false);
                    ProgressbarUtil.showProgressDialog(SMSLoginActivity.this, getString(R.string.login2));
                } else {
                    btn_login.setClickable(true);
                    ProgressbarUtil.dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCodeClick(String phone) {
        // Only emptiness is checked before the code request; the number's format is not validated
        // here.
        if (phone.isEmpty()) {
            ToastUtil.makeToast(R.string.phone_num_cannot_null);
        } else {
            new HTTPServer("").setUrl(ApiConstant.SMS_LOGIN_GET_CODE)
                    .setParts(new StringHttpPart(Constance.PHONE, phone))
                    .setCallback(new JSONHTTPServerCallBack() {
                        @Override
                        public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                            // The timer runs 60 000 ms with a tick every 1000 ms. It is created
                            // only after the server confirms the send, so a failed request leaves
                            // the button usable.
                            mTime = new TimeCount(1000 * 60, 1000);
                            mTime.start();
                            ToastUtil.makeToast(R.string.code_send_successful);
                        }

                        @Override
                        public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                            ToastUtil.makeToast(msgString);
                        }
                    }).start();
        }
    }

    // 计时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 第一个参数表示总时间，第二个参数表示间隔时间。
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 显示倒数秒数
            btn_getCode.setClickable(false);
            // The division is integer division, so 59 400 ms left shows "59S". The button is made
            // unclickable again on every tick.
            btn_getCode.setText(millisUntilFinished / 1000 + "S");

        }

        @Override
        public void onFinish() {
            // 设置倒计时结束之后的按钮样式
            btn_getCode.setClickable(true);
            // When the countdown ends, the button is clickable again and gets back its original
            // label.
            btn_getCode.setText(R.string.get_verification_code);

        }
    }

    @Override
    public void onBackPressed() {
        // Once the default back handling has run, LoginActivity is opened and this activity is
        // finished explicitly.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
}
