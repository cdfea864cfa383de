/*
 * Tests the ink screen, CalnoRaImageControlActivity, over a live TCP session: strokes, mode,
 * colour, rotation, undo and clear made on the phone must reach the PC as JSON orders, and the
 * PC's orders must change the page. Each test connects through the scan and control screens, then
 * opens the ink screen with open(), either from a slide shown on the control screen or from photos
 * listed under "imageSave" by openPhotos(), and drives it with touches sent through the activity.
 * order() reads the PC's received TCP lines from the cursor seen onward, so orders must be
 * asserted in the sequence the screen sends them. leave() and endSession() finish and destroy the
 * screen, and destroying is where PhotoShare 0 goes out and the saved list is dropped.
 */
package com.calnora.teachertcp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.activity.CalnoRaImageControlActivity;
import com.calnora.teachertcp.base.RefreshLoadListView;
import com.calnora.teachertcp.bean.ImageInfo;
import com.calnora.teachertcp.tagging.ColorRadioButton;
import com.calnora.teachertcp.tagging.TaggingView;
import com.calnora.teachertcp.utils.FileUtils;
import com.calnora.teachertcp.utils.ImageUtils;
import com.calnora.teachertcp.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ink on a slide (view 1) and on photos (view 2), the PC's orders mirrored, end of viewing. */
public class InkTest extends AppTest {
    Activity scan, control;
    /**
     * The controller is kept so tests can run the screen's lifecycle themselves: pause, stop and
     * destroy in leave(), and configurationChange for the turned phone.
     */
    ActivityController<CalnoRaImageControlActivity> ink;
    /**
     * order() moves it past each match; setting it to the current size just before the ink screen
     * opens keeps orders from connecting from being matched.
     */
    int seen;   // the PC's printed lines already looked at

    @Test
    public void inkOnSlideFromStart() throws Exception {
        saveUser(0);
        scan = start();
        control = next();
        seen = pc.received().size();
        ((ViewGroup) ((ViewGroup) control.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1).performClick();
        final ListView list = ((RefreshLoadListView) control.findViewById(R.id.rlv_ppt_list)).getListView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);   // Fractions.pptx: the PC shows its first slide
        final ImageSwitcher slide = control.findViewById(R.id.is_pptcontrol);
        final File saved = new File(FileUtils.getCachePath(), "image/0");
        // Both the drawable and a non-empty cached file are needed, since the note button hands
        // the ink screen that file's path, checked just below.
        waitFor(() -> ((ImageView) slide.getCurrentView()).getDrawable() != null && saved.length() > 0);
        idle(300);
        control.findViewById(R.id.assistantNote).performClick();
        // Robolectric only records the started intent, so open() builds the ink screen from it.
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(saved.getPath(), started.getStringExtra(CalnoRaImageControlActivity.CURRENTPATH));
        TaggingView page = open(started);
        assertEquals(1, order("PptInkMode").get("Data").getAsInt());   // a slide opens in pen mode
        assertEquals(1, page.getEditMode());

        // The down point is followed by a 60 ms pause, so Begin carries the first move (150, 200)
        // rather than the down point (150, 150).
        draw(150, 150, 150, 200, 200, 250);   // the slide is 640x360
        JsonObject begin = order("PptInkDrawBegin").getAsJsonObject("Data");
        String uuid = begin.get("ID").getAsString();
        assertEquals(1, begin.get("Number").getAsInt());
        assertEquals("#ffff0000", begin.get("Color").getAsString());
        assertAt(begin, page, 150, 200, 640, 360);
        // The first PptInkDraw is skipped; the second carries the last move point.
        order("PptInkDraw");
        JsonObject move = order("PptInkDraw").getAsJsonObject("Data");
        assertAt(move, page, 200, 250, 640, 360);
        assertEquals(uuid, move.get("ID").getAsString());
        // InkDrawEnd's data is the bare uuid, the same one that Begin and every Draw of the stroke
        // carried.
        assertEquals(uuid, order("InkDrawEnd").get("Data").getAsString());
        assertEquals(1, page.getRecordCount());
        assertEquals(View.GONE, ink.get().findViewById(R.id.Xscv_imageA_controlView).getVisibility());   // drawing hides the bars

        // The PC's stroke gives its points as fractions; once it ends, the page has two records,
        // the last with the PC's id, and the page's stroke colour becomes the PC's.
        pcSends("{'Action':'PptInkDrawBegin','Data':{'Number':1,'ID':'pc1','TranslateX':0.5,'TranslateY':0.5,'Color':'#FF2981EE'}}");
        pcSends("{'Action':'PptInkDraw','Data':{'Number':1,'ID':'pc1','TranslateX':0.6,'TranslateY':0.7}}");
        pcSends("{'Action':'InkDrawEnd','Data':'pc1'}");
        waitFor(() -> page.getRecordCount() == 2);
        assertEquals("pc1", page.getLastRecord().uuid);
        assertEquals(0xFF2981EE, page.getStrokeColor());

        tap();   // a tap brings the bars back
        assertEquals(View.VISIBLE, ink.get().findViewById(R.id.Xscv_imageA_controlView).getVisibility());
        // Undo takes back the last record, the PC's stroke, and names it by its id to the PC; the
        // phone's own stroke is then last.
        ink.get().findViewById(R.id.btn_imageA_undo).performClick();
        JsonObject undo = order("PptInkDelete").getAsJsonObject("Data");
        assertEquals("pc1", undo.get("ID").getAsString());
        assertEquals(uuid, page.getLastRecord().uuid);
        pcSends("{'Action':'PptInkClear','Data':1}");
        waitFor(() -> page.getRecordCount() == 0);

        ink.get().findViewById(R.id.tv_imageA_header_left).performClick();   // 结束查看
        // Ending the viewing sends pen mode off (2) before leave() checks what destroying sends.
        assertEquals(2, order("PptInkMode").get("Data").getAsInt());
        leave();
    }

