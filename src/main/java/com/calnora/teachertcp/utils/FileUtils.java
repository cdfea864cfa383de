/*
 * Returns the cache directory through AppManager's context, so AppManager must already hold that
 * context.
 */
package com.calnora.teachertcp.utils;

import com.calnora.teachertcp.base.AppManager;

import java.io.File;

public class FileUtils {

    /**
     * 应用的缓存目录（图片、头像等临时文件）
     */
    public static File getCachePath() {
        return AppManager.I().getApplicationContext().getCacheDir();
    }
}
