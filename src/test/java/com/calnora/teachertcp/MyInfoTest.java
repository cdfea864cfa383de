/*
 * Drives the My info screens through Robolectric: each test saves a user, reaches a screen either
 * from the scan screen's person icon or by building it directly, then taps, types and waits for
 * toasts or for the saved user bean to change. Several steps overwrite or clear a cached field of
 * the bean before a pull-to-refresh, so the later wait can only pass if the screen reloads that
 * field from the server. The helpers hide the gestures: myInfo keeps the scan screen for the
 * @After to close, sheet opens the change-password dialog and picks an item, pull fakes a full
 * swipe and finishes the spinner by reflection, and getCode waits for the code button's countdown.
 */
package com.calnora.teachertcp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.Utils;
import com.ralvonia.calnora.calnora.ChangeNameActivity;
import com.ralvonia.calnora.calnora.ChangePasswordByCode;
import com.ralvonia.calnora.calnora.LoginActivity;
import com.ralvonia.calnora.calnora.ModifyPasswordActivity;
import com.ralvonia.calnora.calnora.MyInfoActivity;
import com.ralvonia.calnora.calnora.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info: profile, real name, phone, password, avatar, log out, against the school stand-in. */
public class MyInfoTest extends AppTest {
    private Activity scan;

    @After
    public void leaveScanScreen() {
        if (scan != null) scan.onBackPressed(); // stops the UDP client as the app does
    }

    @Test
    public void myInfoFromScanScreen() throws Exception {
        saveUser(1);
        // A placeholder real name in the cache means the wait below passes only once the screen
        // shows the server's value.
        Utils.saveUserBean(Utils.getUserDataBean().setRealName("stale"));
        // A saved login history that must come through the logout unchanged, as the last assertion
        // checks.
        SPUtils.put(RuntimeEnvironment.getApplication(), Constance.HISTORYLOGIN, "teacher02,a");
        Activity info = myInfo();
        waitFor(() -> "Wang Hao".equals(text(info, R.id.activity_my_info_tv_realName)));
        assertEquals("teacher02", text(info, R.id.activity_my_info_tv_username));
        assertEquals("男", text(info, R.id.activity_my_info_tv_sex));
        // The real-name row opens the editor; saving there shows the success toast and finishes
        // that screen.
        tap(info, R.id.rl_realname);
        Activity name = next();
        type(name, R.id.activity_modify_info_et_input, "王浩");
        tap(name, R.id.head_righttext);
        toast("修改成功");
        assertTrue(name.isFinishing());
        // The cache is made stale again, so only the pull below can bring the edited name back
        // onto the screen.
        Utils.saveUserBean(Utils.getUserDataBean().setRealName("stale"));
        pull(info);
        waitFor(() -> "王浩".equals(text(info, R.id.activity_my_info_tv_realName)));
        // A 4x4 black PNG in the public Pictures folder is the image the avatar tap is expected to
        // upload.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        pic.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", pic);
        tap(info, R.id.llImage);
        // The portrait URL is empty until the upload ends; the bytes fetched from it must equal
        // the file's bytes exactly.
        waitFor(() -> !Utils.getUserDataBean().getPortrait().isEmpty());
        try (java.io.InputStream in = new URL(Utils.getUserDataBean().getPortrait()).openStream()) {
            assertArrayEquals(Files.readAllBytes(pic.toPath()), in.readAllBytes());
        }
        // Logging out finishes My info, clears the saved user bean and opens login with the
        // account field filled in.
        tap(info, R.id.btn_exit);
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(info.isFinishing());
        assertNull(Utils.getUserDataBean());
        assertEquals("teacher02", text(login, R.id.loginAct_et_account));
        assertEquals("teacher02,a", SPUtils.get(login, Constance.HISTORYLOGIN, ""));
    }

