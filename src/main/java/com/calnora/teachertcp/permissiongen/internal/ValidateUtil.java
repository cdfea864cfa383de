/*
 * Checks permission request results by comparing each entry against
 * PackageManager.PERMISSION_GRANTED.
 */
package com.calnora.teachertcp.permissiongen.internal;

import android.content.pm.PackageManager;

public class ValidateUtil {
    /**
     * 验证授权情况
     *
     * @return true表示全部授权，false表示没有赋予全部权限
     */
    public static boolean verifyGrants(int... grantResults) {
        // The loop stops at the first entry that is not granted; an empty or omitted argument list
        // skips it and returns true.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
