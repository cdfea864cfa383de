/*
 * Drives camera sharing end to end under Robolectric. A saved user goes through the scan and
 * control screens to a TCP link with the PC, the camera item's permission is refused once and then
 * granted, and preview frames are encoded by an AVC codec registered with ShadowMediaCodec. Photos
 * are taken, sent to the PC and opened on the ink screen. frameRules checks byte-channel framing
 * and the NV21-to-NV12 handoff with the link flag set by hand, and endSession backs out of
 * whatever screens a test opened.
 */
package com.calnora.teachertcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.activity.CalnoRaImageControlActivity;
import com.calnora.teachertcp.activity.CalnoRaMediaActivity;
import com.calnora.teachertcp.bean.TransByteTCP;
import com.calnora.teachertcp.live.H264HardEncoder;
import com.calnora.teachertcp.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's preview to the PC as H.264 over the byte channel, photos to the PC and opened for ink. */
public class CameraShareTest extends AppTest {
    /**
     * The Y plane of 1280*720 plus half as much interleaved chroma gives 1,382,400 bytes, the
     * input size the encoder is registered with.
     */
    static final int SIZE = 1280 * 720 * 3 / 2;   // an NV21 preview frame
    /**
     * volatile, because the codec's thread writes it while waitFor reads it on the test thread.
     */
    static volatile byte[] encoderInput;          // the last frame the host's encoder was given
    Application app;
    Activity scan, control;
    ActivityController<? extends Activity> ink;