    @Test
    public void emptyAndMismatchRefused() throws Exception {
        saveUser(1);
        // Built straight from its class, skipping the scan screen, so scan stays null.
        Activity name = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        tap(name, R.id.head_righttext);
        toast("请输入真实姓名");
        Activity pw = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        int[] fields = {R.id.activity_modify_password_et_old, R.id.activity_modify_password_et_new,
                R.id.activity_modify_password_et_confirm};
        String[] toasts = {"请输入原密码", "请输入新密码", "请再次输入新密码"};
        // Each pass taps confirm with the fields filled so far, expects the toast for the first
        // empty one, then fills it; the values end in their index (abc12340, abc12341, abc12342),
        // so after the loop the new and confirm fields differ and the next tap gets the mismatch
        // toast.
        for (int i = 0; i < 3; i++) {
            tap(pw, R.id.activity_modify_password_btn_confirm);
            toast(toasts[i]);
            type(pw, fields[i], "abc1234" + i);
        }
        tap(pw, R.id.activity_modify_password_btn_confirm);
        toast("两次输入的新密码不一致");
        Activity code = Robolectric.buildActivity(ChangePasswordByCode.class).setup().get();
        tap(code, R.id.change_password_tv_getcode);
        toast("请输入手机号");
        // Seven digits are refused as a phone number, with a different toast from the empty field.
        type(code, R.id.change_password_edt_phone, "1380000");
        tap(code, R.id.change_password_tv_getcode);
        toast("请输入正确的手机号");
        type(code, R.id.change_password_edt_code, "1");
        type(code, R.id.change_password_edt_password, "p");
        // Code and password filled while the phone is refused still leave confirm disabled.
        assertFalse(code.findViewById(R.id.change_password_edt_btn_confirm).isEnabled());
        // None of the refused forms closed its screen.
        assertFalse(name.isFinishing() || pw.isFinishing());
    }

    @Test
    public void phoneBoundThenChanged() throws Exception {
        saveUser(1);
        Activity info = myInfo();
        // With no phone bound, the row opens the bind screen, recognised by its header.
        tap(info, R.id.activity_my_info_rl_guide_phone);
        Activity bind = next();
        assertEquals("绑定手机", text(bind, R.id.head_centertext));
        type(bind, R.id.change_phone_edt_phone, "13912341201");
        getCode(bind, R.id.change_phone_tv_getcode);
        // A wrong code is refused first; then the last code the server sent to that number is
        // typed in.
        type(bind, R.id.change_phone_edt_code, "000000");
        tap(bind, R.id.change_phone_btn_confirm);
        toast("验证码错误");
        type(bind, R.id.change_phone_edt_code, school.lastCode("13912341201"));
        tap(bind, R.id.change_phone_btn_confirm);
        waitFor(bind::isFinishing);
        assertEquals("13912341201", Utils.getUserDataBean().getPhone());
        // The cached phone is cleared, so only the reload can restore it.
        Utils.saveUserBean(Utils.getUserDataBean().setPhone(""));
        pull(info);   // the school's server holds the first bind too
        waitFor(() -> "13912341201".equals(Utils.getUserDataBean().getPhone()));
        assertEquals("13912341201", text(info, R.id.activity_my_info_tv_phone));
        // With a phone bound, the same row opens a screen filled with the old number, which must
        // be verified by code before a second screen takes the new number.
        tap(info, R.id.activity_my_info_rl_guide_phone);
        Activity old = next();
        assertEquals("13912341201", text(old, R.id.change_phone_edt_phone));
        getCode(old, R.id.change_phone_tv_getcode);
        type(old, R.id.change_phone_edt_code, school.lastCode("13912341201"));
        tap(old, R.id.change_phone_btn_confirm);
        Activity fresh = next();
        type(fresh, R.id.change_phone_edt_phone, "13912341202");
        getCode(fresh, R.id.change_phone_tv_getcode);
        type(fresh, R.id.change_phone_edt_code, school.lastCode("13912341202"));
        tap(fresh, R.id.change_phone_btn_confirm);
        toast("手机号修改成功");
        // Success closes both phone screens at once.
        assertTrue(fresh.isFinishing() && old.isFinishing());
        Utils.saveUserBean(Utils.getUserDataBean().setPhone(""));
        pull(info);
        waitFor(() -> "13912341202".equals(text(info, R.id.activity_my_info_tv_phone)));
    }

