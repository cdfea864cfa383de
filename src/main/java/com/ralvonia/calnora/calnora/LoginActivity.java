/*
 * Runs the login screen: an account and password form that posts to the login endpoint, a dropdown
 * of previously used account names kept as one comma-separated preference string, and a
 * quick-login dialog offered when a stored user record exists. Manual login and quick login both
 * finish in loginSuccess, which updates the history, saves the returned user, opens the scan
 * screen and closes this activity. Failures show the server message and re-enable the form through
 * loginView. initData wires listeners to views looked up in initView. While the history list is
 * open, touches outside it close it instead of reaching other views, and back exits the app.
 */
package com.ralvonia.calnora.calnora;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.NetWorkStateUtils;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class LoginActivity extends OtherBaseActivity {
    private TextView mLoginAct_btn_login;//登录按钮
    private TextView mLoginAct_tv_forgetPass;//忘记密码
    private EditText mLoginAct_et_account;//输入账号
    private EditText mLoginAct_et_password;//输入密码
    private TextView mLoginAct_tv_sign;//新用户注册
    /**
     * Preference key that initHistoryUser reads and that a row's delete button writes back to; the
     * stored value is the comma-joined output of getHistoryUserName.
     */
    public static String HISTORYLOGIN = "historyLogin";
    private LinearLayout llLoginHistory;
    private LinearLayout llLoginUserName;
    private RelativeLayout rl_arrow;
    private ImageView imgArrow;
    private boolean flag = true;
    private long exitTime = 0;
    /**
     * In-memory copy of the history list, newest first after a login. initHistoryUser rebuilds it
     * from preferences, so any change must be written back before that call or it is lost.
     */
    private List<String> historyUser = new ArrayList<>();
    private boolean autoLogin = false;
    /**
     * Stored user record loaded in initView; the quick-login request reads its id and password,
     * and the dialog is shown only when it is non-null.
     */
    private UserBean userBean;
    private LoginDialog loginDialog;
    private ImageView mLogin_iv_logo;
    private Handler handler;
    private ProgressDialog dialog;

    /**
     * Besides returning the layout id, this hides the action bar; when there is no action bar that
     * step is skipped.
     */
    @Override
    protected int getContentView() {
        //隐藏导航栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        handler = new Handler();

        mLoginAct_btn_login = (TextView) findView(R.id.loginAct_btn_login);
        mLoginAct_tv_forgetPass = (TextView) findView(R.id.loginAct_tv_forgetPass);
        mLoginAct_et_account = (EditText) findView(R.id.loginAct_et_account);
        mLoginAct_et_password = (EditText) findView(R.id.loginAct_et_password);
        mLoginAct_tv_sign = (TextView) findView(R.id.loginAct_tv_sign);
        llLoginHistory = (LinearLayout) findView(R.id.activity_login_history);
        llLoginUserName = (LinearLayout) findView(R.id.activity_login_username);
        rl_arrow = (RelativeLayout) findView(R.id.rl_arrow);
        imgArrow = (ImageView) findView(R.id.imgArrow);
        mLogin_iv_logo = (ImageView) findViewById(R.id.activity_login_iv_logo);
        mLoginAct_tv_sign.setVisibility(View.VISIBLE);
        // The dialog is always created, but it is shown only when a stored user exists, so its
        // commit callback can only run with userBean non-null.
        loginDialog = new LoginDialog();
        userBean = Utils.getRalvoniaEduUserDataBean();
        if (userBean != null) {
            loginDialog.show(getSupportFragmentManager(), LoginDialog.tag);
        }
        // The listener is read only when the dialog's login button is tapped, so attaching it
        // after show() still takes effect.
        loginDialog.setLoginDialogListener(new LoginDialog.LoginDialogListener() {
            @Override
            public void commit() {
                // Quick login sends the stored user id with a fixed prefix, the stored password
                // and app type 2. It shares loginSuccess with manual login, so the history records
                // whatever is in the account field, not this id.
                HTTPServer httpServer = new HTTPServer("login")
                        .setAuth(false)
                        .setUrl("/Api/User/quickLogin")
                        .setParts(new StringHttpPart(Constance.USERNAME, "lwt" + userBean.getUserId()),
                                new StringHttpPart(Constance.PASSWORD, userBean.getPassword()),
                                new StringHttpPart(Constance.APPTYPE, "2"))
                        .setCallback(new JSONHTTPServerCallBack() {
                            @Override
                            public void onJsonSuccess(String requestTag, String jsonCode,
                                                      String jsonMsg, JSONObject jsonResult) {
                                loginSuccess(jsonResult.toString());
                            }

                            @Override
                            public void onJsonFail(String requestTag, boolean isNetError,
                                                   String codeString, String msgString) {
                                ToastUtil.makeToast(msgString);
                                loginView(false);
                            }
                        });
                httpServer.start();
            }

            @Override
            public void cancel() {

            }
        });
        // These are the four views whose ids viewOnClick handles.
        setListener(mLoginAct_btn_login, mLoginAct_tv_forgetPass, rl_arrow, mLoginAct_tv_sign);
    }

    @Override
    protected void initData() {
        // Pre-fills the account name from the last successful login; the default empty string
        // leaves the field blank on first run. The cursor is placed at the end of the text.
        String preLoginName = (String) SPUtils.get(this, Constance.PRELOGINNAME, "");
        mLoginAct_et_account.setText(preLoginName);
        mLoginAct_et_account.setSelection(preLoginName.length());
        // The watcher is added after the pre-fill, so setting the saved name does not trigger it.
        mLoginAct_et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the account clears the password, so a password typed for one account
                // is never sent with another.
                mLoginAct_et_password.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mLoginAct_et_account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false below still lets the keyboard's default handling run after focus
                // moves.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mLoginAct_et_password.requestFocus();
                }
                return false;
            }
        });
        mLoginAct_et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password keyboard takes the same path as tapping the login button,
                // including the network and empty-field checks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mLoginAct_btn_login.performClick();
                }
                return false;
            }
        });
        // initHistoryUser may make the list visible and show the arrow; the next two lines
        // collapse the list again, so the screen opens closed while the arrow stays available.
        initHistoryUser();
        llLoginHistory.setVisibility(View.GONE);
        llLoginUserName.setBackgroundResource(R.drawable.login_et_bg);
    }

    /**
     * 初始化历史登录账号
     */
    public void initHistoryUser() {
        // Clears both the list and the inflated rows so repeated calls rebuild the dropdown rather
        // than append to it.
        historyUser.clear();
        llLoginHistory.removeAllViews();
        String loginHistory = (String) SPUtils.get(this, HISTORYLOGIN, "");
        if (!CheckDataUtils.isEmpty(loginHistory)) {
            llLoginHistory.setVisibility(View.VISIBLE);
            rl_arrow.setVisibility(View.VISIBLE);
            llLoginUserName.setBackgroundResource(R.drawable.login_history_up);
            // For example, "a,b,c" yields three entries; String.split drops trailing empty pieces,
            // so "a,b," gives two.
            String[] historyNames = loginHistory.split(",");
            for (int i = 0; i < historyNames.length; i++) {
                historyUser.add(historyNames[i]);
            }
            // The container height is fixed at 35dp per row, matching the row height set below;
            // three names give 105dp.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(historyUser.size() * 35));
            llLoginHistory.setLayoutParams(param);
            for (int i = 0; i < historyUser.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_login_history, null);
                TextView username = (TextView) view.findViewById(R.id.userName);
                RelativeLayout rl_del = (RelativeLayout) view.findViewById(R.id.rl_del);
                View line = view.findViewById(R.id.line);
                username.setText(historyUser.get(i));
                // Each row captures its own index. After a deletion the whole list is rebuilt, so
                // the captured indices stay aligned with historyUser.
                final int index = i;
                rl_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by value, so if a name appears twice, the first occurrence goes,
                        // not necessarily this row.
                        historyUser.remove(historyUser.get(index));
                        // Persists first because initHistoryUser reloads from preferences.
                        SPUtils.put(LoginActivity.this, HISTORYLOGIN, getHistoryUserName());
                        initHistoryUser();
                    }
                });
                username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a name fills the account field, which through the watcher also
                        // clears the password, then collapses the list.
                        mLoginAct_et_account.setText(historyUser.get(index));
                        mLoginAct_et_account.setSelection(historyUser.get(index).length());
                        llLoginHistory.setVisibility(View.GONE);
                        llLoginUserName.setBackgroundResource(R.drawable.login_et_bg);
                        imgArrow.setImageResource(R.drawable.icon_spread);
                    }
                });
                // The last row hides its divider line.
                if (i == historyUser.size() - 1) {
                    line.setVisibility(View.GONE);
                }
                llLoginHistory.addView(view);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(35));
                view.setLayoutParams(params);
            }
        } else {
            // With no stored history, both the list and the arrow that opens it are hidden.
            llLoginHistory.setVisibility(View.GONE);
            rl_arrow.setVisibility(View.GONE);
            llLoginUserName.setBackgroundResource(R.drawable.login_et_bg);
        }
    }

    /**
     * Joins the non-empty entries with commas in list order; for example, ["b","a"] gives "b,a".
     * Returns an empty string for an empty list.
     */
    public String getHistoryUserName() {
        String names = "";
        for (int i = 0; i < historyUser.size(); i++) {
            if (!CheckDataUtils.isEmpty(historyUser.get(i))) {
                if (i == historyUser.size() - 1) {
                    names += historyUser.get(i);
                } else {
                    names += historyUser.get(i) + ",";
                }
            }
        }
        return names;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {

        }
    }

    @Override
    protected void viewOnClick(int viewID) {
        if (viewID == R.id.loginAct_btn_login) {//点击登录按钮
            // The connectivity check comes before field validation, so an offline user sees only
            // the connection toast. Both fields are trimmed before the empty check and before
            // sending.
            if (NetWorkStateUtils.isConnected(this)) {
                String account = mLoginAct_et_account.getText().toString().trim();
                final String passWord = mLoginAct_et_password.getText().toString().trim();
                if (account.isEmpty() || passWord.isEmpty()) {
                    ToastUtil.makeToast(R.string.username_password_is_null);
                } else {
                    // Locks the buttons and shows progress before the request starts; every
                    // callback path calls loginView(false) to undo it.
                    loginView(true);
                    login(account, passWord);
                }
            } else {
                ToastUtil.makeToast(R.string.connect_failuer_toast);
            }
        } else if (viewID == R.id.loginAct_tv_forgetPass) {//点击忘记密码
            // Forgot password opens the SMS login screen and closes this one.
            startActivity(new Intent(getApplicationContext(), SMSLoginActivity.class));
            finish();
        } else if (viewID == R.id.rl_arrow) {//点击历史账号按钮
            // The arrow toggles the list. Opening it rebuilds the list from preferences, so
            // deletions or logins since the last build appear.
            if (llLoginHistory.getVisibility() == View.GONE) {
                imgArrow.setImageResource(R.drawable.icon_receive);
                initHistoryUser();
            } else {
                imgArrow.setImageResource(R.drawable.icon_spread);
                llLoginHistory.setVisibility(View.GONE);
                llLoginUserName.setBackgroundResource(R.drawable.login_et_bg);
            }
        } else if (viewID == R.id.loginAct_tv_sign) {//点击新用户注册
            // Registration reuses ChangePhoneActivity, with the signTag extra set to true; this
            // screen stays open.
            Intent intent = new Intent(this, ChangePhoneActivity.class);
            intent.putExtra("signTag", true);
            startActivity(intent);
        }
    }

    /**
     * Posts the trimmed account, the password and app type 2 without auth. A JSON success goes to
     * loginSuccess, and a failure toasts the message and unlocks the form.
     */
    private void login(String account, final String passWord) {
        HTTPServer httpServer = new HTTPServer("login")
                .setAuth(false)
                .setUrl("/api/user/login")
                .setParts(new StringHttpPart(Constance.USERNAME, account),
                        new StringHttpPart(Constance.PASSWORD, passWord),
                        new StringHttpPart(Constance.APPTYPE, "2"))
                .setCallback(new JSONHTTPServerCallBack() {
                    @Override
                    public void onJsonSuccess(String requestTag, String jsonCode,
                                              String jsonMsg, JSONObject jsonResult) {
                        loginSuccess(jsonResult.toString());

                    }

                    @Override
                    public void onJsonFail(String requestTag, boolean isNetError,
                                           String codeString, String msgString) {
                        ToastUtil.makeToast(msgString);
                        loginView(false);
                    }
                });
        httpServer.start();
    }

    /**
     * Updates the history before the response code is checked, so the account is recorded even
     * when code 110 is returned. A new name goes to the front: [a,b] plus c gives [c,a,b]. With
     * three or more, index 2 is dropped first: [a,b,c] plus d gives [d,a,b]. A name already
     * present keeps its place.
     */
    private void loginSuccess(String result) {
        if (historyUser.size() < 3) {
            if (!historyUser.contains(mLoginAct_et_account.getText().toString())) {
                historyUser.add(0, mLoginAct_et_account.getText().toString());
            }
        } else {
            if (!historyUser.contains(mLoginAct_et_account.getText().toString())) {
                historyUser.remove(2);
                historyUser.add(0, mLoginAct_et_account.getText().toString());
            }
        }
        SPUtils.put(this, Constance.HISTORYLOGIN, getHistoryUserName());
        try {
            JSONObject object = new JSONObject(result);
            // Code "110" is handled as a failure: its message is shown and the form is unlocked.
            // Any other code is treated as a successful login.
            String code = (String) object.opt(Constance.CODE);
            String msg = (String) object.opt(Constance.MSG);
            if ("110".equals(code)) {
                ToastUtil.makeToast(msg);
                loginView(false);
            } else {
                // Parses the data object into a UserBean and saves it. PRELOGINNAME is then read
                // back through Utils.getUserDataBean, so it depends on the save completing first.
                UserBean userBean = new Gson().fromJson(object.optJSONObject(Constance.DATA).toString(), UserBean.class);
                Utils.saveUserBean(userBean);
                new UserMessage().initUserMessage(userBean.getUserId(), userBean.getNickName(), userBean.getSchoolId(), CalnoRaScanActivity.class);
                SPUtils.put(this, Constance.PRELOGINNAME, Utils.getUserDataBean().getUserName());
                // Opens the scan screen, removes the progress dialog and finishes, so back from
                // the scan screen does not return here.
                Intent intent = new Intent(this, CalnoRaScanActivity.class);
                startActivity(intent);
                loginView(false);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because it is called from network callbacks as well as from clicks.
     * true disables login and forgot password and shows progress; false restores both and
     * dismisses progress.
     */
    private void loginView(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    mLoginAct_btn_login.setClickable(false);
                    mLoginAct_tv_forgetPass.setClickable(false);
                    ProgressbarUtil.showProgressDialog(LoginActivity.this, getString(R.string.logining));
                } else {
                    mLoginAct_btn_login.setClickable(true);
                    mLoginAct_tv_forgetPass.setClickable(true);
                    ProgressbarUtil.dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app through AppManager rather than just closing this screen.
        AppManager.I().AppExit(activity);
    }

    /**
     * 返回键直接退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and exits the app; every other key keeps its default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.I().AppExit(activity);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        // While the list is open, a touch outside it closes the list and is consumed, so the tap
        // does not reach the view under it. Tapping the arrow while the list is open closes it
        // this way, not through viewOnClick.
        if (llLoginHistory.getVisibility() == View.VISIBLE) {
            if (inRangeOfView(llLoginHistory, ev)) {
                handled = super.dispatchTouchEvent(ev);
            } else {
                imgArrow.setImageResource(R.drawable.icon_spread);
                llLoginHistory.setVisibility(View.GONE);
                llLoginUserName.setBackgroundResource(R.drawable.login_et_bg);
                handled = true;
            }
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Checks inclusive bounds against the view's position in the window, where the touch is
     * measured, and its size.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // For a list at window position (0,200) sized 300x105, a touch at y=250 is inside, while
        // y=150 or y=310 is outside.
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }
}
