package com.calnora.teachertcp.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.calnora.teachertcp.permissiongen.PermissionGen;

/**
 * Runtime permission helpers built on PermissionGen. The request code tells result callbacks which
 * request answered, so each code here must stay distinct from the others.
 */
public class PermissonUtils {


    public static final int PHOTOPERMISSONCODE = 100;
    public static final int STORAGEPERMISSONCODE = 101;
    public static final int VOICEPERMISSONCODE = 102;
    /**
     * Shared by the video requests and by requestCameraPermisson, so their results arrive under
     * the same code.
     */
    public static final int VeidioPERMISSONCODE = 103;
    public static final int LOCATIONPERMISSONCODE = 104;
    public static final int OVERLAYPERMISSONCODE = 105;


    /**
     * The Activity and Fragment overloads ask for the same permissions under the same code.
     */
    public static void requestPhotoPermisson(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(PHOTOPERMISSONCODE)
                .permissions(
                        Manifest.permission.CAMERA
                )
                .request();
    }

    public static void requestPhotoPermisson(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(PHOTOPERMISSONCODE)
                .permissions(
                        Manifest.permission.CAMERA
                )
                .request();
    }

    /**
     * Video needs camera, storage reading and microphone at once. All three are asked in one
     * request under one code.
     */
    public static void requestVediePermisson(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(VeidioPERMISSONCODE)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    public static void requestVediePermisson(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(VeidioPERMISSONCODE)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    /**
     * Asks only for CAMERA but reports under VeidioPERMISSONCODE, not PHOTOPERMISSONCODE, so its
     * result is handled alongside video results.
     */
    public static void requestCameraPermisson(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(VeidioPERMISSONCODE)
                .permissions(
                        Manifest.permission.CAMERA
                )
                .request();
    }

    public static void requestStoragePermisson(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(STORAGEPERMISSONCODE)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request();
    }


    public static void requestStoragePermisson(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(STORAGEPERMISSONCODE)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request();
    }

    public static void requestVoicePermisson(Activity context) {

        PermissionGen.with(context)
                .addRequestCode(VOICEPERMISSONCODE)
                .permissions(
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    public static void requestVoicePermisson(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(VOICEPERMISSONCODE)
                .permissions(
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    /**
     * Fine and coarse location are requested together under one code.
     */
    public static void requestLocationPermisson(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(LOCATIONPERMISSONCODE)
                .permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .request();
    }
    /**
     * 悬浮窗权限不能动态申请：已允许时直接回调成功方法，否则打开系统设置页，用户返回后在
     * onActivityResult 里以 OVERLAYPERMISSONCODE 收到，再用 Settings.canDrawOverlays 判断。
     */
    public static void requestOverlayPermisson(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), OVERLAYPERMISSONCODE);
            return;
        }
        PermissionGen.onRequestPermissionsResult(context, OVERLAYPERMISSONCODE,
                new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
