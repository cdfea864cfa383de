/*
 * Runs a QR scan screen. onResume opens the camera and registers this as the preview callback,
 * surfaceCreated attaches the surface and starts the preview, and each preview frame is decoded
 * until one succeeds. The first decoded text goes back to the caller with RESULT_OK, after which
 * the callback is removed and the screen finishes. onPause stops and releases the camera, so each
 * resume works from a freshly opened one.
 */
package com.calnora.teachertcp.zbar;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnora.R;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：预览帧(NV21)的亮度平面交给 zxing 解码，结果放在 result_string 里返回
 */
@SuppressWarnings("deprecation")
public class ZbarActivity extends OtherBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    /**
     * One reader serves every frame, and decode is called only from preview callbacks.
     */
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected int getContentView() {
        return R.layout.activity_zbar;
    }

    @Override
    protected void initView() {
        mHolder = ((SurfaceView) findView(R.id.sv_zbar_preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        // This rotates only what is shown on screen; frames passed to onPreviewFrame keep the
        // sensor's own layout.
        mCamera.setDisplayOrientation(90);
        // Read once per resume; onPreviewFrame takes it as the frame size, so the preview size
        // must not change while the camera is open.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before stopping, so no frame arrives for a camera that is being
        // released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Relies on onResume having opened mCamera; the preview starts only once a surface
            // exists to show it on.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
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

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int w = mPreviewSize.width;
        int h = mPreviewSize.height;
        // Covers the whole frame; the luminance source reads only the first w*h bytes, which are
        // the Y plane of NV21.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
        Result result;
        try {
            // HybridBinarizer thresholds the luminance locally, then QRCodeReader searches for a
            // code; not-found, checksum and format failures are all ReaderException.
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;// 这一帧没有二维码，等下一帧
        }
        // Stops further callbacks, so a later frame cannot deliver a second result while the
        // activity finishes.
        camera.setPreviewCallback(null);
        Intent intent = new Intent();
        intent.putExtra("result_string", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
