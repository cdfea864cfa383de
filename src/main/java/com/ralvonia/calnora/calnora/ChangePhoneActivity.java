/*
 * One screen serves three phone flows, chosen by the intent extras "step", SIGNTAG and "oldPhone":
 * registering a new account, changing a bound phone, and binding a phone where none is stored. On
 * step 0, the user enters a phone and an SMS code; on step 1, a new phone, or a password and
 * nickname when registering. Text watchers set the per-field flags that changeButtonStatus reads
 * to enable the confirm button. onClick sends the request for the current step. A successful step
 * 0 usually starts a fresh instance of this same class with step 1 and leaves the first one open.
 * The code link runs a countdown driven by a Timer that ticks into myHandler.
 */
package com.ralvonia.calnora.calnora;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.HeaderView;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.bean.event.CloseChangePhone;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 修改手机号activity 取消按钮 文本提示 获取验证码
 */
public class ChangePhoneActivity extends OtherBaseActivity {
    private EditText mChangePhoneEdtPhone;
    private TextView mChangePhoneTvGetcode;
    private EditText mChangePhoneEdtCode;
    private Button mChangePhoneBtnConfirm;
    /**
     * Seconds left before the code link can be pressed again. myHandler lowers it on each tick of
     * RemindTask and resets it to 60 at 0.
     */
    private int time = 60;
    public static final String SIGNTAG = "signTag";
    /**
     * Read from the "step" extra; 0 is the first screen of a flow and 1 the second, which is
     * always started by this class itself.
     */
    private int step;
    private Timer timer;
    /**
     * An empty value means no phone is bound yet, which switches the screen to binding mode in
     * initView and the step-0 success branch in onClick.
     */
    private String oldPhone = "";
    private TextView tvHint;
    /**
     * Set from the SIGNTAG extra when the screen is part of registration; it changes labels,
     * validation, request endpoints and the SMS message type.
     */
    private boolean isSign = false;
    /**
     * signCode and signPhone carry the values confirmed on the step-0 registration screen into
     * step 1; signPhone becomes the account name sent to the password and login requests.
     */
    private String signCode;
    private String signPhone;
    /**
     * These flags and the two below are written only by the field and checkbox listeners and read
     * together by changeButtonStatus.
     */
    private boolean codeRight;
    private boolean phoneRight;
    private LinearLayout llNickName;
    private EditText edtNickName;
    private boolean nickNameRight;
    private LinearLayout llagreement;
    private AppCompatCheckBox cb_agreement_check;
    private TextView tvUserAgreement;
    private boolean agreeMentRight;

