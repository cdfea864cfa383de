/*
 * Resets a password with an SMS code: the user enters a phone number, requests a code, then
 * submits the phone, the code and a new password. Three text watchers keep the phoneRight,
 * codeRight and passwordRight flags current, and changeCommitStatus enables the commit button only
 * when all three hold. A successful code request starts a Timer whose RemindTask posts a tick each
 * second to myHandler. The handler counts the label down from 60 and re-enables the get-code label
 * at zero. The request callback and the handler cancel the shared timer field before replacing it,
 * and onDestroy cancels it.
 */
package com.ralvonia.calnora.calnora;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePasswordByCode extends OtherBaseActivity implements View.OnClickListener {
    private EditText edtPhone;
    private EditText edtIdentifyingCode;
    private EditText edtPassword;
    private Button btCommit;
    private TextView tvGetCode;
    /**
     * Seconds left on the countdown. The handler decrements before displaying, so the first tick
     * shows 59, and the 60th shows 0 and resets the value to 60.
     */
    private int time = 60;
    /**
     * Message what codes that myHandler switches on.
     */
    private final int TIME_STATUS = 0;
    private final int BUTTON_STATUS = 1;
    /**
     * Created in initView so that onDestroy always has a Timer to cancel, even when no code was
     * ever requested.
     */
    private Timer timer;
    /**
     * Each flag records whether its field passes its check. They start false, so
     * changeCommitStatus keeps commit disabled until all three watchers have seen valid input.
     */
    private boolean phoneRight;
    private boolean codeRight;
    private boolean passwordRight;

    @Override
    protected int getContentView() {
        return R.layout.activity_changepassword_bycode;
    }

    @Override
    protected void initView() {
        setDefaultBackCentreString(getString(R.string.change_pwd));
        timer = new Timer();
        edtPhone = (EditText) findViewById(R.id.change_password_edt_phone);
        edtIdentifyingCode = (EditText) findViewById(R.id.change_password_edt_code);
        edtPassword = (EditText) findViewById(R.id.change_password_edt_password);
        btCommit = (Button) findViewById(R.id.change_password_edt_btn_confirm);
        tvGetCode = (TextView) findViewById(R.id.change_password_tv_getcode);
        btCommit.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        edtPhone.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String phone = edtPhone.getText().toString();
                // The phone must be non-empty and pass ValidityUtil.isMobileNum, while the code
                // and password fields below only need to be non-empty.
                if (!phone.equals("") && ValidityUtil.isMobileNum(phone)) {
                    phoneRight = true;
                } else {
                    phoneRight = false;
                }
                // Re-evaluated after every edit, so clearing any one field disables the button
                // again.
                changeCommitStatus();
            }
        });
        edtIdentifyingCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!edtIdentifyingCode.getText().toString().equals("")) {
                    codeRight = true;
                } else {
                    codeRight = false;
                }
                changeCommitStatus();
            }
        });
        edtPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!edtPassword.getText().toString().equals("")) {
                    passwordRight = true;
                } else {
                    passwordRight = false;
                }
                changeCommitStatus();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the Timer thread; without this, RemindTask would keep posting ticks to
        // myHandler after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    public void changeCommitStatus() {
        if (this.phoneRight && this.codeRight && this.passwordRight) {
            btCommit.setBackgroundResource(R.drawable.btn_bg);
            btCommit.setEnabled(true);
        } else {
            btCommit.setBackgroundResource(R.drawable.btn_sure_disable);
            btCommit.setEnabled(false);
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
        switch (v.getId()) {
            case R.id.change_password_edt_btn_confirm:
                // Disabling on click blocks a second submission while the request is in flight;
                // both callbacks enable the button again.
                btCommit.setEnabled(false);
                commit();
                break;
            case R.id.change_password_tv_getcode:
                getIdentifyingCode();
                break;
        }
    }

    private void commit() {
        String phone = edtPhone.getText().toString().trim();
        String code = edtIdentifyingCode.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        // Values are trimmed before they are checked and sent. A phone that fails the check only
        // raises a toast, and no request is made.
        if (!ValidityUtil.isMobileNum(phone)) {
            ToastUtil.makeToast(getString(R.string.input_right_phone_num));
        } else {
            new HTTPServer("")
                    .setUrl(ApiConstant.API_SMS_CHANGEPASSWORDBYSMSCODE).setParts(
                    new StringHttpPart(Constance.PHONE, phone),
                    new StringHttpPart(Constance.CODE, code),
                    new StringHttpPart(Constance.NEWPASSWORD, password)
            ).setCallback(new JSONHTTPServerCallBack() {
                @Override
                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                    btCommit.setEnabled(true);
                    // Shows the server's message and closes the screen.
                    ToastUtil.makeToast(jsonMsg);
                    finish();
                }

                @Override
                public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                    btCommit.setEnabled(true);
                    // Network errors show a local string, and other failures show the server's
                    // message.
                    if (isNetError) {
                        ToastUtil.makeToast(getResources().getString(R.string.no_netword));
                    } else {
                        ToastUtil.makeToast(msgString);
                    }
                }
            }).start();
        }
    }

    private void getIdentifyingCode() {
        String phone = edtPhone.getText().toString().trim();
        // An empty phone and a malformed phone get different prompts, and neither sends a request.
        if (phone.equals("")) {
            ToastUtil.makeToast(getString(R.string.input_phone_num));
        } else if (!ValidityUtil.isMobileNum(phone)) {
            ToastUtil.makeToast(getString(R.string.input_right_phone_num));
        } else {
            // Sends the phone with a fixed MSGTYPE of "3". The countdown starts only after the
            // server accepts the request.
            new HTTPServer("")
                    .setUrl(ApiConstant.API_SMS_GETSMSCODE).setParts(
                    new StringHttpPart(Constance.PHONE, phone),
                    new StringHttpPart(Constance.MSGTYPE, "3")
            ).setCallback(new JSONHTTPServerCallBack() {
                @Override
                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                    // an earlier countdown stops, so one task ticks
                    timer.cancel();
                    timer = new Timer();
                    // A delay of 0 and a period of 1000 ms make the first tick arrive at once, so
                    // the label shows 59 straight away. The label is disabled until the countdown
                    // ends, so it cannot request another code meanwhile.
                    timer.schedule(new RemindTask(), 0, 1000);
                    tvGetCode.setEnabled(false);
                    tvGetCode.setBackgroundResource(R.drawable.btn_getcode_disable);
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
     * 获取验证码时间剩余: runs on the Timer's thread and only posts a tick; myHandler lowers time
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            // obtainMessage returns a Message bound to myHandler, so sendToTarget hands the tick
            // over to the main thread instead of touching views from the Timer thread.
            Message msg = myHandler.obtainMessage();
            msg.what = TIME_STATUS;
            msg.sendToTarget();
        }
    }

    /**
     * Updates the countdown label and the commit button on the main thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_STATUS:
                    // Pre-decrement: with time at 60, the first tick formats 59 into send_num.
                    tvGetCode.setText(String.format(getString(R.string.send_num), --time));
                    if (time == 0) {
                        timer.cancel();
                        removeMessages(TIME_STATUS); // ticks still queued
                        // a cancelled Timer cannot be scheduled again
                        timer = new Timer();
                        // Resetting to 60 lets the next successful request run a full countdown.
                        time = 60;
                        tvGetCode.setEnabled(true);
                        tvGetCode.setBackgroundResource(R.drawable.btn_get_code);
                        tvGetCode.setText(R.string.reget);
                    }
                    break;
                case BUTTON_STATUS:
                    // Reads the three fields' current text to choose the commit button's
                    // background and enabled state.
                    String phone = edtPhone.getText().toString().trim();
                    String code = edtIdentifyingCode.getText().toString().trim();
                    String password = edtPassword.getText().toString().trim();
                    if (phone == null || code == null || password == null) {
                        btCommit.setBackgroundColor(getResources().getColor(R.color.bg_color));
                        btCommit.setEnabled(false);
                    } else {
                        btCommit.setBackgroundResource(R.drawable.btn_bg);
                        btCommit.setEnabled(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
