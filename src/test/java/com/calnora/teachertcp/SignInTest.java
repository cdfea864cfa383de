/*
 * Exercises the sign-in screens through their views: it types into fields, taps buttons, and
 * checks toasts, saved preferences, the saved user and which activity opens next. Successful
 * logins reach CalnoRaScanActivity, and three tests go on to the control screen through pcGot,
 * which matches the entries of pc.received() after a mark. Toast checks poll because the result
 * may come after the tap returns. The @After hook backs out of the control and scan screens.
 */
package com.calnora.teachertcp;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.Utils;
import com.ralvonia.calnora.calnora.ChangePhoneActivity;
import com.ralvonia.calnora.calnora.LoginActivity;
import com.ralvonia.calnora.calnora.LoginDialog;
import com.ralvonia.calnora.calnora.R;
import com.ralvonia.calnora.calnora.SMSLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, quick login, SMS login, registration, against the school stand-in. */
public class SignInTest extends AppTest {
    /**
     * Set only by tests that reach these screens; leaveScanScreen skips them while they are null.
     */
    private Activity scan, control;

    @After
    public void leaveScanScreen() {
        // isFinishing is checked first, so a control screen that is already closing is not sent
        // back again.
        if (control != null && !control.isFinishing()) {
            control.onBackPressed();
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) scan.onBackPressed(); // stops the UDP client as the app does
    }

    @Test
    public void passwordLoginOpensScanScreen() {
        // History is a comma-separated list, newest first. After this login it becomes
        // teacher02,a,b: three names are kept and the oldest, c, is dropped.
        SPUtils.put(RuntimeEnvironment.getApplication(), LoginActivity.HISTORYLOGIN, "a,b,c");
        Activity login = start();
        type(login, R.id.loginAct_et_account, "teacher02");
        type(login, R.id.loginAct_et_password, "abc12345");
        tap(login, R.id.loginAct_btn_login);
        scan = next();
        assertEquals(CalnoRaScanActivity.class, scan.getClass());
        assertTrue(login.isFinishing());
        // The id is kept both in the saved bean and in the static UserMessage.userId, and both
        // must match.
        assertEquals("1002", Utils.getUserDataBean().getUserId());
        assertEquals("1002", UserMessage.userId);
        assertEquals("teacher02,a,b", sp(LoginActivity.HISTORYLOGIN));
        assertEquals("teacher02", sp(Constance.PRELOGINNAME));
        // Marks where the entries for this room tap begin.
        int from = pc.received().size();
        tapRoom((CalnoRaScanActivity) scan, "127.0.0.1");
        pcGot(from, "1002", "Mr Wang");
    }