    @Test
    public void passwordByCodeThenByOld() throws Exception {
        saveUser(0); // 1001: its phone is on the school's server
        // Built directly, so scan stays null.
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Item 2 of the sheet opens the reset by SMS code.
        Activity code = sheet(info, 2);
        assertEquals(ChangePasswordByCode.class, code.getClass());
        type(code, R.id.change_password_edt_phone, "13800000001");
        getCode(code, R.id.change_password_tv_getcode);
        type(code, R.id.change_password_edt_code, school.lastCode("13800000001"));
        type(code, R.id.change_password_edt_password, "newpass9");
        tap(code, R.id.change_password_edt_btn_confirm);
        toast("密码已重置");
        assertTrue(code.isFinishing());
        // Item 1 opens the change that needs the old password.
        Activity pw = sheet(info, 1);
        assertEquals(ModifyPasswordActivity.class, pw.getClass());
        // The old password is refused because the reset replaced it; the reset's password is then
        // accepted.
        type(pw, R.id.activity_modify_password_et_old, "123456");
        type(pw, R.id.activity_modify_password_et_new, "123456");
        type(pw, R.id.activity_modify_password_et_confirm, "123456");
        tap(pw, R.id.activity_modify_password_btn_confirm);
        toast("原密码错误"); // the SMS code reset it
        type(pw, R.id.activity_modify_password_et_old, "newpass9");
        tap(pw, R.id.activity_modify_password_btn_confirm);
        toast("密码修改成功");
        assertTrue(pw.isFinishing());
    }

    /** The scan screen of the saved user, then its person icon. */
    private Activity myInfo() {
        scan = start();
        tap(scan, R.id.head_leftimage);
        Activity info = next();
        assertEquals(MyInfoActivity.class, info.getClass());
        return info;
    }

    /** Change password, then the sheet's item which (1-based). */
    private static Activity sheet(Activity info, int which) {
        // Items sit at every other child of the sheet's content, so item 1 is child 0 and item 2
        // is child 2; the click must also close the dialog before the next screen is taken.
        tap(info, R.id.activity_my_info_rl_changeword);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ViewGroup) d.findViewById(R.id.lLayout_content)).getChildAt(2 * which - 2).performClick();
        assertFalse(d.isShowing());
        return next();
    }

    /** A finger pulls the profile down. */
    private static void pull(Activity a) throws Exception {
        SwipeRefreshLayout s = a.findViewById(R.id.swrp_my_info);
        // Down 20 px inside the layout, ten moves of 60 px at 10 ms apart, then up 600 px lower, a
        // drag long enough that the layout must report it is refreshing.
        long t = SystemClock.uptimeMillis();
        int[] xy = new int[2];
        s.getLocationInWindow(xy);
        float x = xy[0] + 50, y = xy[1] + 20;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
        assertTrue(s.isRefreshing());
        idle(500); // the spinner's animation; its end reaches the view from a drawing pass, which this host has not
        // onAnimationEnd is protected on View, hence the reflection and setAccessible; calling it
        // on the ImageView children lets the layout act on the spinner's finished animation.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < s.getChildCount(); i++)
            if (s.getChildAt(i) instanceof ImageView) end.invoke(s.getChildAt(i)); // the spinner
    }

    /** Asks for an SMS code and waits for the countdown. */
    private static void getCode(Activity a, int id) {
        // The button turns disabled once its countdown starts, which marks that the code was
        // requested.
        View v = a.findViewById(id);
        v.performClick();
        waitFor(() -> !v.isEnabled());
    }

    /**
     * Waits until the latest toast's text matches, since the results come after the tap returns.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
