/*
 * Runs a runtime permission request as a chained builder. The with method picks the Activity or
 * Fragment that gets the results, and permissions must be set before request, which checks each
 * one and asks only for those not yet granted. The page forwards its result to the static
 * onRequestPermissionsResult, and every path ends in doExecute, which uses reflection to find and
 * call the annotated methods that match.
 */
package com.calnora.teachertcp.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.calnora.teachertcp.permissiongen.internal.ValidateUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 运行时权限申请。结果交给对象中 requestCode 相同的 @PermissionSuccess / @PermissionFail 方法。
 * 用法：PermissionGen.with(activity).addRequestCode(100).permissions(...).request();
 * 页面的 onRequestPermissionsResult 里调用 PermissionGen.onRequestPermissionsResult(this, ...)。
 */
public class PermissionGen {
    private Object object;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Object object) {
        this.object = object;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public static PermissionGen with(Fragment fragment) {
        return new PermissionGen(fragment);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 低于 6.0 或已全部授权时直接回调成功方法，否则只申请未授权的权限
     */
    public void request() {
        // Below API 23 there are no runtime permissions, so the success methods run at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doExecute(object, requestCode, PermissionSuccess.class);
            return;
        }
        // For a Fragment, getActivity must be non-null, so the fragment has to be attached.
        Activity activity = object instanceof Activity ? (Activity) object : ((Fragment) object).getActivity();
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty list means every requested permission is already granted.
        if (denied.isEmpty()) {
            doExecute(object, requestCode, PermissionSuccess.class);
        } else if (object instanceof Activity) {
            activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        } else {
            ((Fragment) object).requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Exactly one annotation type is searched for each result: the success methods or the fail
        // methods, never both.
        if (ValidateUtil.verifyGrants(grantResults)) {
            doExecute(object, requestCode, PermissionSuccess.class);
        } else {
            doExecute(object, requestCode, PermissionFail.class);
        }
    }

    /**
     * 调用带该注解且 requestCode 相同的方法（无参数）
     */
    private static void doExecute(Object object, int requestCode, Class<? extends Annotation> annotation) {
        // getDeclaredMethods covers private methods but only those declared on the object's own
        // class, not inherited ones. Every method that matches runs.
        for (Method method : object.getClass().getDeclaredMethods()) {
            Annotation a = method.getAnnotation(annotation);
            if (a == null) {
                continue;
            }
            // The annotation passed in here is always PermissionSuccess or PermissionFail, so the
            // cast picks whichever fits.
            int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
                    : ((PermissionFail) a).requestCode();
            if (code == requestCode) {
                try {
                    method.setAccessible(true);
                    // The method is called with no arguments, so a callback that takes parameters
                    // fails.
                    method.invoke(object);
                } catch (Exception e) {
                    // Any reflection failure, or an exception thrown by the callback itself,
                    // reaches the caller as an unchecked RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