    @Test
    public void recentAccountsPrefillDeletePick() {
        SPUtils.put(RuntimeEnvironment.getApplication(), LoginActivity.HISTORYLOGIN, "a,b,c");
        // PRELOGINNAME prefills the account field, so with b saved the field shows b.
        SPUtils.put(RuntimeEnvironment.getApplication(), Constance.PRELOGINNAME, "b");
        Activity login = start();
        TextView account = login.findViewById(R.id.loginAct_et_account);
        assertEquals("b", account.getText().toString());
        android.view.ViewGroup rows = login.findViewById(R.id.activity_login_history);
        assertEquals(View.GONE, rows.getVisibility());
        tap(login, R.id.rl_arrow);
        assertEquals(3, rows.getChildCount());
        // Deleting row 1 (b) rewrites the history to a,c and removes that row.
        rows.getChildAt(1).findViewById(R.id.rl_del).performClick();
        assertEquals("a,c", sp(LoginActivity.HISTORYLOGIN));
        assertEquals(2, rows.getChildCount());
        type(login, R.id.loginAct_et_password, "x");
        // Picking row 1, now c, fills the account, clears the typed password and hides the rows.
        rows.getChildAt(1).findViewById(R.id.userName).performClick();
        assertEquals("c", account.getText().toString());
        assertEquals("", text(login, R.id.loginAct_et_password));
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void loginRefusesEmptyWrongAndOffline() {
        Activity login = start();
        type(login, R.id.loginAct_et_account, "teacher02");
        tap(login, R.id.loginAct_btn_login);
        // An account with no password is refused with this toast.
        toast("用户名或密码不能为空");
        type(login, R.id.loginAct_et_password, "wrong1");
        tap(login, R.id.loginAct_btn_login);
        toast("密码错误");
        // After a wrong password the button can be tapped again, and nothing is added to the
        // history.
        assertTrue(login.findViewById(R.id.loginAct_btn_login).isClickable());
        assertEquals("", sp(LoginActivity.HISTORYLOGIN));
        // With a null active network the tap is refused with the offline toast; no user is saved
        // and no activity starts.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(login, R.id.loginAct_btn_login);
        toast("网络未连接，请检查网络");
        assertNull(Utils.getUserDataBean());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void quickLoginRefusedAfterPasswordChange() throws Exception {
        saveUser(1);
        // The saved user gets a different password, so the quick login from the dialog is refused.
        Utils.saveUserBean(Utils.getUserDataBean().setPassword("old-one"));
        // setup() takes the login screen through resume with the saved user, and the dialog is
        // then read through loginDialog.
        loginDialog(Robolectric.buildActivity(LoginActivity.class).setup().get()).findViewById(R.id.tvLogin).performClick();
        toast("密码已修改，请重新登录");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void smsLoginThenQuickLogin() { // SMS login, then quick login: the login screen's dialog signs in the verified user
        Activity login = start();
        // The forgot-password link leads to SMS login and finishes the login screen.
        tap(login, R.id.loginAct_tv_forgetPass);
        Activity sms = next();
        assertTrue(login.isFinishing());
        type(sms, R.id.activity_smslogin_et_phone, "13800000001");
        TextView getCode = sms.findViewById(R.id.activity_smslogin_btn_get_code);
        getCode.performClick();
        toast("验证码已发送");
        // The countdown may already have ticked once, so both 60S and 59S are accepted.
        assertTrue(getCode.getText().toString().matches("(59|60)S"));
        assertFalse(getCode.isClickable());
        View loginButton = sms.findViewById(R.id.activity_smslogin_btn_login);
        // Login stays disabled while the code field is empty.
        assertFalse(loginButton.isEnabled());
        type(sms, R.id.activity_smslogin_et_code, school.lastCode("13800000001"));
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        Activity back = next();
        assertEquals(LoginActivity.class, back.getClass());
        assertTrue(sms.isFinishing());
        // Polls until the ralvoniaImg preference is non-empty before reading the saved user.
        waitFor(() -> !"".equals(sp("ralvoniaImg")));
        UserBean user = Utils.getUserDataBean();
        assertEquals("1001", user.getUserId());
        assertFalse(user.getSignature().isEmpty());
        // The returned login screen's dialog shows the SMS-verified user's name and phone.
        View dialog = loginDialog((AppCompatActivity) back);
        assertEquals("Chen Li", ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        assertEquals("13800000001", ((TextView) dialog.findViewById(R.id.tvPhone)).getText().toString());
        int from = pc.received().size();
        dialog.findViewById(R.id.tvLogin).performClick();
        scan = next();
        assertEquals(CalnoRaScanActivity.class, scan.getClass());
        // After the quick login, the phone number becomes the prefilled name.
        assertEquals("13800000001", sp(Constance.PRELOGINNAME));
        pcGot(from, "1001", "Ms Chen");   // the PC of one's own teacher id is joined
        // Advancing the main looper by 60 s lets the countdown run out, so the button gets its
        // starting label back and can be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void smsLoginChecks() {
        Activity sms = Robolectric.buildActivity(SMSLoginActivity.class).setup().get();
        tap(sms, R.id.activity_smslogin_btn_get_code);
        toast("手机号不能为空");
        type(sms, R.id.activity_smslogin_et_phone, "138000000019");
        assertFalse(sms.findViewById(R.id.activity_smslogin_btn_login).isEnabled());
        type(sms, R.id.activity_smslogin_et_code, "0000009");
        ((EditText) sms.findViewById(R.id.activity_smslogin_et_phone)).getText().delete(11, 12); // a typo mended
        // With the 7-digit code 0000009 typed, trimming the phone from 12 to 11 digits enables
        // login.
        assertTrue(sms.findViewById(R.id.activity_smslogin_btn_login).isEnabled());
        ((EditText) sms.findViewById(R.id.activity_smslogin_et_code)).getText().delete(6, 7);
        // Trimming the code from 7 to 6 digits leaves login enabled.
        assertTrue(sms.findViewById(R.id.activity_smslogin_btn_login).isEnabled());
        // The code is wrong, so login fails with a toast and no user is saved.
        tap(sms, R.id.activity_smslogin_btn_login);
        toast("验证码错误");
        assertNull(Utils.getUserDataBean());
        tap(sms, R.id.loginAct_tv_back);
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void registerLogsInToScanScreen() {
        Activity login = start();
        tap(login, R.id.loginAct_tv_sign);
        Activity first = next();
        type(first, R.id.change_phone_edt_phone, "13912340005");
        TextView getCode = first.findViewById(R.id.change_phone_tv_getcode);
        getCode.performClick();
        // Polls for the first tick's label, after which the button is disabled.
        waitFor(() -> "59秒后重新获取".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        type(first, R.id.change_phone_edt_code, school.lastCode("13912340005"));
        View confirm = first.findViewById(R.id.change_phone_btn_confirm);
        // Confirm also needs the agreement box checked, not just phone and code.
        assertFalse(confirm.isEnabled());
        tap(first, R.id.cb_agreement_check);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Activity second = next();
        // On the second step the phone and code fields take the password and its repetition.
        type(second, R.id.change_phone_edt_phone, "secret7");
        type(second, R.id.change_phone_edt_code, "secret7");
        type(second, R.id.edtNickName, "Teacher Li");
        tap(second, R.id.change_phone_btn_confirm);
        scan = next();
        assertEquals(CalnoRaScanActivity.class, scan.getClass());
        UserBean user = Utils.getUserDataBean();
        assertEquals("13912340005", user.getPhone());
        assertEquals("Teacher Li", user.getNickName());
        // All three earlier screens are finishing once the scan screen opens.
        assertTrue(login.isFinishing() && first.isFinishing() && second.isFinishing());
        int from = pc.received().size();
        tapRoom((CalnoRaScanActivity) scan, "127.0.0.1");
        pcGot(from, user.getUserId(), "Teacher Li");
    }

    @Test
    public void registerChecks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class);
        ActivityController<ChangePhoneActivity> firstScreen = Robolectric.buildActivity(ChangePhoneActivity.class,
                intent.putExtra("signTag", true)).setup();
        Activity first = firstScreen.get();
        tap(first, R.id.change_phone_tv_getcode);
        toast("请输入手机号");
        // Seven digits get the format toast; the 11 digits typed later pass.
        type(first, R.id.change_phone_edt_phone, "1391234");
        tap(first, R.id.change_phone_tv_getcode);
        toast("请输入正确的手机号");
        type(first, R.id.change_phone_edt_phone, "13912340006");
        TextView getCode = first.findViewById(R.id.change_phone_tv_getcode);
        getCode.performClick();
        getCode.performClick(); // twice before the reply
        // Polls until the button is disabled after the double tap.
        waitFor(() -> !getCode.isEnabled());
        type(first, R.id.change_phone_edt_code, "000000");
        tap(first, R.id.cb_agreement_check);
        tap(first, R.id.change_phone_btn_confirm);
        toast("验证码错误");
        // After a wrong code, confirm is enabled again for another try.
        assertTrue(first.findViewById(R.id.change_phone_btn_confirm).isEnabled());
        // Opens the second step directly with step 1 and the first step's phone and code. The
        // intent is copied, so signTag carries over.
        Activity second = Robolectric.buildActivity(ChangePhoneActivity.class, new Intent(intent)
                .putExtra("step", 1).putExtra("phone", "13912340006").putExtra("code", "000000")).setup().get();
        type(second, R.id.change_phone_edt_phone, "12345");
        type(second, R.id.change_phone_edt_code, "12345");
        assertFalse(second.findViewById(R.id.change_phone_btn_confirm).isEnabled()); // no nickname yet
        type(second, R.id.edtNickName, "n");
        // Five characters, below the six-character minimum.
        tap(second, R.id.change_phone_btn_confirm);
        toast("密码不能少于6位");
        type(second, R.id.change_phone_edt_phone, "123456");
        // Six characters each, but they differ.
        type(second, R.id.change_phone_edt_code, "123457");
        tap(second, R.id.change_phone_btn_confirm);
        toast("两次输入的密码不一致");
        // None of these failures opened another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        firstScreen.destroy(); // the countdown stops with its screen
        idle(10); // a tick posted before the destroy
        String left = getCode.getText().toString();
        idle(1500);
        idle(10); // what the timer posted meanwhile
        // The label read after the destroy must not change over 1.5 s.
        assertEquals(left, getCode.getText().toString());
    }

    /** The control screen opens; the PC was asked for its ports with the user's id and told the user's nickname. */
    private void pcGot(int from, String id, String nickName) {
        // Takes the next started activity as the control screen, so it must be called right after
        // the scan screen opens it.
        control = next();
        waitFor(() -> lines(pc, from).contains("AssistantInfo"));
        // The port request must carry the id, and a later AssistantInfo message must carry the
        // nickname; (?s) lets .* span lines.
        assertTrue(lines(pc, from), lines(pc, from).matches("(?s)HTTP /api/Assistant/port \\{id=" + id + ", .*"
                + "TCP \\{\"Action\":\"AssistantInfo\",\"Data\":\\{\"TeacherName\":\"" + nickName + "\".*"));
    }

    /** The quick-login dialog of a login screen opened with a saved user. */
    private static View loginDialog(AppCompatActivity login) {
        // Runs 10 ms of posted work so the dialog fragment is attached before it is looked up by
        // its tag.
        idle(10);
        return ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(LoginDialog.tag)).getView();
    }

    private static Object sp(String key) {
        // The "" default makes an absent key compare equal to the empty string, which
        // loginRefusesEmptyWrongAndOffline relies on for the history.
        return SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    private static void toast(String text) {
        // Polls until the latest toast has exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
