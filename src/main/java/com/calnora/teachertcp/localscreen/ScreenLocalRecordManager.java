/*
 * Mirrors the device screen as an H.264 stream. startScreenRecord asks the user for capture
 * permission, and onActivityResult (forwarded with REQUEST_CODE) announces the share over TCP and
 * calls start(). start() launches a recorder thread, which builds a surface-input encoder fed by a
 * virtual display and drains its packets into sendQueue, and a send thread, which hands each
 * queued packet to the listener. release() ends both loops by clearing mIsRun and the thread
 * references, holding the same lock that codec creation takes. resetImageQuality releases, flips
 * the bitrate and starts again after 50 ms.
 */
package com.calnora.teachertcp.localscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.bean.StatusOrder;
import com.calnora.teachertcp.bean.event.StopScreenEvent;
import com.calnora.teachertcp.floatview.FloatMenuManager;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.ScreenUtils;
import com.calnora.teachertcp.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

@TargetApi(21)
public class ScreenLocalRecordManager {
    /**
     * Request code for the capture intent; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_CODE = 12580;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Volatile because the recorder thread reads it while release() clears it from another thread.
     */
    private volatile MediaCodec mMediaCodec;
    private volatile SendThread mSendThread;
    private int mScreenWidth;
    private int mScreenHeight;
    private static ScreenLocalRecordManager instance;
    public Intent mData = null;
    private Activity mActivity;
    /**
     * Both worker loops test this flag on each pass; release() clears it to stop them.
     */
    private volatile boolean mIsRun = false;

    public static int IMAGEQUALITY_HIGH = 3000 * 1000;//高清3000k
    public static int IMAGEQUALITY_LOW = 1000 * 1000;//流畅1000k
    /**
     * Drives both bitrate and frame rate in createMediaCodec: high gives 3,000,000 / 100,000 = 30
     * fps, low gives 10 fps.
     */
    public static int imageQuality = IMAGEQUALITY_HIGH;
    /**
     * Reused by every dequeue in recordVirtualDisplay, which is the only code that touches it.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Capacity is 1000, but the recorder drops the oldest packet whenever five are waiting, so it
     * stays far below that.
     */
    public static ArrayBlockingQueue<byte[]> sendQueue = new ArrayBlockingQueue<>(1000);
    private volatile ScreenRecorderThread mScreenRecorderThread;
    private RandomAccessFile mH264DataFile = null;

    public int mResultCode = 0;
    public Context mContext;
    private DisplayMetrics mDm;

    /**
     * Built on first call with the application context, so it has a projection manager and screen
     * size from then on.
     */
    public static ScreenLocalRecordManager getInstance() {
        if (instance == null) {
            instance = new ScreenLocalRecordManager(AppManager.I().getApplicationContext());
        }
        return instance;
    }

    /**
     * With a null context there is no projection manager, so startScreenRecord returns at once.
     */
    public ScreenLocalRecordManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mScreenWidth = ScreenUtils.getScreenWidth(context);
            mScreenHeight = ScreenUtils.getScreenHeight(context);
            mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    public OnGetBytesListener mOnGetBytesListener;

    public void setOnGetBytesListener(OnGetBytesListener onGetBytesListener) {
        this.mOnGetBytesListener = onGetBytesListener;
    }

    public void destroy() {
        mIsRun = false;
        release();
    }

    /**
     * The permission result comes back to the given activity, which has to pass it to
     * onActivityResult for capture to start.
     */
    public void startScreenRecord(Activity activity) {
        mActivity = activity;
        if (mMediaProjectionManager == null || activity == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            ToastUtil.makeToast(activity.getString(R.string.screen_erroe));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Starts only when nothing is running: after release() the thread reference is null
            // and mIsRun is false, so a second grant during a running capture is ignored.
            if (mScreenRecorderThread == null && !mIsRun && resultCode == Activity.RESULT_OK) {
                FloatMenuManager.getInstance().startFloatView(mActivity);
                StatusOrder order = new StatusOrder("CameraShare", 1);
                TCPClient.getInstance(mActivity).sendMessage(order);
                mResultCode = resultCode;
                mData = data;
                start();
            }
        }
    }

