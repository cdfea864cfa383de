/*
 * Lets the user edit their real name and save it to the server. The header's right-hand button
 * reads the EditText and rejects an empty value with a toast. Otherwise it sends userId and
 * realName as string parts to ApiConstant.MODIFY_USER_INFO through modifyInfoHttpUtils. On success
 * the cached user bean takes the new name and the screen closes; on failure the message is shown
 * and the screen stays open for another try.
 */
package com.ralvonia.calnora.calnora;

import android.view.View;
import android.widget.EditText;

import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.base.HeaderView;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.HttpPart;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChangeNameActivity extends OtherBaseActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_change_name;
    }
    EditText editText;

    @Override
    protected void initView() {
        setDefaultBackCentreString("修改真实姓名");
        // The listener reads editText only when clicked, so it relies on the assignment at the end
        // of initView having already run.
        setHeader(HeaderView.HEAD_RIGHT, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String info = editText.getText().toString();
                if (CheckDataUtils.isEmpty(info)) {
                    ToastUtil.makeToast("请输入真实姓名");
                } else {
                    ArrayList<HttpPart> httpParts = new ArrayList<HttpPart>();
                    httpParts.add(new StringHttpPart("userId", Utils.getUserDataBean().getUserId()));
                    httpParts.add(new StringHttpPart("realName", info));
                    modifyInfoHttpUtils(httpParts, ApiConstant.MODIFY_USER_INFO);
                }
            }
        });
        editText = (EditText) findViewById(R.id.activity_modify_info_et_input);
    }

    @Override
    protected void initData() {

    }

    /**
     * The progress dialog is shown before the request starts and dismissed in both callbacks, so
     * it stays up until the server answers. The success toast shows the "msg" field of jsonResult,
     * not jsonMsg.
     */
    public void modifyInfoHttpUtils(ArrayList<HttpPart> httpParts, String url) {
        ProgressbarUtil.showProgressDialog(activity, getString(R.string.change_data_ing));
        new HTTPServer("")
                .setUrl(url).setParts(httpParts) .setCallback(new JSONHTTPServerCallBack() {
            @Override
            public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                ToastUtil.makeToast(jsonResult.optString("msg"));
                // The name is read from editText again when the reply arrives. Saving it through
                // Utils.saveUserBean makes later reads of the user bean return the new name before
                // finish() closes the screen.
                Utils.saveUserBean(Utils.getUserDataBean().setRealName(editText.getText().toString()));
                ProgressbarUtil.dismissProgressDialog();
                finish();
            }

            @Override
            public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                ToastUtil.makeToast(msgString);
                ProgressbarUtil.dismissProgressDialog();
            }
        }).start();

    }
}