    @Test
    public void modeTogglingAndUndoByUuidOnPhotos() throws Exception {
        TaggingView page = openPhotos();
        assertEquals(2, order("PhotoModeSwitch").get("Data").getAsInt());   // photos open in move mode
        // CURRENTINDEXINPPT 2 of the two listed photos gives "2/2".
        assertEquals("2/2", ((TextView) ink.get().findViewById(R.id.tv_imageA_header_center)).getText().toString());
        drag(160, 200, 160, 260);   // moving draws nothing, the PC is told the move
        JsonObject pan = order("PhotoManipulation").getAsJsonObject("Data");
        // The pan of 60 is the drag's vertical distance (260 − 200) in pixels, not a fraction,
        // within a tolerance of 1.
        assertEquals(60, pan.get("TranslateY").getAsDouble(), 1);
        assertEquals(0, page.getRecordCount());
        View pen = ink.get().findViewById(R.id.btn_imageA_pen);
        // Starting in move mode (2), each press flips the mode, sends it and applies it: 1, 2,
        // then 1, leaving the pen on.
        for (int mode : new int[]{1, 2, 1}) {
            pen.performClick();
            assertEquals(mode, order("PhotoModeSwitch").get("Data").getAsInt());
            assertEquals(mode, page.getEditMode());
        }
        assertEquals(View.VISIBLE, ink.get().findViewById(R.id.rl_draws_background).getVisibility());

        draw(150, 150, 150, 200, 200, 250);   // the photo is 480x640
        JsonObject first = order("InkDrawStart").getAsJsonObject("Data");
        // Number is 2 here, the value passed as CURRENTINDEXINPPT.
        assertEquals(2, first.get("Number").getAsInt());
        assertAt(first, page, 150, 200, 480, 640);
        order("InkDrawMouseMove");
        assertAt(order("InkDrawMouseMove").getAsJsonObject("Data"), page, 200, 250, 480, 640);
        // Down and up with no pause between them come sooner than the 100 ms a stroke needs, so
        // the next draw starts a separate stroke.
        tap();
        draw(100, 300, 100, 320, 150, 350);
        String second = order("InkDrawStart").getAsJsonObject("Data").get("ID").getAsString();
        tap();
        pcSends("{'Action':'InkDrawStart','Data':{'Number':2,'ID':'pc1','TranslateX':0.5,'TranslateY':0.5,'Color':'#FF000000'}}");
        pcSends("{'Action':'InkDrawMouseMove','Data':{'Number':2,'ID':'pc1','TranslateX':0.6,'TranslateY':0.7}}");
        pcSends("{'Action':'InkDrawEnd','Data':'pc1'}");
        waitFor(() -> page.getRecordCount() == 3);
        // The PC's undo names the phone's first stroke, which is not the last one, and that stroke
        // alone goes.
        pcSends("{'Action':'InkDrawUndo','Data':{'Number':2,'ID':'" + first.get("ID").getAsString() + "'}}");
        waitFor(() -> page.getRecordCount() == 2);   // the first stroke went, by its uuid
        View undo = ink.get().findViewById(R.id.btn_imageA_undo);
        undo.performClick();   // the undo button takes back the last stroke, the PC's
        assertEquals("pc1", order("InkDrawUndo").getAsJsonObject("Data").get("ID").getAsString());
        assertEquals(second, page.getLastRecord().uuid);
        undo.performLongClick();   // a long press clears the page
        assertEquals(2, order("InkDrawClearAll").get("Data").getAsInt());
        assertEquals(0, page.getRecordCount());
        // Lines from here to seen, after the mode echo below, must hold no InkDrawUndo, which
        // shows the undo on an empty page sent nothing.
        int from = seen;
        undo.performClick();   // nothing left: nothing is sent
        pcSends("{'Action':'PhotoModeSwitch','Data':2}");
        waitFor(() -> page.getEditMode() == 2);
        assertEquals(2, order("PhotoModeSwitch").get("Data").getAsInt());   // the screen answers with its mode
        ink.get().findViewById(R.id.btn_imageA_pen).performClick();   // the pen goes on from the PC's mode
        assertEquals(1, order("PhotoModeSwitch").get("Data").getAsInt());
        for (String l : pc.received().subList(from, seen)) assertFalse(l, l.contains("InkDrawUndo"));
    }

