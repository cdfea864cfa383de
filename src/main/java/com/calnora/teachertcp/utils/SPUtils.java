/*
 * Stores strings in the private SharedPreferences file share_data; each write opens an editor and
 * commits it at once.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取（字符串），所有数据存于同一个文件
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // commit() writes to disk before returning, so the call blocks the current thread and
        // later reads see the new value.
        sp(context).edit().putString(key, value).commit();
    }

    /**
     * 没有该键时返回默认值
     */
    public static Object get(Context context, String key, String defaultValue) {
        // Returns getString's String typed as Object, so callers cast it back to String.
        return sp(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }

    public static void clear(Context context) {
        // Removes every key in share_data, including the user saved by Utils.
        sp(context).edit().clear().commit();
    }
}
