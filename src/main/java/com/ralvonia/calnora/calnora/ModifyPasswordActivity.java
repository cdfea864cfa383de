/*
 * Password-change screen with two server requests, chosen by the isChild intent extra. One changes
 * a child account identified by studentId; the other changes the signed-in user's own password,
 * identified by user name. The confirm button checks the three fields in order, stopping at the
 * first empty field or at a mismatch, and then posts once. Success toasts the server message and
 * closes the screen; failure toasts and leaves the form for another try.
 */
package com.ralvonia.calnora.calnora;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;

import org.json.JSONObject;

/**
 * Clicks arrive through onClick from the implemented listener, so the base class's viewOnClick
 * hook is left empty.
 */
public class ModifyPasswordActivity extends OtherBaseActivity implements View.OnClickListener {
    private EditText et_old_psw;
    private EditText et_new_psw;
    private EditText et_confirm_psw;
    private Boolean isChild;
    private String studentId;

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initView() {
        setDefaultBackCentreString(getString(R.string.change_pwd));
        et_old_psw = (EditText) findViewById(R.id.activity_modify_password_et_old);
        et_new_psw = (EditText) findViewById(R.id.activity_modify_password_et_new);
        et_confirm_psw = (EditText) findViewById(R.id.activity_modify_password_et_confirm);
        Button btn_confirm = (Button) findView(R.id.activity_modify_password_btn_confirm);
        btn_confirm.setOnClickListener(this);
        // isChild defaults to false when the extra is absent, which selects the own-password
        // request. studentId is null when its extra is missing.
        isChild=getIntent().getBooleanExtra("isChild",false);
        studentId=getIntent().getStringExtra("studentId");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void viewOnClick(int viewID) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.activity_modify_password_btn_confirm) {
            // Values are not trimmed, so a field holding only spaces passes the empty checks and
            // is sent as typed.
            final String oldPass =et_old_psw.getText().toString();
            final String newPass =et_new_psw.getText().toString();
            final String confirmPass = et_confirm_psw.getText().toString();
            // Checks run in order and stop at the first problem. Old "a", new "b", confirm "c"
            // reaches the mismatch toast; new "b" with confirm "b" goes to the request.
            if ("".equals(oldPass)){
                ToastUtil.makeToast(R.string.input_old_password);
            }else if ("".equals(newPass)){
                ToastUtil.makeToast(R.string.input_new_password);
            }else if ("".equals(confirmPass)){
                ToastUtil.makeToast(R.string.input_confirm_password);
            }else if (!newPass.equals(confirmPass)){
                ToastUtil.makeToast(R.string.confirm_new_password_diffrent);
            }else{
                // The child request sends old, new and confirmation passwords plus studentId. The
                // return keeps the own-password request below from also being sent.
                if(isChild){
                    new HTTPServer("").setUrl(ApiConstant.API_USER_EDITCHILDPASSWORD)
                            .setParts(new StringHttpPart("oldPassword", oldPass),
                                    new StringHttpPart(Constance.PASSWORD, newPass)
                                    ,new StringHttpPart("confirmPassword", confirmPass)
                                    ,new StringHttpPart("studentId", studentId))
                            .setCallback(new JSONHTTPServerCallBack() {
                                @Override
                                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {

                                    ToastUtil.makeToast(jsonMsg);
                                    // Closing on success returns to the previous screen; the
                                    // server's message is shown first.
                                    finish();
                                }

                                @Override
                                public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                                    // On failure the entered values stay in place for a retry.
                                    ToastUtil.makeToast(msgString);
                                }
                            }).start();
                    return;
                }
                // The own-password request sends the saved user's name, the old password under the
                // PASSWORD key and the new one under NEWPASSWORD. The confirmation is not sent
                // because it was already matched locally.
                new HTTPServer("").setUrl(ApiConstant.MODIFY_PASSWORD)
                        .setParts(new StringHttpPart(Constance.USERNAME, Utils.getUserDataBean().getUserName()),
                                new StringHttpPart(Constance.PASSWORD, oldPass)
                                ,new StringHttpPart(Constance.NEWPASSWORD, newPass))
                        .setCallback(new JSONHTTPServerCallBack() {
                            @Override
                            public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {

                                ToastUtil.makeToast(jsonMsg);
                                finish();
                            }

                            @Override
                            public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                                ToastUtil.makeToast(msgString);
                            }
                        }).start();

            }
        }
    }
}