    /**
     * Also reached from resetImageQuality, where it reuses the stored result code and intent to
     * obtain a new projection.
     */
    private void start() {
        mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mData);
        if (mMediaProjection != null) {
            mIsRun = true;
            mScreenRecorderThread = new ScreenRecorderThread();
            mScreenRecorderThread.start();
            mSendThread = new SendThread();
            mSendThread.start();
        }

    }

    /**
     * Runs on the recorder thread. It returns without creating a codec when there is no projection
     * or no AVC encoder, and recordVirtualDisplay then exits at once.
     */
    private void createMediaCodec(MediaProjection mediaProjection) {
        if (mediaProjection == null) {
            return;
        }
        MediaCodecInfo mediaCodecInfo = selectCodec();
        if (mediaCodecInfo == null) {
            return;
        }
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mScreenWidth, mScreenHeight);
        // Surface format: frames arrive through the input surface from the virtual display, not
        // through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);//颜色空间 从 MediaCodecInfo 的 CodecCapabilities 中选择
        format.setInteger(MediaFormat.KEY_BIT_RATE, imageQuality);//比特率(比特率越高，传送数据速度越快 800 * 1000 = 800k/s  1000 * 1000 = 1m/s)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, imageQuality / 100000);//每秒帧数
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        // Picks the highest Baseline level the codec reports, starting from 1; with Baseline
        // levels 1, 8 and 512 listed, 512 is set.
        int maxcodeclevel = 1;
        for (MediaCodecInfo.CodecProfileLevel l : profileLevels) {
            if (l.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                if (l.level > maxcodeclevel) {
                    maxcodeclevel = l.level;
                }
            }
        }
        format.setInteger(MediaFormat.KEY_LEVEL, maxcodeclevel);
        // Held against release(): a thread whose capture release() has ended creates nothing.
        synchronized (this) {
            // A thread that release() has already dropped creates nothing here.
            if (Thread.currentThread() != mScreenRecorderThread) {
                return;
            }
            try {
                mMediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
                mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                Surface surface = mMediaCodec.createInputSurface();
                // The virtual display renders the screen at density 1 straight into the encoder's
                // input surface.
                mVirtualDisplay = mediaProjection.createVirtualDisplay("display",
                        mScreenWidth, mScreenHeight, 1,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        surface, null, null);
                mMediaCodec.start();
            } catch (Exception e) {
                // The capture cannot run: the user is told, and the screen ends it as if it were stopped.
                LSUtil.EPrint(e);
                // Posted because the toast and event must run on the handler's thread, not the
                // recorder thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeToast(R.string.screen_erroe);
                        EventBus.getDefault().post(new StopScreenEvent());
                    }
                });
            }
        }
    }

    /**
     * The capture is torn down first, so the flipped bitrate only takes effect when start() builds
     * a new codec 50 ms later.
     */
    public void resetImageQuality() {
        release();
        imageQuality = imageQuality == IMAGEQUALITY_HIGH ? IMAGEQUALITY_LOW : IMAGEQUALITY_HIGH;
        LSUtil.Ld("宽：" + mScreenWidth + "," + "高：" + mScreenHeight);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 50);
    }

    /**
     * Created on the thread that builds the manager and bound to that thread's looper; every
     * posted toast, event and restart runs there.
     */
    Handler mHandler = new Handler();

    /**
     * Returns the first encoder in the codec list that supports AVC, or null when there is none.
     */
    private static MediaCodecInfo selectCodec() {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo.isEncoder()) {
                String[] types = mediaCodecInfo.getSupportedTypes();
                for (String s : types) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(s)) {
                        return mediaCodecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Drains encoded packets from the codec into sendQueue until capture stops or this thread is
     * replaced.
     */
    private void recordVirtualDisplay() {
        // A thread whose capture has been released leaves, even when a new capture runs.
        while (mIsRun && Thread.currentThread() == mScreenRecorderThread) {
            try {
                // Local copy so the calls below use one codec even if release() clears the field;
                // calls on a released codec throw, and the catch at the end logs the error and
                // lets the loop re-check its conditions.
                MediaCodec codec = mMediaCodec;
                if (codec != null) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-checked after the sleep because release() may have run meanwhile.
                    if (mMediaCodec == null)
                        continue;
                    LSUtil.Ld("1");
                    ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
                    LSUtil.Ld("2");
                    // A timeout of -1 blocks until the encoder has output or a status change.
                    int encoderIndex = codec.dequeueOutputBuffer(mBufferInfo, -1);
                    LSUtil.Ld("3");
                    // Leaves the drain loop, which ends this recorder thread.
                    if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderOutputBuffers = codec.getOutputBuffers();
                    } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    } else {
                        if (encoderIndex >= 0) {
                            if (mBufferInfo.size != 0) {
                                final byte[] dataToWrite = new byte[mBufferInfo.size];
                                ByteBuffer encodedData = encoderOutputBuffers[encoderIndex];
                                encodedData.position(mBufferInfo.offset);
                                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                                encodedData.get(dataToWrite, 0, mBufferInfo.size);

                                // Keeps only the newest packets: with five waiting, the oldest is
                                // dropped before adding, so the size goes 5, 4, 5.
                                if (sendQueue.size() >= 5) {
                                    sendQueue.poll();
                                }
                                sendQueue.add(dataToWrite);
                            }
                            codec.releaseOutputBuffer(encoderIndex, false);
                        }
                    }
                } else {
                    // No codec means creation failed or release() ran, so the thread ends.
                    break;
                }
            } catch (Exception e) {
                Log.i("获取出错：", "" + e.getMessage());
            }
        }
    }


    private synchronized void release() {
        // Cleared first so both worker loops stop. The threads are not joined; with their
        // references dropped they leave their loops even when a new capture starts, and a recorder
        // thread still creating its codec waits for this and then creates nothing.
        mIsRun = false;
        // The codec is stopped before the display and projection that feed it are released.
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        mScreenRecorderThread = null;
        mSendThread = null;
    }

    public interface OnGetBytesListener {
        void getBytes(byte[] bytes);
    }

    /**
     * Wakes every 20 ms and forwards at most one packet per wake, so at most about 50 packets a
     * second.
     */
    public class SendThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mIsRun && this == mSendThread) {
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sendQueue.size() > 0) {
                    byte[] bytes = sendQueue.poll();
                    // A packet polled while no listener is set is dropped.
                    if (mOnGetBytesListener != null) {
                        // Orientation on the TCP client is refreshed before every packet handed
                        // on.
                        checkFullScreen();
                        mOnGetBytesListener.getBytes(bytes);
                    }
                }
            }
        }
    }

    /**
     * 检查是否是全屏幕
     */
    public boolean checkFullScreen() {
        // Compares the current activity's display size: wider than tall sets orientation 5 and
        // returns true; otherwise, including square, it sets 0 and returns false.
        boolean isFull = false;
        mDm = new DisplayMetrics();
        AppManager.I().currentActivity().getWindowManager().getDefaultDisplay().getMetrics(mDm);
        int screenWidth = mDm.widthPixels;
        int screenHeight = mDm.heightPixels;
        if (screenWidth > screenHeight) {
            isFull = true;
            TCPClient.getInstance(AppManager.I().currentActivity()).orientation = 5;
        } else {
            TCPClient.getInstance(AppManager.I().currentActivity()).orientation = 0;
        }
        return isFull;
    }

    /**
     * Codec creation and draining run on this one thread, which is what the thread-identity checks
     * in createMediaCodec and recordVirtualDisplay compare against.
     */
    private class ScreenRecorderThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Reads mMediaProjection when the thread runs; if release() has already cleared it,
            // nothing is created and the drain loop ends.
            createMediaCodec(mMediaProjection);
            recordVirtualDisplay();
        }
    }
}
