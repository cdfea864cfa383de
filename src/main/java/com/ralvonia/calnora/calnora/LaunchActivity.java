/*
 * Shows a full-screen launch layout, then after a short delay opens either the login screen or the
 * scan screen. The choice depends on whether Utils holds a stored user. Whichever screen opens, it
 * opens through startActivity(Class), which finishes this activity.
 */
package com.ralvonia.calnora.calnora;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.permissiongen.PermissionGen;
import com.calnora.teachertcp.utils.Utils;

/**
 * 启动界面。 判断用户是否登陆，否，跳转至登陆界面；是，跳转至扫描界面。
 */
public class LaunchActivity extends OtherBaseActivity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static final int DEFAULT_TIME = 100;
    private RelativeLayout rlParent;

    @Override
    protected int getContentView() {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前窗体为全屏显示
        getWindow().setFlags(flag, flag);
        return R.layout.activity_launch;
    }

    @Override
    protected void initView() {
        rlParent = (RelativeLayout) findViewById(R.id.rlParent);
        jumpAct();
    }

    @Override
    protected void initData() {

    }

    /**
     * After 100 ms this opens login when no user is stored. Otherwise it first fills
     * UserMessage from the stored user and then opens the scan screen.
     */
    private void jumpAct(){
        if (Utils.getUserDataBean() == null) {// 跳转登陆界面
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    startActivity(LoginActivity.class);
                }
            }, DEFAULT_TIME);

        } else if (Utils.getUserDataBean() != null) {// 跳转扫描页面
            UserBean userBean = Utils.getUserDataBean();
            // UserMessage is filled from the stored user before the scan screen starts, so that
            // screen finds the user id, nickname and school id set.
            new UserMessage().initUserMessage(userBean.getUserId(), userBean.getNickName(), userBean.getSchoolId(), CalnoRaScanActivity.class);
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    startActivity(CalnoRaScanActivity.class);
                }
            }, DEFAULT_TIME);
        } else {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    startActivity(LoginActivity.class);
                }
            }, DEFAULT_TIME);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed to PermissionGen so its handlers for this activity run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Clears fullscreen before launching, so the next screen shows the status bar. It then
     * finishes this activity so Back does not return to it.
     */
    public void startActivity(Class<? extends Activity> activity) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        finish();
    }
}
