/*
 * Tests the scan button end to end without a camera: after the button starts ZbarActivity, scan
 * builds that activity from the started intent, calls the preview surface's callbacks by hand,
 * hands the camera a synthetic NV21 frame with the QR code drawn into its luma plane, and passes
 * the scanner's result back to the scan screen. The tests then check what each kind of code leads
 * to: class choice, a connected control screen, a toast, or a browser intent. leave runs after
 * each test and closes an open control screen before the scan screen, then undoes the setup done
 * before it.
 */
package com.calnora.teachertcp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnora.R;
import com.calnora.teachertcp.activity.CalnoRaControlActivity;
import com.calnora.teachertcp.activity.ClassSelectActivity;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.RefreshLoadListView;
import com.calnora.teachertcp.zbar.ZbarActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan button, the scanner reading a QR code from a camera preview frame, and what each kind of code does. */
public class QrCodeTest extends AppTest {
    /**
     * Set by each test and backed out of in leave.
     */
    Activity scan;

    /** The PC out of broadcast reach, so its QR code is how the phone finds it (user 0 would auto-connect). */
    @Before
    public void quietPc() {
        pc.silent = true;
    }

    @After
    public void leave() {
        leave(scan);
    }

    /** Ends a session on the control screen as the user does (back), leaves the scan screen, resets the PC. */
    static void leave(Activity scanScreen) {
        // An open control screen is backed out of and awaited first, so its session ends before
        // the scan screen goes.
        final Activity top = AppManager.I().currentActivity();
        if (top instanceof CalnoRaControlActivity && !top.isFinishing()) {
            top.onBackPressed();
            waitFor(() -> top.isFinishing());
        }
        if (scanScreen != null) scanScreen.onBackPressed();
        pc.login(false);
        pc.silent = false;
    }

    /** The PC's base address as its QR code holds it. */
    static String pcUrl() {
        // Loopback address with the port httpPort() reports.
        return "http://127.0.0.1:" + pc.httpPort() + "/";
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * True when any row of the list's ListView contains the name.
     */
    static boolean listed(Activity screen, int list, String name) {
        return shadowOf(((RefreshLoadListView) screen.findViewById(list)).getListView()).findIndexOfItemContainingText(name) >= 0;
    }

    /** Taps scan (camera allowed); the host's preview surface appears and the camera hands the scanner a frame that
     * holds text as a QR code (null: none, the user backs out); the scanner's result goes back to the scan screen. */
    static void scan(Activity scanScreen, String text) throws Exception {
        // Granting the camera first makes the click start the scanner instead of asking for
        // permission, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanScreen.findViewById(R.id.btn_classLoginA_scan).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ZbarActivity> zbar = Robolectric.buildActivity(ZbarActivity.class, started).setup();
        // The scanner's private camera, read by reflection to check the preview and feed it a
        // frame.
        Camera camera = ReflectionHelpers.getField(zbar.get(), "mCamera");
        SurfaceView preview = zbar.get().findViewById(R.id.sv_zbar_preview);
        // The host creates no real surface, so each registered callback is told by hand that one
        // exists, which lets the preview start.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes then half as many chroma bytes; for 640x480 that is
        // 307200 + 153600 = 460800. The fill of 128 leaves the chroma neutral.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // The code is a square of side height drawn into the leftmost columns: dark modules get
        // luma 0, every other pixel 255; for null the encoded placeholder is ignored, so the frame
        // is all white.
        BitMatrix code = new QRCodeWriter().encode(text == null ? "-" : text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = text != null && x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
        shadowOf(camera).invokePreviewCallback(nv21);
        // The scanner finishes itself only when it decodes something.
        assertEquals(text != null, zbar.get().isFinishing());
        if (text == null) zbar.get().onBackPressed();
        zbar.pause();
        // The scanner's result code and intent are delivered to the scan screen as the reply to
        // the intent it started.
        shadowOf(scanScreen).receiveResult(started, shadowOf(zbar.get()).getResultCode(), shadowOf(zbar.get()).getResultIntent());
        zbar.stop().destroy();
    }

    @Test
    public void teacherCodeLogsInToThePcAndOpensClassChoice() throws Exception {
        saveUser(0);
        scan = start();
        // The login sent on this code carries the part after @ as its qrcode value, as the final
        // assertion checks.
        scan(scan, "#$" + pcUrl() + "@2046");
        final Activity classes = next();
        assertEquals(ClassSelectActivity.class, classes.getClass());
        waitFor(() -> listed(classes, R.id.rl_selectclass, "Grade 3 Class 2"));
        assertTrue(pc.received().toString().contains("HTTP /api/User/Login {qrcode=2046, userName=13800000001, pwd=123456,"));
    }

    @Test
    public void bindCodeAndRefusedCodes() throws Exception {
        saveUser(1);
        scan = start();
        // A bind code with text after @ is accepted, one of only digits is refused.
        scan(scan, "#@lesson42");
        toast(scan.getString(R.string.code_success));
        scan(scan, "#@42");
        toast("无效的二维码");
        scan(scan, "#$" + pcUrl() + "@2046"); // the school refuses "#$2046", the PC refuses teacher02
        toast(scan.getString(R.string.verify_fail));
        assertTrue(pc.received().get(pc.received().size() - 1).contains("userName=teacher02, pwd=abc12345"));
        // No screen was opened by any of these codes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void roomCodeConnects() throws Exception {
        saveUser(1);
        scan = start();
        // With no @ part the code opens the control screen straight away.
        scan(scan, "#$" + pcUrl());
        assertEquals(CalnoRaControlActivity.class, next().getClass());
        waitFor(() -> pc.received().contains("CONNECT 127.0.0.1"));
    }

    @Test
    public void cameraRefusedEmptyFrameAndLink() throws Exception {
        saveUser(1);
        scan = start();
        scan.findViewById(R.id.btn_classLoginA_scan).performClick();
        // Without the grant, the click asks for the camera with request code 103.
        assertEquals(103, shadowOf(scan).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
        // A denial only shows a toast; nothing is started.
        scan.onRequestPermissionsResult(103, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        scan(scan, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A plain link gets the not-supported toast and is opened as an ACTION_VIEW intent for the
        // same URI.
        scan(scan, "https://example.org/lesson/7");
        toast(scan.getString(R.string.not_support_verify));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/lesson/7"), view.getData());
    }
}
