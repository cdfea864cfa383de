package com.calnora.teachertcp;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calnora.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control screen's first tab turns touches, buttons and typing into mouse and key orders for the PC. */
public class MouseKeyboardTest extends AppTest {
    /** A second finger goes down. */
    private static final int SECOND = ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private Activity scan, control;
    private int seen;
    private long downTime;

    @Test
    public void padButtonsKeysAndTypingReachThePc() throws Exception {
        openControl();
        int pad = R.id.rl_touchview;
        touch(pad, ACTION_DOWN, 50, 50); // drag: the finger's travel goes by UDP
        touch(pad, ACTION_MOVE, 80, 70);
        Thread.sleep(250);
        touch(pad, ACTION_UP, 80, 70);
        expect("UDP MouseMove {\"TranslateX\":30.0,\"TranslateY\":20.0}");
        touch(pad, ACTION_DOWN, 50, 50); // tap
        touch(pad, ACTION_UP, 50, 50);
        expect("TCP MouseLeftClick 0", "TCP MouseLeftClick 1");
        touch(R.id.btMouceLeft, ACTION_DOWN, 5, 5);
        touch(R.id.btMouceLeft, ACTION_UP, 5, 5);
        touch(R.id.btMouceRight, ACTION_DOWN, 5, 5);
        touch(R.id.btMouceRight, ACTION_UP, 5, 5);
        expect("TCP MouseLeftClick 0", "TCP MouseLeftClick 1", "TCP MouseRightClick 0", "TCP MouseRightClick 1");
        touch(pad, ACTION_DOWN, 50, 50); // two fingers dragged 20 down: the wheel
        touch(pad, SECOND, 50, 50, 100, 50);
        touch(pad, ACTION_MOVE, 50, 70, 100, 70);
        Thread.sleep(250);
        touch(pad, ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 70, 100, 70);
        touch(pad, ACTION_UP, 50, 70);
        expect("TCP MouseWheel 20");
        touch(R.id.btKeyBoradleft, ACTION_DOWN, 5, 5); // held: sent at once, then every 100 ms until released
        waitFor(() -> orders().size() >= 2);
        touch(R.id.btKeyBoradleft, ACTION_UP, 5, 5);
        idle(300);
        List<String> held = orders();
        expect(held.toArray(new String[0]));
        assertEquals(Collections.nCopies(held.size(), "TCP Keyboard 37"), held);
        control.findViewById(R.id.imageview).performClick();
        EditText text = control.findViewById(R.id.edittext);
        text.setText("abc");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        expect("TCP KeySend \"abc\"", "TCP Keyboard 8");
        ((ViewGroup) ((ViewGroup) control.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1).performClick();
        expect("TCP MouseShare 0");
    }

    @Test
    public void padClicksOnlyOnShortPressesAndMovesOnlyInside() throws Exception {
        openControl();
        int pad = R.id.rl_touchview;
        touch(pad, ACTION_DOWN, 50, 50); // held 250 ms: no click
        Thread.sleep(250);
        touch(pad, ACTION_UP, 50, 50);
        expect();
        for (int i = 0; i < 2; i++) { // a quick second tap adds two clicks to its own
            touch(pad, ACTION_DOWN, 50, 50);
            touch(pad, ACTION_UP, 50, 50);
        }
        String[] clicks = new String[8];
        for (int i = 0; i < 8; i++) clicks[i] = "TCP MouseLeftClick " + i % 2;
        expect(clicks);
        Thread.sleep(250);
        int right = control.findViewById(pad).getWidth();
        touch(pad, ACTION_DOWN, right - 70, 50); // the indicator (20 px) would leave the pad: no move
        touch(pad, ACTION_MOVE, right - 15, 60);
        Thread.sleep(250);
        touch(pad, ACTION_UP, right - 15, 60);
        int bottom = control.findViewById(pad).getHeight();
        touch(pad, ACTION_DOWN, 50, bottom - 60); // a wheel finger leaves the pad: no wheel
        touch(pad, SECOND, 50, bottom - 60, 100, bottom - 60);
        touch(pad, ACTION_MOVE, 50, bottom - 20, 100, bottom + 10);
        Thread.sleep(250);
        touch(pad, ACTION_UP, 50, bottom - 20);
        expect();
    }

    @Test
    public void typingPanelSendsAddedTextAndClosesOnThePad() throws Exception {
        openControl();
        InputMethodManager keyboard = (InputMethodManager) control.getSystemService(Context.INPUT_METHOD_SERVICE);
        control.findViewById(R.id.imageview).performClick();
        assertEquals(View.VISIBLE, control.findViewById(R.id.keyborad).getVisibility());
        assertEquals(View.GONE, control.findViewById(R.id.control).getVisibility());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        EditText text = control.findViewById(R.id.edittext);
        text.setText("ab");
        text.setText("abcd"); // only what was added
        text.setText("ab"); // shorter: nothing
        text.setText("abab"); // added text that repeats the old
        expect("TCP KeySend \"ab\"", "TCP KeySend \"cd\"", "TCP KeySend \"ab\"");
        touch(R.id.rl_touchview, ACTION_DOWN, 50, 50);
        Thread.sleep(250);
        touch(R.id.rl_touchview, ACTION_UP, 50, 50);
        expect();
        assertEquals(View.GONE, control.findViewById(R.id.keyborad).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.control).getVisibility());
        assertEquals("", text.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** A cancelled touch releases the mouse button and the held arrow; a second arrow's press stops the first's. */
    @Test
    public void cancelledOrOverlappingPressesRelease() throws Exception {
        openControl();
        touch(R.id.btMouceRight, ACTION_DOWN, 5, 5);
        touch(R.id.btMouceRight, ACTION_CANCEL, 5, 5);
        expect("TCP MouseRightClick 0", "TCP MouseRightClick 1");
        touch(R.id.btKeyBoradUp, ACTION_DOWN, 5, 5);
        waitFor(() -> orders().size() >= 2);
        touch(R.id.btKeyBoradUp, ACTION_CANCEL, 5, 5);
        idle(300);
        expect(orders().toArray(new String[0]));
        int[] up = new int[2], down = new int[2];
        control.findViewById(R.id.btKeyBoradUp).getLocationInWindow(up);
        control.findViewById(R.id.btKeyBoradDown).getLocationInWindow(down);
        float x = down[0] - up[0] + 5, y = down[1] - up[1] + 5;
        touch(R.id.btKeyBoradUp, ACTION_DOWN, 5, 5);
        touch(R.id.btKeyBoradUp, SECOND, 5, 5, x, y);
        waitFor(() -> orders().contains("TCP Keyboard 40"));
        touch(R.id.btKeyBoradUp, ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 5, 5, x, y);
        touch(R.id.btKeyBoradUp, ACTION_UP, 5, 5);
        idle(300);
        expect(orders().toArray(new String[0]));
    }

    /** The session ends as the app ends it: back on the control screen (disconnect), then back on the scan screen. */
    @After
    public void endSession() {
        if (control != null) {
            control.onBackPressed();
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) {
            scan.onBackPressed();
        }
    }

    /** From the app's start to the control screen, whose first tab tells the PC MouseShare 1. */
    private void openControl() throws Exception {
        saveUser(0);
        int from = pc.received().size();
        scan = start();
        control = next();
        waitFor(() -> pc.received().subList(from, pc.received().size()).contains("TCP {\"Action\":\"MouseShare\",\"Data\":1}"));
        seen = pc.received().lastIndexOf("TCP {\"Action\":\"MouseShare\",\"Data\":1}") + 1;
    }

    /** A touch on a view of the control screen, through the screen; xy: the pointers' places in that view. */
    private void touch(int id, int action, float... xy) {
        int[] at = new int[2];
        control.findViewById(id).getLocationInWindow(at);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        if (action == ACTION_DOWN) downTime = now;
        control.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle(10); // a frame: the pad's indicator is laid out
    }

    /** The mouse and key orders the PC got since the last expect, as "TCP|UDP Action Data". */
    private List<String> orders() {
        List<String> all = pc.received(), out = new ArrayList<>();
        for (String line : all.subList(seen, all.size())) {
            if (line.matches("(TCP|UDP) \\{\"Action\":\"(Mouse|Key).*")) {
                JsonObject o = JsonParser.parseString(line.substring(4)).getAsJsonObject();
                out.add(line.substring(0, 4) + o.get("Action").getAsString() + " " + o.get("Data"));
            }
        }
        return out;
    }

    /** The PC got just these orders (and nothing more within 300 ms). */
    private void expect(String... want) {
        List<String> list = Arrays.asList(want);
        for (long end = System.currentTimeMillis() + 3000; !orders().equals(list) && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        idle(300);
        assertEquals(list, orders());
        seen = pc.received().size();
    }
}