    @Test
    public void rotationColourAndThePcsPhotoOrders() throws Exception {
        TaggingView page = openPhotos();
        View rotate = ink.get().findViewById(R.id.btn_imageA_rotate);
        // Each press adds 90 degrees and wraps at 360: 90, 180, 270, then 0.
        for (int degree : new int[]{90, 180, 270, 0}) {
            rotate.performClick();
            assertEquals(degree, order("PhotoRotate").get("Data").getAsInt());
            assertEquals(degree, (int) ReflectionHelpers.getField(page, "mDegree"));
        }
        // The PC's 180 replaces the phone's 0, so the next press gives 270.
        pcSends("{'Action':'PhotoRotate','Data':180}");
        waitFor(() -> (int) ReflectionHelpers.getField(page, "mDegree") == 180);
        rotate.performClick();   // the next step goes on from the PC's turn
        assertEquals(270, order("PhotoRotate").get("Data").getAsInt());

        ink.get().findViewById(R.id.btn_imageA_pen).performClick();
        RadioGroup colours = ink.get().findViewById(R.id.rg_imageA_draws);
        colours.getChildAt(2).performClick();
        // The third colour button sends its colour in lower case; the PC's upper-case colour
        // checks the fourth button.
        assertEquals("#ff2981ee", order("InkDrawPenColor").get("Data").getAsString());
        assertEquals(0xFF2981EE, page.getStrokeColor());
        pcSends("{'Action':'InkDrawPenColor','Data':'#FF30B330'}");
        waitFor(() -> ((ColorRadioButton) colours.getChildAt(3)).isCheck());
        assertEquals(0xFF30B330, page.getStrokeColor());

        float scale = page.getScale();
        // The order's effect is checked only as a scale larger than before.
        pcSends("{'Action':'PhotoManipulation','Data':{'CenterX':160,'CenterY':235,'DeltaX':0.5,'DeltaY':0.5,'TranslateX':0,'TranslateY':0}}");
        waitFor(() -> page.getScale() > scale);
        String first = new File(FileUtils.getCachePath(), "photo/1.jpg").getPath();
        // Loading the first photo's path moves the pager to item 0 and the counter to "1/2", and
        // the screen echoes PhotoLoad with that path.
        pcSends("{'Action':'PhotoLoad','Data':'" + first + "'}");
        final TextView counter = ink.get().findViewById(R.id.tv_imageA_header_center);
        waitFor(() -> counter.getText().toString().equals("1/2"));
        assertEquals(0, ((ViewPager) ink.get().findViewById(R.id.vp_imageA_view)).getCurrentItem());
        assertEquals(first, order("PhotoLoad").get("Data").getAsString());
        pcSends("{'Action':'PhotoShare','Data':0}");   // the PC ends the viewing
        waitFor(() -> ink.get().isFinishing());
        leave();
    }