    /** The host's AVC encoder: takes the frame, gives a 3000-byte packet, at about 30 frames a second. */
    @Before
    public void encoder() {
        app = RuntimeEnvironment.getApplication();
        // Input buffer SIZE, output 3000; every frame in yields exactly 3000 bytes, which is why
        // the FRAME lines show 3000.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(SIZE, 3000, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            encoderInput = b;
            out.put(new byte[3000]);
            try {
                // Each encode takes about 33 ms, so frames come out at roughly 30 per second
                // instead of all at once.
                Thread.sleep(33);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the codec thread can still stop when interrupted.
                Thread.currentThread().interrupt();
            }
        }));
    }

    /** The next screen the app started, built by the host, with its controller. */
    ActivityController<? extends Activity> open() throws Exception {
        // getNextStartedActivity takes the oldest started intent off the queue, so open() must
        // follow the action that started the screen.
        Intent i = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
    }

    /** The camera screen shows: the host creates its surface and hands the preview frame on; returns the camera. */
    Camera preview(Activity media, byte[] frame) {
        SurfaceView view = media.findViewById(R.id.sv_media_preview);
        // Robolectric makes no real surface, so every callback on the fake holder is told
        // surfaceCreated; the preview check right after depends on this.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        // mCamera is private and is read by reflection, so the test drives and checks the very
        // camera the screen opened.
        Camera camera = ReflectionHelpers.getField(media, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Feeds one frame through the camera's preview callback, as a device would.
        shadowOf(camera).invokePreviewCallback(frame);
        return camera;
    }

    /**
     * Same as AppTest.lines for the shared pc: what it received from index from on, one entry per
     * line.
     */
    String lines(int from) {
        List<String> l = pc.received();
        return String.join("\n", l.subList(from, l.size()));
    }

    @Test
    public void cameraShareAndPhotos() throws Exception {
        saveUser(0);
        scan = start();
        control = next();
        // Waits for the TCP link before counting, so the lines the connection sends are left out.
        waitFor(() -> TCPClient.mIsConnected);
        // from marks the first line the camera flow can produce.
        int from = pc.received().size();
        // the push menu's camera item: camera permission refused once, then granted
        for (int result : new int[]{-1, 0}) {
            // Lets earlier UI work settle before the header popup is opened again.
            idle(150);
            control.findViewById(R.id.head_rightimage).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_camera).performClick();
            // The screen must ask with request code 103, and the test answers with the same code.
            ShadowActivity.PermissionsRequest asked = shadowOf(control).getLastRequestedPermission();
            assertEquals(103, asked.requestCode);
            // The permissions are granted in the host only on the second pass, so the screen's own
            // permission check agrees with the results passed in.
            shadowOf(app).grantPermissions(result == 0 ? asked.requestedPermissions : new String[0]);
            int[] results = new int[asked.requestedPermissions.length];
            // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED, filled in for every requested
            // permission.
            Arrays.fill(results, result);
            control.onRequestPermissionsResult(103, asked.requestedPermissions, results);
        }
        // The refused pass must leave this toast as the latest; the granted pass starts the camera
        // screen built next.
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast());
        ActivityController<? extends Activity> media = open();
        Camera camera = preview(media.get(), new byte[SIZE]);
        // Two encoded frames of 3000 bytes must reach the PC in order; (?s) lets .* span line
        // breaks.
        waitFor(() -> lines(from).matches("(?s).*FRAME 0 3000 0\n.*FRAME 1 3000 0.*"));
        // Opening the camera screen must send CameraShare with Data 1 on the message channel.
        assertTrue(lines(from), lines(from).contains("TCP {\"Action\":\"CameraShare\",\"Data\":1}"));

        // shot marks where the shutter's output begins.
        int shot = pc.received().size();
        media.get().findViewById(R.id.btn_media_shutter).performClick();
        waitFor(() -> lines(shot).contains("PHOTO 0"));
        media.pause().stop().destroy();
        // Leaving the camera screen must release the camera.
        assertTrue(shadowOf(camera).isReleased());
        // After the shutter, the required order is CameraShare with Data 0, a last frame of any
        // size, then the photo.
        assertTrue(lines(shot), lines(shot).matches("(?s).*CameraShare\",\"Data\":0}\n.*FRAME 0 \\d+ 0\nPHOTO 0 .*"));
        // The photo goes out as PHOTO and never as a PhotoShare message.
        assertFalse(lines(from).contains("PhotoShare"));
        ink = open();
        Intent i = ink.getIntent();
        // The shutter opened the ink screen with view mode 2 and the photo's path.
        assertEquals(2, i.getIntExtra(CalnoRaImageControlActivity.CURRENTVIEW, 0));
        String photo = i.getStringExtra(CalnoRaImageControlActivity.CURRENTPATH);
        assertTrue(photo.startsWith(FileUtils.getCachePath().getPath()));
        byte[] jpeg = Files.readAllBytes(Paths.get(photo));
        // The photo file lives in the app cache, and its bytes equal the last photo the PC
        // received.
        assertArrayEquals(jpeg, pc.photos().get(pc.photos().size() - 1));
        TextView count = ink.get().findViewById(R.id.tv_imageA_header_center);
        // The header shows position/total in the photo list.
        assertEquals("1/1", count.getText().toString());

        // another photo from the ink screen's right header: the list grows and the same ink screen shows it
        ink.get().findViewById(R.id.tv_imageA_header_right).performClick();
        // The right header starts the camera screen again.
        media = open();
        preview(media.get(), new byte[SIZE]);
        // Counted before the shutter so the wait below can tell when this photo arrives.
        final int photos = pc.photos().size();
        media.get().findViewById(R.id.btn_media_shutter).performClick();
        media.pause().stop().destroy();
        i = shadowOf(app).getNextStartedActivity();
        // The ink screen is already open, so the new intent is delivered to it instead of building
        // a second one.
        ink.newIntent(i);
        assertEquals("2/2", count.getText().toString());
        jpeg = Files.readAllBytes(Paths.get(i.getStringExtra(CalnoRaImageControlActivity.CURRENTPATH)));
        waitFor(() -> pc.photos().size() > photos);
        // The new photo sits at index photos, the first one after the count taken above.
        assertArrayEquals(jpeg, pc.photos().get(photos));
    }

    /** The host's codec, noting each one the app gives back. */
    @Implements(MediaCodec.class)
    public static class ReleasedCodec extends ShadowMediaCodec {
        /**
         * Synchronized, since codecs may be added from another thread while waitFor reads the
         * list.
         */
        static final List<MediaCodec> released = Collections.synchronizedList(new ArrayList<>());
        @RealObject MediaCodec codec;

        @Implementation
        protected void native_release() {
            released.add(codec);
        }
    }

    /** NV21 preview frames reach the encoder as NV12; the byte channel cuts a frame into 1300-byte packages;
     *  a second start and the stop give the encoders back. */
    @Test
    @Config(shadows = ReleasedCodec.class)
    public void frameRules() {
        // Orientation 5 must appear as the last header byte of each package sent while it is set.
        TCPClient.getInstance(app).orientation = 5;
        TCPClient.sendQueue.clear();
        // With the queue emptied and the link flag forced on, transByte queues packages without a
        // real connection.
        TCPClient.mIsConnected = true;
        TransByteTCP.getInstance().transByte(7, new byte[3000], app);
        TransByteTCP.getInstance().transByte(8, new byte[2600], app);   // a full last package is followed by an empty one
        TransByteTCP.getInstance().transByte(9, new byte[0], app);
        TCPClient.mIsConnected = false;
        TCPClient.getInstance(app).orientation = 0;
        TransByteTCP.getInstance().transByte(10, new byte[100], app);   // no link: nothing is kept
        List<String> packages = new ArrayList<>();
        // Each package holds a 4-byte little-endian length of the rest, type byte 1, the int given
        // to transByte, a short index and short count, the orientation byte, then the chunk.
        for (byte[] p; (p = TCPClient.sendQueue.poll()) != null; ) {
            ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(p.length - 4, b.getInt());
            assertEquals(1, b.get());   // byte data
            packages.add(b.getInt() + ":" + b.getShort() + "/" + b.getShort() + ":" + b.get() + ":" + b.remaining());
        }
        // 3000 bytes cut at 1300 give 1300, 1300 and 400; 2600 gives two full chunks and an empty
        // third; 0 bytes still sends one empty package of count 1; the 100 bytes sent with the
        // link down add nothing.
        assertEquals("[7:0/3:5:1300, 7:1/3:5:1300, 7:2/3:5:400, 8:0/3:5:1300, 8:1/3:5:1300, 8:2/3:5:0, 9:0/1:5:0]",
                packages.toString());

        byte[] nv21 = new byte[SIZE], nv12 = new byte[SIZE];
        // Varied byte values, so a misplaced byte would show in the comparison.
        for (int i = 0; i < SIZE; i++) nv21[i] = nv12[i] = (byte) (i * 7);
        for (int i = 1280 * 720; i < SIZE; i += 2) {   // V then U becomes U then V
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        encoderInput = null;
        // Cleared so the encoder's first frame is the one added below.
        CalnoRaMediaActivity.YUVQueue.clear();
        H264HardEncoder encoder = H264HardEncoder.getInstance(1280, 720, 30, 0, app);
        encoder.start();
        // The first codec is taken before the second start, so the test can check that both are
        // released.
        MediaCodec first = ReflectionHelpers.getField(encoder, "mediaCodec");
        encoder.start();
        CalnoRaMediaActivity.YUVQueue.add(nv21);
        waitFor(() -> encoderInput != null);
        // The second start replaced mediaCodec, so it is read again here.
        MediaCodec second = ReflectionHelpers.getField(encoder, "mediaCodec");
        encoder.stop();
        // The encoder received the frame with each chroma pair swapped, which is NV12.
        assertArrayEquals(nv12, encoderInput);
        // After stop, both codecs, including the one the second start replaced, must reach
        // native_release.
        waitFor(() -> ReleasedCodec.released.contains(first) && ReleasedCodec.released.contains(second));
    }

    @After
    public void endSession() {
        // Backs out of the screens this test opened: ink first, then control once it is finishing,
        // then scan.
        if (ink != null) {
            ink.get().onBackPressed();
            ink.pause().stop().destroy();
        }
        if (control != null) {
            control.onBackPressed();
            // Control must be finishing before scan is left.
            waitFor(() -> control.isFinishing());
        }
        if (scan != null) scan.onBackPressed();
    }
}
