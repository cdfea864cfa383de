/*
 * Streams the camera to the computer and takes a still from it. onResume opens the camera at
 * 1280×720 and starts live mode, which empties the shared static queue, starts the encoder and
 * sends CAMERASHARE 1. Each preview frame then goes into that queue and into mLastFrame. The
 * shutter turns the newest frame into a JPEG file, appends it to the imageSave list, sends its
 * bytes over the byte channel and opens the image control screen. onPause stops live mode and
 * releases the camera. surfaceCreated needs the camera that onResume opened.
 */
package com.calnora.teachertcp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.ImageInfo;
import com.calnora.teachertcp.bean.StatusOrder;
import com.calnora.teachertcp.bean.TransByteTCP;
import com.calnora.teachertcp.live.H264HardEncoder;
import com.calnora.teachertcp.tagging.TaggingView;
import com.calnora.teachertcp.utils.BitmapUtils;
import com.calnora.teachertcp.utils.FileUtils;
import com.calnora.teachertcp.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 相机界面：显示时把预览帧交给 H264HardEncoder 推到电脑端（CameraShare 1/0），
 * 拍照后照片经 byte 通道发给电脑，并打开图片批注界面。
 */
@SuppressWarnings("deprecation")
public class CalnoRaMediaActivity extends OtherBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One size is used for the preview, the encoder and the NV21 to bitmap conversion, so all
     * three must agree.
     */
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final int FRAMERATE = 30;

    //预览帧(NV21)，H264HardEncoder 从这里取
    public static ArrayBlockingQueue<byte[]> YUVQueue = new ArrayBlockingQueue<byte[]>(10);

    private Camera mCamera;
    private H264HardEncoder mEncoder;
    private SurfaceHolder mHolder;
    private byte[] mLastFrame;

    @Override
    protected int getContentView() {
        return R.layout.activity_media;
    }

    @Override
    protected void initView() {
        mHolder = ((SurfaceView) findView(R.id.sv_media_preview)).getHolder();
        mHolder.addCallback(this);
        setListener(findView(R.id.btn_media_shutter));
        // The fourth argument works out to 1280 × 720 × 4 = 3,686,400.
        mEncoder = H264HardEncoder.getInstance(WIDTH, HEIGHT, FRAMERATE, WIDTH * HEIGHT * 4, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        mCamera.setParameters(parameters);
        // Only rotates what the SurfaceView shows; the bytes passed to onPreviewFrame keep the
        // 1280×720 landscape layout that the encoder and nv21ToBitmap are given.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        startLive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLive();
        // The callback is cleared before stopPreview and release, so no frame arrives for a
        // released camera; mCamera is then nulled until the next onResume.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private void startLive() {
        YUVQueue.clear();
        mEncoder.start();
        TCPClient.getInstance(activity).sendMessage(new StatusOrder(StatusOrder.CAMERASHARE, 1));
    }

    private void stopLive() {
        // The isRunning guard keeps onPause from sending a second CAMERASHARE 0 after takePhoto
        // has already stopped live mode.
        if (!H264HardEncoder.isRunning) return;
        mEncoder.stop();
        TCPClient.getInstance(activity).sendMessage(new StatusOrder(StatusOrder.CAMERASHARE, 0));
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mLastFrame = data;
        // 只留最新的几帧
        if (YUVQueue.size() >= 10) {
            YUVQueue.poll();
        }
        YUVQueue.add(data);
    }

    @Override
    protected void viewOnClick(int viewID) {
        // mLastFrame stays null until the first preview frame, so a shutter press before then does
        // nothing.
        if (viewID == R.id.btn_media_shutter && mLastFrame != null) {
            takePhoto(mLastFrame);
        }
    }

    /**
     * 当前帧存成 JPEG，加入 imageSave 列表，经 byte 通道发给电脑，再打开图片批注界面
     */
    private void takePhoto(byte[] frame) {
        // Live mode stops first, so the encoder halts and the computer gets CAMERASHARE 0 before
        // the photo bytes are sent.
        stopLive();
        Bitmap bitmap = BitmapUtils.nv21ToBitmap(frame, WIDTH, HEIGHT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] jpeg = out.toByteArray();
        // The bitmap is only needed for compress; the JPEG bytes in jpeg are used for both the
        // file and the send.
        bitmap.recycle();

        // The file name is the current time in milliseconds, under a photo folder that mkdirs
        // creates if it is missing.
        File file = new File(FileUtils.getCachePath(), "photo/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jpeg);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error nothing is added to the list, nothing is sent and no screen opens.
            return;
        }
        String path = file.getAbsolutePath();

        Gson gson = new Gson();
        String temp = (String) SPUtils.get(activity, "imageSave", "");
        List<ImageInfo> allImage;
        // An empty or missing imageSave value starts a new list, and the parse is skipped.
        if (TextUtils.isEmpty(temp)) {
            allImage = new ArrayList<>();
        } else {
            allImage = gson.fromJson(temp, new TypeToken<ArrayList<ImageInfo>>() {}.getType());
        }
        // The photo gets the next 1-based number: with three saved images it is 4, and that number
        // is also passed as CURRENTINDEXINPPT.
        int number = allImage.size() + 1;
        allImage.add(new ImageInfo(path, path, number));
        SPUtils.put(activity, "imageSave", gson.toJson(allImage));

        // Frame number 0; TransByteTCP splits the JPEG into 1300-byte packets and sends nothing
        // when the TCP client is not connected.
        TransByteTCP.getInstance().transByte(0, jpeg, activity);

        // 从图片界面来时回到原来那个界面(onNewIntent)
        Intent intent = new Intent(activity, CalnoRaImageControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CalnoRaImageControlActivity.CURRENTPATH, path);
        intent.putExtra(CalnoRaImageControlActivity.CURRENTVIEW, TaggingView.VIEW_PHOTO);
        intent.putExtra(CalnoRaImageControlActivity.CURRENTINDEXINPPT, number);
        startActivity(intent);
        // finish leads to onPause, where stopLive returns at once and the camera is released.
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed setPreviewDisplay is only logged; startPreview still runs.
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