    /** Connects from the start, then opens two photos as the camera's shutter does: list "imageSave", view 2, the last photo. */
    TaggingView openPhotos() throws Exception {
        saveUser(0);
        scan = start();
        control = next();
        waitFor(() -> TCPClient.mIsConnected);
        List<ImageInfo> shots = new ArrayList<>();
        String path = null;
        for (int i = 1; i <= 2; i++) {
            path = new File(FileUtils.getCachePath(), "photo/" + i + ".jpg").getPath();
            // Two 480x640 bitmaps are written to the cache so the pages have real files to load.
            ImageUtils.saveImageToSD(control, path, Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), 90);
            shots.add(new ImageInfo(path, path, i));
        }
        // The ink screen reads its list from this JSON under "imageSave"; leave() expects it set
        // back to "".
        SPUtils.put(control, "imageSave", new Gson().toJson(shots));
        seen = pc.received().size();
        // path holds the last photo written, photo 2, which the screen opens on.
        return open(new Intent(control, CalnoRaImageControlActivity.class).putExtra(CalnoRaImageControlActivity.CURRENTPATH, path)
                .putExtra(CalnoRaImageControlActivity.CURRENTVIEW, 2).putExtra(CalnoRaImageControlActivity.CURRENTINDEXINPPT, 2));
    }

    /** Builds the ink screen as the host does; returns the page shown once its picture is in. */
    TaggingView open(Intent intent) {
        // setup() runs create, start and resume as the host would.
        ink = Robolectric.buildActivity(CalnoRaImageControlActivity.class, intent).setup();
        final ViewPager pager = ink.get().findViewById(R.id.vp_imageA_view);
        final TaggingView[] page = new TaggingView[1];
        // Pager children are tagged with their positions; the page is the child tagged with the
        // current item, and it counts as ready once its move listener is set.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getTag().equals(pager.getCurrentItem())) page[0] = (TaggingView) pager.getChildAt(i);
            return page[0] != null && page[0].mOnMoveActionListener != null;
        });
        idle(100);
        return page[0];
    }

    /** The screen has finished: the host destroys it, which tells the PC PhotoShare 0 and drops the list. */
    void leave() {
        // The screen must already be finishing; Robolectric does not destroy it, so the test does.
        assertTrue(ink.get().isFinishing());
        ink.pause().stop().destroy();
        assertEquals(0, order("PhotoShare").get("Data").getAsInt());
        assertEquals("", SPUtils.get(control, "imageSave", ""));
    }

    /** The PC sends an order (' stands for "). */
    static void pcSends(String json) {
        // Every single quote becomes a double quote, so no order sent this way can hold an
        // apostrophe.
        pc.send(json.replace('\'', '"'));
    }

    /** The next order with that action that the PC received (waits for it). */
    JsonObject order(final String action) {
        // Scans from seen, skips lines not starting with "TCP " and parses the rest; on a match
        // seen moves to the line after it, so later calls never see orders with other actions that
        // lay in between, and a second call for one action gets the next such order.
        final JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            List<String> lines = pc.received();
            for (int i = seen; i < lines.size() && found[0] == null; i++) {
                if (!lines.get(i).startsWith("TCP ")) continue;
                JsonObject o = JsonParser.parseString(lines.get(i).substring(4)).getAsJsonObject();
                if (o.get("Action").getAsString().equals(action)) {
                    found[0] = o;
                    seen = i + 1;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The point (x, y) of the page as a fraction of a w x h picture fitted to the page's width and centred in its height. */
    static void assertAt(JsonObject data, TaggingView page, float x, float y, int w, int h) {
        // shown is the picture's height once fitted to the page's width; e.g. a 320x480 page and a
        // 640x360 slide give shown = 180 and a 150-pixel band above, so (150, 200) becomes 150/320
        // ≈ 0.469 and (200 − 150)/180 ≈ 0.278.
        float shown = (float) h * page.getWidth() / w;
        assertEquals(x / page.getWidth(), data.get("TranslateX").getAsDouble(), 1e-3);
        assertEquals((y - (page.getHeight() - shown) / 2) / shown, data.get("TranslateY").getAsDouble(), 1e-3);
    }

    /** A stroke: down, a pause (moves in the first 50 ms are dropped), the moves, up after 100 ms (sooner is a tap). */
    void draw(float... xy) {
        // 60 ms after down passes the 50 ms in which moves are dropped, and 60 ms more before up
        // makes the stroke last past the 100 ms that separates it from a tap.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        idle(60);
        for (int i = 2; i < xy.length; i += 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        idle(60);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * No pauses, unlike draw; used in move mode, where the motion is sent as PhotoManipulation.
     */
    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    void tap() {
        touch(MotionEvent.ACTION_DOWN, 160, 300);
        touch(MotionEvent.ACTION_UP, 160, 300);
    }

    void touch(int action, float x, float y) {
        // The event goes through the activity's dispatchTouchEvent rather than straight to the
        // page, so the screen's own handling, such as hiding the bars, runs too.
        ink.get().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @After
    public void endSession() {
        // The isDestroyed check keeps a screen already destroyed by leave() from being destroyed
        // twice; screens are then backed out from the newest to the oldest.
        if (ink != null && !ink.get().isDestroyed()) {
            ink.get().onBackPressed();
            ink.pause().stop().destroy();
        }
        if (control != null && !control.isFinishing()) {
            control.onBackPressed();
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) scan.onBackPressed();
    }

    /** The PC turns a photo back (180 to 90); a page that paging destroyed is fitted again when it is made anew. */
    @Test
    public void turningBackAndPagesMadeAnew() throws Exception {
        saveUser(0);
        scan = start();
        control = next();
        waitFor(() -> TCPClient.mIsConnected);
        List<String> paths = new ArrayList<>();
        List<ImageInfo> shots = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {   // the pager keeps 10 pages on each side of the shown one
            paths.add(new File(FileUtils.getCachePath(), "photo/" + i + ".jpg").getPath());
            ImageUtils.saveImageToSD(control, paths.get(i - 1), Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), 90);
            shots.add(new ImageInfo(paths.get(i - 1), paths.get(i - 1), i));
        }
        SPUtils.put(control, "imageSave", new Gson().toJson(shots));
        TaggingView page = open(new Intent(control, CalnoRaImageControlActivity.class).putExtra(CalnoRaImageControlActivity.CURRENTPATH, paths.get(0))
                .putExtra(CalnoRaImageControlActivity.CURRENTVIEW, 2).putExtra(CalnoRaImageControlActivity.CURRENTINDEXINPPT, 1));
        final float fitted = page.getScale();
        View rotate = ink.get().findViewById(R.id.btn_imageA_rotate);
        // Two presses bring the photo to 180 before the PC's 90 turns it back.
        rotate.performClick();
        rotate.performClick();
        pcSends("{'Action':'PhotoRotate','Data':90}");
        waitFor(() -> (int) ReflectionHelpers.getField(page, "mDegree") == 90);
        float[] right = {1, 0};
        ((Matrix) ReflectionHelpers.getField(page, "mScaleMatrix")).mapVectors(right);
        assertTrue(right[1] > 0);   // a quarter turn clockwise: the picture's x axis points down
        page.setBackgroundByPath(new File(FileUtils.getCachePath(), "photo/none.jpg").getPath());   // a missing file is told, not drawn
        assertEquals("图片文件路径有误！", ShadowToast.getTextOfLatestToast());

        final TextView counter = ink.get().findViewById(R.id.tv_imageA_header_center);
        for (int i : new int[]{10, 12, 0}) {   // page 0 goes at 12 (a jump past 10 pages would keep it while scrolling)
            pcSends("{'Action':'PhotoLoad','Data':'" + paths.get(i) + "'}");
            waitFor(() -> counter.getText().toString().equals((i + 1) + "/13"));
        }
        waitFor(() -> {
            // getTaggingView gives the page now shown; it must be a different object from the
            // first page yet fitted to the same scale, within 1e-4.
            TaggingView shown = ReflectionHelpers.callInstanceMethod(ink.get(), "getTaggingView");
            return shown != page && Math.abs(shown.getScale() - fitted) < 1e-4;
        });
    }

    @Test
    public void rotateAndClearActOnTheShownPhoto() throws Exception {
        openPhotos();
        View rotate = ink.get().findViewById(R.id.btn_imageA_rotate);
        rotate.performClick();
        assertEquals(90, order("PhotoRotate").get("Data").getAsInt());
        // Loading photo 1 makes the screen echo PhotoLoad and then send that photo's own turn, 0,
        // so rotation is kept per photo.
        pcSends("{'Action':'PhotoLoad','Data':'" + new File(FileUtils.getCachePath(), "photo/1.jpg").getPath() + "'}");
        order("PhotoLoad");
        assertEquals(0, order("PhotoRotate").get("Data").getAsInt());   // the first photo's own turn
        rotate.performClick();
        assertEquals(90, order("PhotoRotate").get("Data").getAsInt());
        ink.get().findViewById(R.id.btn_imageA_undo).performLongClick();
        // Clear-all now carries 1, the shown photo, not the 2 the screen opened on.
        assertEquals(1, order("InkDrawClearAll").get("Data").getAsInt());
    }

    @Test
    public void thePhoneTurnsOnThePhotos() throws Exception {
        openPhotos();
        Configuration turned = new Configuration(ink.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ink.configurationChange(turned);   // built again: the old screen's destroy dropped the list, no page
        // Clearing the log means only errors raised by the orders below are looked for.
        ShadowLog.clear();
        // A touch on the rebuilt screen, which has no page.
        touch(MotionEvent.ACTION_DOWN, 160, 300);
        pcSends("{'Action':'PhotoRotate','Data':90}");
        pcSends("{'Action':'InkDrawEnd','Data':'pc1'}");
        pcSends("{'Action':'InkDrawPenColor','Data':'#FF30B330'}");
        RadioGroup colours = ink.get().findViewById(R.id.rg_imageA_draws);
        waitFor(() -> ((ColorRadioButton) colours.getChildAt(3)).isCheck());
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("EventBus")) assertTrue(l.msg, l.type < Log.ERROR);   // no order failed
        ink.get().findViewById(R.id.btn_imageA_rotate).performClick();   // nothing to turn
    }
}