    @Override
    protected int getContentView() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initView() {
        tvHint = findTextView(R.id.tvHint);
        mChangePhoneEdtPhone = (EditText) findView(R.id.change_phone_edt_phone);
        mChangePhoneTvGetcode = (TextView) findView(R.id.change_phone_tv_getcode);
        mChangePhoneEdtCode = (EditText) findView(R.id.change_phone_edt_code);
        mChangePhoneBtnConfirm = (Button) findView(R.id.change_phone_btn_confirm);
        llNickName = (LinearLayout) findView(R.id.llNickName);
        edtNickName = (EditText) findView(R.id.edtNickName);
        llagreement = (LinearLayout) findView(R.id.llagreement);
        cb_agreement_check = (AppCompatCheckBox) findView(R.id.cb_agreement_check);
        tvUserAgreement = (TextView) findView(R.id.tvUserAgreement);
        setDefaultBackCentreString(getString(R.string.change_phone_num));
        // All three extras are read before any branch below, because every label and visibility
        // choice depends on their combination.
        step = getIntent().getIntExtra("step", 0);
        isSign = getIntent().getBooleanExtra(SIGNTAG, false);
        oldPhone = getIntent().getStringExtra("oldPhone");
        // The watchers are attached further down, so this setText fires none of them; phoneRight
        // is set by hand so that typing a code alone can enable confirm.
        if (!TextUtils.isEmpty(oldPhone)) {//已经注册
            phoneRight = true;
            mChangePhoneEdtPhone.setText(oldPhone);
            mChangePhoneEdtPhone.setSelection(oldPhone.length());
        } else {
            setHeader(HeaderView.HEAD_CENTRE, getString(R.string.bind_phone), null);
            mChangePhoneBtnConfirm.setText(R.string.bind_phone);
            tvHint.setVisibility(View.VISIBLE);
            mChangePhoneEdtPhone.setHint(R.string.putin_phone);
        }
        // In step-1 registration the phone and code fields are reused as password and
        // repeat-password inputs, and onClick reads them that way. The code link is hidden and the
        // nickname row is shown.
        if (step == 1) {
            if (isSign) {
                setHeader(HeaderView.HEAD_CENTRE, getString(R.string.complete_information), null);
                mChangePhoneEdtPhone.setHint(R.string.setting_password_hint);
                mChangePhoneEdtCode.setHint(R.string.setting_password_agin);
                mChangePhoneEdtPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mChangePhoneEdtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mChangePhoneTvGetcode.setVisibility(View.GONE);
                llNickName.setVisibility(View.VISIBLE);
                mChangePhoneBtnConfirm.setText(R.string.confirm_login);
                tvHint.setVisibility(View.GONE);
                llagreement.setVisibility(View.GONE);
                // Held so the step-1 requests can use the phone verified on the previous screen,
                // not the text now in the field, which holds the password.
                signCode = getIntent().getStringExtra("code");
                signPhone = getIntent().getStringExtra("phone");
            } else {
                llagreement.setVisibility(View.GONE);
                setHeader(HeaderView.HEAD_CENTRE, getString(R.string.change_phone_num), null);
                mChangePhoneEdtPhone.setHint(R.string.input_new_phone_num);
                mChangePhoneBtnConfirm.setText(R.string.bangding);
                tvHint.setVisibility(View.GONE);
            }
        }
        // Only step-0 registration keeps the agreement row as laid out; every other combination
        // hides it, so agreeMentRight can matter only there.
        if(step == 0&&isSign){
            mChangePhoneEdtPhone.setHint(R.string.putin_phone);
            mChangePhoneBtnConfirm.setText(R.string.sure);
            setHeader(HeaderView.HEAD_CENTRE, getString(R.string.register), null);
            tvHint.setVisibility(View.GONE);
        }else {
            llagreement.setVisibility(View.GONE);
        }
        mChangePhoneBtnConfirm.setOnClickListener(this);
        mChangePhoneTvGetcode.setOnClickListener(this);
        // On the step-1 registration screen this field holds a password, so any non-blank text
        // counts. Elsewhere the trimmed text must also pass ValidityUtil.isMobileNum.
        mChangePhoneEdtPhone.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mChangePhoneEdtPhone.getText().toString().trim();
                if (isSign && step == 1) {
                    if (!text.equals("")) {
                        phoneRight = true;
                    } else {
                        phoneRight = false;
                    }
                    changeButtonStatus();
                } else {
                    if (!text.equals("") && ValidityUtil.isMobileNum(text)) {
                        phoneRight = true;
                    } else {
                        phoneRight = false;
                    }
                    changeButtonStatus();
                }
            }
        });
        // Both branches accept any non-blank text, whether it is an SMS code or the repeated
        // password.
        mChangePhoneEdtCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mChangePhoneEdtCode.getText().toString().trim();
                if (isSign && step == 1) {
                    if (!text.equals("")) {
                        codeRight = true;
                    } else {
                        codeRight = false;
                    }
                    changeButtonStatus();
                } else {
                    if (!text.equals("")) {
                        codeRight = true;
                    } else {
                        codeRight = false;
                    }
                    changeButtonStatus();
                }
            }
        });

        cb_agreement_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeMentRight = isChecked;
                changeButtonStatus();
            }
        });
        // A plain TextWatcher is used here, so the two unused callbacks must be present, while the
        // other fields use MyTextWatcher.
        edtNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!edtNickName.getText().toString().trim().equals("")) {
                    nickNameRight = true;
                } else {
                    nickNameRight = false;
                }
                changeButtonStatus();
            }
        });
    }

    /**
     * Confirm is enabled only when phoneRight and codeRight are both true. Outside registration
     * that is enough. In registration a further condition applies, and the button's background
     * drawable is switched to match its enabled state.
     */
    private void changeButtonStatus() {
        if (phoneRight && codeRight) {
            if (isSign) {
                // && binds tighter than ||, so this reads (step == 1 && nickNameRight) ||
                // agreeMentRight. Step-1 registration with a nickname passes. Step-0 registration
                // passes once the agreement box is checked.
                if (step == 1 && nickNameRight || agreeMentRight) {
                    mChangePhoneBtnConfirm.setEnabled(true);
                    mChangePhoneBtnConfirm.setBackgroundResource(R.drawable.btn_regester_sure);
                } else {
                    mChangePhoneBtnConfirm.setEnabled(false);
                    mChangePhoneBtnConfirm.setBackgroundResource(R.drawable.btn_sure_disable);
                }
            } else {
                mChangePhoneBtnConfirm.setEnabled(true);
                mChangePhoneBtnConfirm.setBackgroundResource(R.drawable.btn_regester_sure);
            }
        } else {
            mChangePhoneBtnConfirm.setEnabled(false);
            mChangePhoneBtnConfirm.setBackgroundResource(R.drawable.btn_sure_disable);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void viewOnClick(int viewID) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_phone_tv_getcode) {
            getIdentifyingCode();
        } else if (id == R.id.change_phone_btn_confirm) {
            final String phone = mChangePhoneEdtPhone.getText().toString().trim();
            final String code = mChangePhoneEdtCode.getText().toString().trim();

            // Turned off before any request so a second tap can't send again. Each failure
            // callback below turns it back on. The password checks return with it still off, and
            // the next edit in a field re-runs changeButtonStatus.
            mChangePhoneBtnConfirm.setEnabled(false);
            if (step == 0) {//第一步：校验验证码

                // Registration step 0 checks the code at the register endpoint with app type "2".
                // On success it opens the step-1 registration screen, passing the phone and code,
                // and leaves this screen open.
                if (isSign) {
                    new HTTPServer("")
                            .setUrl(ApiConstant.API_KEXIEACTIVITY_LEXUEREGISTERVERIFYCODE)
                            .setParts(
                                    new StringHttpPart(Constance.PHONE, phone),
                                    new StringHttpPart(Constance.APPTYPE, "2"),
                                    new StringHttpPart(Constance.CODE, code)
                            )
                            .setCallback(new JSONHTTPServerCallBack() {
                                @Override
                                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                                    mChangePhoneBtnConfirm.setEnabled(true);
                                    Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneActivity.class);
                                    intent.putExtra("step", 1);
                                    intent.putExtra(SIGNTAG, true);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("code", code);
                                    startActivity(intent);
                                }

                                @Override
                                public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                                    mChangePhoneBtnConfirm.setEnabled(true);
                                    ToastUtil.makeToast(msgString);
                                }
                            })
                            .start();
                } else {
                    // Outside registration, the code is checked against the current user id. When
                    // no phone was bound, the verified phone is written into the stored user bean
                    // and the screen closes. Otherwise step 1 opens so a new phone can be entered.
                    new HTTPServer("")
                            .setUrl(ApiConstant.API_SMS_VERIFYSMSCODE)
                            .setParts(
                                    new StringHttpPart(Constance.PHONE, phone),
                                    new StringHttpPart(Constance.CODE, code),
                                    new StringHttpPart(Constance.USERID, UserMessage.userId))
                            .setCallback(new JSONHTTPServerCallBack() {
                                @Override
                                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                                    if (TextUtils.isEmpty(oldPhone)) {
                                        Utils.saveUserBean(Utils.getUserDataBean().setPhone(phone));
                                        finish();
                                    } else {
                                        Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneActivity.class);
                                        intent.putExtra("step", 1);
                                        startActivity(intent);
                                        ToastUtil.makeToast(jsonMsg);
                                        // Re-enabled because this instance stays under the new
                                        // step-1 screen and can be returned to.
                                        mChangePhoneBtnConfirm.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {

                                    if (isNetError) {
                                        ToastUtil.makeToast(getResources().getString(R.string.no_netword));
                                    } else {
                                        ToastUtil.makeToast(msgString);
                                    }
                                    mChangePhoneBtnConfirm.setEnabled(true);
                                }
                            }).start();
                }
            } else {
                // On this screen the phone and code fields hold the password and its repeat.
                // Example: "abc12" has length 5 and is rejected. "abc123" with a repeat of
                // "abc124" fails the match check.
                if (isSign) {
                    final String password = mChangePhoneEdtPhone.getText().toString().trim();
                    final String password2 = mChangePhoneEdtCode.getText().toString().trim();
                    final String userName = edtNickName.getText().toString().trim();
                    if (password.length() < 6) {
                        ToastUtil.makeToast(getString(R.string.sign_password_error));
                        return;
                    }
                    if (!password.equals(password2)) {
                        ToastUtil.makeToast(getString(R.string.password_diffrrent));
                        return;
                    }
                    // The dialog stays up across both requests; it is dismissed on failure here,
                    // or in either callback of login.
                    ProgressbarUtil.showProgressDialog(activity, getString(R.string.sign_loading));
                    new HTTPServer("").setUrl(ApiConstant.API_KEXIEACTIVITY_LEXUEREGISTERVERIFYPSW)
                            .addParts(new StringHttpPart(Constance.PHONE, signPhone))
                            .addParts(new StringHttpPart(Constance.PASSWORD, password))
                            .addParts(new StringHttpPart(Constance.USERNAME, userName))
                            .addParts(new StringHttpPart("userType", "2"))
                            .setCallback(new JSONHTTPServerCallBack() {
                                @Override
                                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                                    ToastUtil.makeToast(jsonMsg);
                                    // A successful registration goes straight into login with the
                                    // same password, using signPhone as the user name.
                                    login(password);
                                }

                                @Override
                                public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                                    ToastUtil.makeToast(msgString);
                                    ProgressbarUtil.dismissProgressDialog();
                                    mChangePhoneBtnConfirm.setEnabled(true);
                                }
                            })
                            .start();
                } else {
                    // Step 1 outside registration binds the new phone with the code sent to it.
                    changePhone(phone, code);
                }
            }
        }
    }

    /**
     * Logs the new account in without auth, using signPhone as the user name and app type "2". On
     * code "200" the returned data is parsed into a UserBean, saved, and used to fill UserMessage.
     * The scan screen then opens, and AppManager finishes this class and LoginActivity.
     */
    private void login(String passWord) {
        HTTPServer httpServer = new HTTPServer("login")
                .setAuth(false)
                .setUrl("/api/user/login")
                .setParts(
                        new StringHttpPart(Constance.USERNAME, signPhone),
                        new StringHttpPart(Constance.PASSWORD, passWord),
                        new StringHttpPart(Constance.APPTYPE, "2")
                ).setCallback(new JSONHTTPServerCallBack() {
                    @Override
                    public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                        // A success callback can still carry another code; then nothing is saved,
                        // and only the dialog is closed.
                        if (jsonCode.equals("200")) {
                            UserBean userBean = new Gson().fromJson(jsonResult.optJSONObject(Constance.DATA).toString(), UserBean.class);
                            Utils.saveUserBean(userBean);
                            new UserMessage().initUserMessage(userBean.getUserId(), userBean.getNickName(), userBean.getSchoolId(), CalnoRaScanActivity.class);
                            // Stores the user name so it can be read back under PRELOGINNAME
                            // later.
                            SPUtils.put(ChangePhoneActivity.this, Constance.PRELOGINNAME, Utils.getUserDataBean().getUserName());
                            startActivity(new Intent(ChangePhoneActivity.this, CalnoRaScanActivity.class));
                            AppManager.I().finishActivity(ChangePhoneActivity.class);
                            AppManager.I().finishActivity(LoginActivity.class);
                        }
                        ProgressbarUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                        // A failure coded "1002" shows no toast; every other failure shows the
                        // server message.
                        if (!codeString.equals("1002")) {
                            ToastUtil.makeToast(msgString);
                        }
                        ProgressbarUtil.dismissProgressDialog();
                        mChangePhoneBtnConfirm.setEnabled(true);
                    }
                });
        httpServer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops RemindTask so no further ticks are posted to myHandler after the screen is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Order order) {
        super.onEventMainThread(order);
        // Other events are still passed to the base class above. Only CloseChangePhone closes this
        // screen.
        if (order instanceof CloseChangePhone) {
            finish();
        }
    }

    /**
     * Sends the new phone, the code and the current user id to the bind endpoint. On success the
     * stored user bean gets the new phone and the screen finishes.
     */
    private void changePhone(final String phone, final String code) {
        new HTTPServer("")
                .setUrl(ApiConstant.API_SMS_BINDNEWPHONEBYSMSCODE)
                .setParts(
                        new StringHttpPart(Constance.PHONE, phone),
                        new StringHttpPart(Constance.CODE, code),
                        new StringHttpPart(Constance.USERID, UserMessage.userId))
                .setCallback(new JSONHTTPServerCallBack() {
                    @Override
                    public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                        // Posting this lets an earlier instance of this class that receives it
                        // through onEventMainThread finish too, such as the step-0 screen left
                        // underneath.
                        EventBus.getDefault().post(new CloseChangePhone());
                        Utils.saveUserBean(Utils.getUserDataBean().setPhone(phone));
                        ToastUtil.makeToast(jsonMsg);
                        mChangePhoneBtnConfirm.setEnabled(true);
                        finish();
                    }

                    @Override
                    public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                        if (isNetError) {
                            ToastUtil.makeToast(getResources().getString(R.string.no_netword));
                        } else {
                            ToastUtil.makeToast(msgString);
                        }
                        mChangePhoneBtnConfirm.setEnabled(true);
                    }
                }).start();

    }

    /**
     * Picks the SMS message type and checks that the phone is non-empty and a valid mobile number
     * before asking the server to send a code. Only a "200" reply starts the resend countdown;
     * other replies just show the server message.
     */
    private void getIdentifyingCode() {
        // The type is 0 for registration or any step-0 screen, and 3 only for step 1 outside
        // registration.
        int type = 3;
        if (isSign) {
            type = 0;
            // Registration has no logged-in user, so the request carries an empty user id.
            UserMessage.userId = "";
        } else if (step == 0) {
            type = 0;
        }
        String phone = mChangePhoneEdtPhone.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.makeToast(getString(R.string.input_phone_num));
            return;
        }
        // 下面是对手机号的判断
        if (!ValidityUtil.isMobileNum(phone)) {
            ToastUtil.makeToast(getString(R.string.input_right_phone_num));
        } else {
            new HTTPServer("")
                    .setUrl(ApiConstant.API_SMS_GETSMSCODE)
                    .setParts(new StringHttpPart(Constance.PHONE, phone),
                            new StringHttpPart(Constance.MSGTYPE, type + ""),
                            new StringHttpPart(Constance.USERID, UserMessage.userId)
                    ).setCallback(new JSONHTTPServerCallBack() {
                        @Override
                        public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                            if ("200".equals(jsonCode)) {
                                // A previous Timer is cancelled first; two live timers would both
                                // post ticks and count time down twice per second.
                                if (timer != null) timer.cancel();
                                timer = new Timer();
                                // The first tick runs at once, then every 1000 ms, so the label
                                // shows 59 straight away.
                                timer.schedule(new RemindTask(), 0, 1000);
                                mChangePhoneTvGetcode.setEnabled(false);
                                mChangePhoneTvGetcode.setBackgroundResource(R.drawable.btn_getcode_disable);
                            } else {
                                ToastUtil.makeToast(jsonMsg);
                            }
                        }

                        @Override
                        public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                            if (isNetError) {
                                ToastUtil.makeToast(getResources().getString(R.string.no_netword));
                            } else {
                                ToastUtil.makeToast(msgString);
                            }
                        }
                    }).start();
        }
    }

    /**
     * This runs on the Timer's thread, so it only posts a tick and leaves the counter and view
     * updates to myHandler.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            Message message = myHandler.obtainMessage();
            // 0 is the only what value that myHandler handles.
            message.what = 0;
            message.sendToTarget();
        }
    }

    /**
     * Built in a field initializer with the no-argument constructor while the activity is being
     * created on the main thread. It is therefore bound to the main looper, so handleMessage can
     * touch views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Pre-decrement: starting from 60, the first tick shows 59. After 59 more
                    // ticks time hits 0 and the reset below runs.
                    mChangePhoneTvGetcode.setText(String.format(getString(R.string.send_num), --time));
                    // At 0 the timer is cancelled, ticks still queued are dropped and time goes back
                    // to 60, so the next request starts a fresh countdown with a new Timer.
                    if (time == 0) {
                        timer.cancel();
                        removeMessages(0);
                        time = 60;
                        mChangePhoneTvGetcode.setEnabled(true);
                        mChangePhoneTvGetcode.setBackgroundResource(R.drawable.btn_get_code);
                        mChangePhoneTvGetcode.setText(getString(R.string.reget));
                    }
                    break;
            }
        }
    };

}
