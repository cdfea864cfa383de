/*
 * Drives screen sharing end to end under Robolectric. host() registers an AVC encoder that copies
 * its input and records each configured bit rate, binds FloatMenuService through the shadow
 * application, and sets a compatibility override. Each test connects, taps the push menu's share
 * entry, answers the consent and overlay requests through ShadowActivity, and creates the menu
 * service itself. It then pushes frames into the app's MediaCodec by reflection and matches the
 * entries of pc.received(). bitRates is cleared in host() and the singletons are nulled in
 * endSession, so no test depends on another.
 */
package com.calnora.teachertcp;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.floatview.FloatMenuManager;
import com.calnora.teachertcp.floatview.FloatMenuService;
import com.calnora.teachertcp.floatview.MenuItemView;
import com.calnora.teachertcp.localscreen.ScreenLocalRecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen to the PC over the byte channel, the floating menu (quality, close), the push menu's cancel. */
public class ScreenShareTest extends AppTest {
    /**
     * Static so the anonymous codec in host() and the tests share one list. It is synchronized
     * because the codec callback appends to it while waitFor loops read it.
     */
    static final List<Integer> bitRates = Collections.synchronizedList(new ArrayList<>());   // each capture's encoder
    Application app;
    Activity scan, control;
    /**
     * The tests call create() on this controller themselves, once the app has asked to start the
     * service.
     */
    ServiceController<FloatMenuService> menuService;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        // an AVC encoder that passes its input on; the app targets SDK 29, so a capture needs no projection callback
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 470))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        // Both buffers hold 8192 bytes, so a frame written by draw() must fit; 3000 and 2600 do.
        // process copies the input unchanged, which lets the FRAME lines be matched on the drawn
        // size.
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(8192, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Records the bit rate of each configure call, in order. For example, [3000000,
                // 1000000] means one quality switch after the first configuration.
                bitRates.add(format.getInteger(MediaFormat.KEY_BIT_RATE));
            }
        }));
        // Cleared here because the static list would otherwise still hold the previous test's
        // entries.
        bitRates.clear();
        // Disables the compatibility change with this id for the test; endSession clears the
        // override again.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // the system creates FloatMenuService when the app starts it; its binder is what binding it gives
        menuService = Robolectric.buildService(FloatMenuService.class);
        // Binding FloatMenuService hands back the binder of this controller's own instance, so the
        // app and floatMenu() work with the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatMenuService.class), menuService.get().onBind(null));
    }

    /**
     * Saves user 0, opens the first screen and then the next, and blocks until TCPClient reports a
     * connection. endSession relies on scan and control being set here.
     */
    void connect() throws Exception {
        saveUser(0);
        scan = start();
        control = next();
        waitFor(() -> TCPClient.mIsConnected);
    }

    /** Taps the control screen's push icon; returns the push menu. */
    View pushMenu() {
        // Runs 150 ms of queued work before the tap. Each call opens a new popup and returns the
        // newest one.
        idle(150);
        control.findViewById(R.id.head_rightimage).performClick();
        // Because this is the latest popup, a view returned earlier belongs to an older popup once
        // pushMenu is called again.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The user allows the screen capture: the consent screen answers with a projection token. */
    void allowCapture(ShadowActivity.IntentForResult consent) {
        // Checks that the pending request is the capture consent before answering it.
        assertEquals(12580, consent.requestCode);
        final Binder token = new Binder();
        // A dynamic proxy implements IMediaProjection with no system service behind it. asBinder
        // returns the token, boolean methods answer true, int methods return 0 and every other
        // method returns null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (o, m, a) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        // Attaching the proxy makes queryLocalInterface on the token return it directly, so
        // reading the token back yields this proxy rather than a remote stub.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle b = new Bundle();
        b.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(control).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(b));
    }

    /** The captured display draws a frame of that size into the app's encoder (no shadow renders a virtual display). */
    void draw(int size) {
        final ScreenLocalRecordManager m = ScreenLocalRecordManager.getInstance();
        // Waits until the manager's private mVirtualDisplay is set, so that mMediaCodec has been
        // configured before it is read by reflection.
        waitFor(() -> ReflectionHelpers.getField(m, "mVirtualDisplay") != null);
        MediaCodec codec = ReflectionHelpers.getField(m, "mMediaCodec");
        // The timeout is in microseconds, so this waits up to one second for an input buffer.
        int i = codec.dequeueInputBuffer(1000000);
        codec.getInputBuffer(i).put(new byte[size]);
        // Queues size zero bytes at time 0 with no flags. The copying codec turns them into an
        // output of the same size.
        codec.queueInputBuffer(i, 0, size, 0, 0);
    }

    /** The floating menu's window, or null when it is not shown. */
    ViewGroup floatMenu() {
        // The overlay is added through the service's window manager, so the shadow of that
        // service's WINDOW_SERVICE is searched.
        ShadowWindowManagerImpl wm = Shadow.extract(menuService.get().getSystemService(Context.WINDOW_SERVICE));
        // The first view with type TYPE_APPLICATION_OVERLAY is taken as the floating menu; other
        // windows are skipped.
        for (View v : wm.getViews())
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                return (ViewGroup) v;
        return null;
    }

    String lines(int from) {
        List<String> l = pc.received();
        // Joins the entries from index from to the end with newlines. For example, with from = 4
        // and 6 entries, it joins entries 4 and 5.
        return String.join("\n", l.subList(from, l.size()));
    }

    @Test
    public void screenShareWithFloatMenu() throws Exception {
        connect();
        // Marks the point after connecting, so the checks below only see what came after the share
        // tap.
        int from = pc.received().size();
        pushMenu().findViewById(R.id.ll_responder).performClick();
        idle(50);
        // Without overlay permission, the tap shows this toast and starts two activities for
        // result: the capture consent first, then the overlay settings.
        assertEquals("请开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult consent = shadowOf(control).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult overlay = shadowOf(control).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);   // allowed in the settings
        // The result is sent as OK here; overlayAllowedInSettingsStartsTheMenu takes the same path
        // with RESULT_CANCELED.
        shadowOf(control).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        allowCapture(consent);
        assertEquals(FloatMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric records a started service but does not create it, so the test creates it
        // here.
        menuService.create();
        draw(3000);
        waitFor(() -> lines(from).contains("FRAME 0 3000 0"));
        // (?s) lets . match newlines. The pattern requires the CameraShare Data 1 line to come
        // before the first frame.
        assertTrue(lines(from), lines(from).matches("(?s).*TCP \\{\"Action\":\"CameraShare\",\"Data\":1}\n.*FRAME 0 3000 0.*"));

        ViewGroup menu = floatMenu();
        // Child 0 of the window is the logo and child 1 holds the items: item 0 closes sharing and
        // item 1 toggles quality.
        menu.getChildAt(0).performClick();   // the logo opens the menu
        ViewGroup items = (ViewGroup) menu.getChildAt(1);
        MenuItemView quality = (MenuItemView) items.getChildAt(1);
        assertEquals("标清", quality.getLabelText());
        // One tap flips the label and configures the encoder again, adding 1000000 after the first
        // 3000000.
        quality.performClick();
        assertEquals("高清", quality.getLabelText());
        draw(2600);
        waitFor(() -> lines(from).contains("FRAME 1 2600 0"));
        // A third entry here would mean an extra configure call.
        assertEquals("[3000000, 1000000]", bitRates.toString());

        // Taken before the tap, so waitForLine returns exactly the first entry sent after closing.
        int close = pc.received().size();
        items.getChildAt(0).performClick();
        assertEquals("TCP {\"Action\":\"CameraShare\",\"Data\":0}", waitForLine(close));
        assertNull(floatMenu());
        assertFalse(TCPClient.isStartScreen);
        assertTrue(TCPClient.mIsConnected);   // the control screen is open: the link stays
        // Once sharing has stopped, the share entry shows its idle label again.
        assertEquals("同屏", ((TextView) pushMenu().findViewById(R.id.tv_popwindow)).getText().toString());
    }

    String waitForLine(final int from) {
        // Polls until at least from + 1 entries exist, then returns the one at index from. For
        // example, from = 7 returns the eighth entry, the first after the mark.
        waitFor(() -> pc.received().size() > from);
        return pc.received().get(from);
    }

    /** Overlay allowed: the menu comes at once; no camera while sharing; the logo folds the menu; quality twice is
     *  back to 标清 at 3000k; the push menu's cancel stops sharing. */
    @Test
    public void floatMenuRulesAndCancel() throws Exception {
        // With the overlay already granted, the share tap starts the menu service at once and
        // requests only the capture consent.
        ShadowSettings.setCanDrawOverlays(true);
        connect();
        pushMenu().findViewById(R.id.ll_responder).performClick();
        assertEquals(FloatMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        menuService.create();
        idle(50);
        ShadowActivity.IntentForResult consent = shadowOf(control).getNextStartedActivityForResult();
        // The consent is the only activity started; the next line proves that no settings intent
        // followed.
        assertEquals(consent.intent, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());   // no overlay settings
        allowCapture(consent);
        // One configuration shows that the capture has begun.
        waitFor(() -> bitRates.size() == 1);
        assertEquals(1, shadowOf(app).getAllStartedServices().size());   // the bound menu service is shown again

        ViewGroup menu = floatMenu();
        View items = menu.getChildAt(1);
        // The item row starts hidden, and each logo tap flips it.
        assertEquals(View.GONE, items.getVisibility());
        menu.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, items.getVisibility());
        menu.getChildAt(0).performClick();
        assertEquals(View.GONE, items.getVisibility());
        MenuItemView quality = (MenuItemView) ((ViewGroup) items).getChildAt(1);
        quality.performClick();
        // Each quality tap adds one configuration, so two taps give 3000000, 1000000, 3000000.
        waitFor(() -> bitRates.size() == 2);
        quality.performClick();
        waitFor(() -> bitRates.size() == 3);
        assertEquals("标清", quality.getLabelText());
        assertEquals("[3000000, 1000000, 3000000]", bitRates.toString());

        View push = pushMenu();
        assertEquals("取消同屏", ((TextView) push.findViewById(R.id.tv_popwindow)).getText().toString());
        // While sharing, the camera entry is refused with a toast and no runtime permission is
        // requested.
        push.findViewById(R.id.ll_camera).performClick();
        assertEquals("请先取消同屏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(control).getLastRequestedPermission());
        int cancel = pc.received().size();
        push.findViewById(R.id.ll_responder).performClick();
        assertEquals("TCP {\"Action\":\"CameraShare\",\"Data\":0}", waitForLine(cancel));
        assertNull(floatMenu());
        assertFalse(TCPClient.isStartScreen);
        // The manager's private mIsRun flag must be false after the cancel, not just the UI state.
        assertFalse(ReflectionHelpers.<Boolean>getField(ScreenLocalRecordManager.getInstance(), "mIsRun"));
    }

    @After
    public void endSession() {
        if (control != null) {
            // A share still running is stopped through the push menu first, while the control
            // screen is still open.
            if (TCPClient.isStartScreen) pushMenu().findViewById(R.id.ll_responder).performClick();
            control.onBackPressed();
            // Waits for finishing, so the scan screen is backed out only after the control screen
            // has closed.
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) scan.onBackPressed();
        // the process ends: its singletons go
        ReflectionHelpers.setStaticField(FloatMenuManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenLocalRecordManager.class, "instance", null);
        // Restores the static quality that the quality taps change, so each test starts at
        // IMAGEQUALITY_HIGH.
        ScreenLocalRecordManager.imageQuality = ScreenLocalRecordManager.IMAGEQUALITY_HIGH;
        Compatibility.clearOverrides();
    }

    /** An encoder that cannot take the screen: the user is told, sharing ends as if stopped, and can start again. */
    @Test
    public void encoderRefusesScreen() throws Exception {
        // Registered under the same name, this encoder takes the place of the one from host(). Its
        // configure throws, and it records no bit rate.
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(8192, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalArgumentException("size not supported");
            }
        }));
        ShadowSettings.setCanDrawOverlays(true);
        connect();
        int from = pc.received().size();
        pushMenu().findViewById(R.id.ll_responder).performClick();
        menuService.create();
        idle(50);
        allowCapture(shadowOf(control).getNextStartedActivityForResult());
        // The failed configure makes the app send the stop message itself, as if the user had
        // stopped sharing.
        waitFor(() -> lines(from).contains("TCP {\"Action\":\"CameraShare\",\"Data\":0}"));
        assertEquals("当前系统版本不支持同屏", ShadowToast.getTextOfLatestToast());
        assertNull(floatMenu());
        assertFalse(TCPClient.isStartScreen);

        // A plain copying encoder under the same name lets the second attempt succeed. This lambda
        // form records no bit rates.
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        int again = pc.received().size();
        pushMenu().findViewById(R.id.ll_responder).performClick();
        idle(50);
        allowCapture(shadowOf(control).getNextStartedActivityForResult());
        draw(3000);
        // \\d+ accepts any frame counter value.
        waitFor(() -> lines(again).matches("(?s).*FRAME \\d+ 3000 .*"));
    }

    /** The overlay allowed in the settings (which give no result), the capture refused: the menu comes as when
     *  the overlay was allowed before. */
    @Test
    public void overlayAllowedInSettingsStartsTheMenu() throws Exception {
        connect();
        pushMenu().findViewById(R.id.ll_responder).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(control).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult overlay = shadowOf(control).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(control).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // Both results come back canceled, overlay first. Because canDrawOverlays is already true,
        // the menu service is still started.
        shadowOf(control).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FloatMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        menuService.create();
        assertTrue(floatMenu() != null);
    }
}
