package com.calnora.teachertcp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calnora.R;
import com.calnora.teachertcp.base.RefreshLoadListView;
import com.calnora.teachertcp.utils.FileUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The control screen's second tab lists the PC's presentations and drives the one opened. */
public class SlideShowTest extends AppTest {
    private Activity scan, control;
    private ListView list;
    private int seen;
    private long downTime;

    @Test
    public void openSwipeTapPickAndClose() throws Exception {
        openList();
        assertEquals("Plants and seeds.pptx", ((TextView) list.getChildAt(1).findViewById(R.id.tvPptName)).getText());
        open(0);
        expect("PptStart \"D:\\\\Lessons\\\\Fractions.pptx\"", "PptSelect 1"); // the PC starts the show on page 1
        shown(1, 5);
        swipe(-200);
        expect("PptClick 1", "PptSelect 2");
        shown(2, 5);
        swipe(200);
        expect("PptClick 0", "PptSelect 1");
        shown(1, 5);
        View slide = control.findViewById(R.id.is_pptcontrol);
        touch(slide, ACTION_DOWN, slide.getWidth() / 4, slide.getHeight() / 2, 0);
        touch(slide, ACTION_UP, slide.getWidth() / 4, slide.getHeight() / 2, 50);
        waitFor(() -> !orders().isEmpty());
        JsonObject click = JsonParser.parseString(orders().get(0).substring(14)).getAsJsonObject();
        assertEquals("PptMouseClick", orders().get(0).substring(0, 13));
        assertEquals(1, click.get("SlideNumber").getAsInt());
        assertEquals(0.25, click.get("TranslateX").getAsDouble(), 0.01);
        assertEquals(0.5, click.get("TranslateY").getAsDouble(), 0.01);
        expect(orders().get(0));
        Gallery strip = control.findViewById(R.id.gallery_pptcontrol);
        strip.performItemClick(null, 3, 3); // thumbnail 4
        expect("PptSelect 4");
        shown(4, 5);
        strip.performItemClick(null, 2, 2); // two quick taps: each slide is kept under its own index
        strip.performItemClick(null, 4, 4);
        expect("PptSelect 3", "PptSelect 5");
        shown(5, 5);
        final File third = new File(FileUtils.getCachePath(), "image/2");
        waitFor(() -> {
            Bitmap b = BitmapFactory.decodeFile(third.getPath());
            return b != null && Color.red(b.getPixel(76, 330)) < 128 && Color.red(b.getPixel(100, 330)) > 128;
        });
        control.findViewById(R.id.fab_pptcontrol).performClick();
        expect("PptEnd 1"); // the id the PC gave the show
        waitFor(() -> control.findViewById(R.id.fragment_detail).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, control.findViewById(R.id.rlv_ppt_list).getVisibility());
    }

    @Test
    public void pagesStayWithinTheShowThePcPagesAndEndsItAndAPullReloads() throws Exception {
        openList();
        open(1);
        expect("PptStart \"D:\\\\Lessons\\\\Plants and seeds.pptx\"", "PptSelect 1");
        shown(1, 3);
        swipe(200); // no page before the first
        expect();
        pc.send("{\"Action\":\"PptSelect\",\"Data\":3}"); // the teacher pages on the PC
        expect("PptSelect 3");
        shown(3, 3);
        swipe(-200); // none after the last
        expect();
        // the PC lists the show again under a new md5 whose slides it cannot serve: failed loads retry, not at once
        pc.send("{\"Action\":\"PptReturn\",\"Data\":{\"Suceess\":true,\"ID\":2,\"Ppts\":[{\"FullName\":"
                + "\"D:\\\\Lessons\\\\Plants and seeds.pptx\",\"SlideCount\":3,\"Md5\":\"new\"}]}}");
        pc.send("{\"Action\":\"PptSelect\",\"Data\":2}");
        expect("PptSelect 2");
        int from = pc.received().size();
        for (int i = 0; i < 10; i++) idle(100);
        int asked = lines(pc, from).split("/new/").length - 1;
        assertTrue(asked + " requests in 1 s", asked <= 10);
        pc.send("{\"Action\":\"PptEnd\",\"Data\":2}"); // the PC ends the show: the list is back, nothing goes back
        waitFor(() -> control.findViewById(R.id.fragment_detail).getVisibility() == View.GONE);
        expect();
        assertEquals(View.VISIBLE, control.findViewById(R.id.rlv_ppt_list).getVisibility());
        View pull = control.findViewById(R.id.rlv_ppt_list);
        touch(pull, ACTION_DOWN, 100, 20, 0);
        // pulled down and held (the pull itself reloads; a release would start the header's slide back, whose
        // zero-delay posts never let Robolectric's clock move)
        for (int i = 1; i <= 10; i++) touch(pull, ACTION_MOVE, 100, 20 + 30 * i, 30 * i);
        expect("PptStart \"\"");
        assertEquals(3, list.getAdapter().getCount()); // the two names and the footer
    }

