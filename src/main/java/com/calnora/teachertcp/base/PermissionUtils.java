/*
 * Static helpers that ask PermissionGen for a fixed set of runtime permissions under a fixed
 * request code, most of them with both Activity and Fragment overloads. Results are delivered
 * through PermissionGen keyed by these codes, so callers match their grant and deny handlers on
 * the constants declared here. Overlay permission takes a different path: it goes through the
 * system settings screen instead of a runtime request.
 */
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

public class PermissionUtils {


    /**
     * Request codes 100–105 that result handlers use to tell requests apart; the video and camera
     * requests share one code.
     */
    public static final int PHOTOPERMISSIONCODE = 100;
    public static final int STORAGEPERMISSIONCODE = 101;
    public static final int VOICEPERMISSIONCODE = 102;
    /**
     * Shared by the video requests and by requestCameraPermission, so their results arrive under
     * the same code.
     */
    public static final int VIDEOPERMISSIONCODE = 103;
    public static final int LOCATIONPERMISSIONCODE = 104;
    public static final int OVERLAYPERMISSIONCODE = 105;


    /**
     * Camera only; the Fragment overload below sends the same request with the fragment as target.
     */
    public static void requestPhotoPermission(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(PHOTOPERMISSIONCODE)
                .permissions(
                        Manifest.permission.CAMERA
                )
                .request();
    }

    public static void requestPhotoPermission(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(PHOTOPERMISSIONCODE)
                .permissions(
                        Manifest.permission.CAMERA
                )
                .request();
    }

    /**
     * Camera, external-storage read and audio recording are asked for in a single request, so one
     * result covers all three.
     */
    public static void requestVideoPermission(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(VIDEOPERMISSIONCODE)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    public static void requestVideoPermission(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(VIDEOPERMISSIONCODE)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    /**
     * Asks only for CAMERA but reports under VIDEOPERMISSIONCODE, not PHOTOPERMISSIONCODE, so its
     * result is handled alongside video results.
     */
    public static void requestCameraPermission(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(VIDEOPERMISSIONCODE)
                .permissions(
                        Manifest.permission.CAMERA
                )
                .request();
    }

    /**
     * Asks only for read access to external storage, not write access.
     */
    public static void requestStoragePermission(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(STORAGEPERMISSIONCODE)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request();
    }


    public static void requestStoragePermission(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(STORAGEPERMISSIONCODE)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request();
    }

    /**
     * Microphone access alone, used for voice recording.
     */
    public static void requestVoicePermission(Activity context) {

        PermissionGen.with(context)
                .addRequestCode(VOICEPERMISSIONCODE)
                .permissions(
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    public static void requestVoicePermission(Fragment context) {
        PermissionGen.with(context)
                .addRequestCode(VOICEPERMISSIONCODE)
                .permissions(
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    /**
     * Fine and coarse location are asked for together; there is no Fragment overload, so fragments
     * must pass their activity.
     */
    public static void requestLocationPermission(Activity context) {
        PermissionGen.with(context)
                .addRequestCode(LOCATIONPERMISSIONCODE)
                .permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .request();
    }
    /**
     * 悬浮窗权限不能动态申请：已允许时直接回调成功方法，否则打开系统设置页，用户返回后在
     * onActivityResult 里以 OVERLAYPERMISSIONCODE 收到，再用 Settings.canDrawOverlays 判断。
     */
    public static void requestOverlayPermission(Activity context) {
        // Settings.canDrawOverlays exists only from API 23, and the version check short-circuits
        // before it; below API 23 control goes straight to the success dispatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), OVERLAYPERMISSIONCODE);
            return;
        }
        // Feeds PermissionGen a made-up result with SYSTEM_ALERT_WINDOW set to PERMISSION_GRANTED,
        // so the caller's success handler for OVERLAYPERMISSIONCODE runs exactly as for a real
        // grant.
        PermissionGen.onRequestPermissionsResult(context, OVERLAYPERMISSIONCODE,
                new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