    /** The session ends as the app ends it: back on the control screen, then on the scan screen. */
    @After
    public void endSession() {
        if (control != null) {
            control.onBackPressed();
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) scan.onBackPressed();
    }

    /** From the app's start to the control screen's second tab, filled with the PC's list. */
    private void openList() throws Exception {
        saveUser(0);
        scan = start();
        control = next();
        ((ViewGroup) ((ViewGroup) control.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1).performClick();
        final View pager = control.findViewById(R.id.vpFunction), window = control.getWindow().getDecorView();
        final Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> { // the display draws frames while the tab's page slides in
            window.draw(frame);
            return pager.getScrollX() == pager.getWidth();
        });
        list = ((RefreshLoadListView) control.findViewById(R.id.rlv_ppt_list)).getListView();
        waitFor(() -> list.getChildCount() == 3);
        seen = pc.received().size();
    }

    private void open(int i) {
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Page n of count is numbered and drawn from the PC: the stand-in's slide n has n blocks along its foot. */
    private void shown(final int n, int count) {
        final ImageSwitcher slide = control.findViewById(R.id.is_pptcontrol);
        waitFor(() -> ((ImageView) slide.getCurrentView()).getDrawable() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) ((ImageView) slide.getCurrentView()).getDrawable()).getBitmap().getPixel(28 + 24 * (n - 1), 330) != -1);
        Bitmap b = ((GlideBitmapDrawable) ((ImageView) slide.getCurrentView()).getDrawable()).getBitmap();
        assertEquals(-1, b.getPixel(28 + 24 * n, 330)); // white after the n-th block
        assertEquals(n + "/" + count, ((TextView) control.findViewById(R.id.assistantNum)).getText().toString());
    }

    private void swipe(int dx) {
        View slide = control.findViewById(R.id.is_pptcontrol);
        int x = slide.getWidth() / 2 - dx / 2, y = slide.getHeight() / 2;
        touch(slide, ACTION_DOWN, x, y, 0);
        touch(slide, ACTION_MOVE, x + dx / 2, y, 20);
        touch(slide, ACTION_UP, x + dx, y, 40);
    }

    /** A touch through the screen at x, y in the view, ms after the last down. */
    private void touch(View v, int action, float x, float y, long ms) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (action == ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + ms, action, at[0] + x, at[1] + y, 0));
    }

    /** The slide orders the PC got since the last expect, as "Action Data". */
    private List<String> orders() {
        List<String> all = pc.received(), out = new ArrayList<>();
        for (String line : all.subList(seen, all.size())) {
            if (line.startsWith("TCP {\"Action\":\"Ppt")) {
                JsonObject o = JsonParser.parseString(line.substring(4)).getAsJsonObject();
                out.add(o.get("Action").getAsString() + " " + o.get("Data"));
            }
        }
        return out;
    }

    /** The PC got just these slide orders (and nothing more within 300 ms). */
    private void expect(String... want) {
        List<String> wanted = Arrays.asList(want);
        for (long end = System.currentTimeMillis() + 5000; !orders().equals(wanted) && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        idle(300);
        assertEquals(wanted, orders());
        seen = pc.received().size();
    }

    /**
     * The platform's own ViewAnimator (registered in robolectric.properties): Robolectric's ShadowViewAnimator keeps
     * the shown child apart from mWhichChild, which ImageSwitcher.setImageDrawable reads (robolectric issue 3319).
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }
}
