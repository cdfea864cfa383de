/*
 * Null-or-empty checks for text and collections; each returns true for null as well as for zero
 * length or no elements.
 */
package com.calnora.teachertcp.base;

import java.util.Collection;

/**
 * 数据判空
 */
public class CheckDataUtils {

    /**
     * null 或长度为 0 时为 true
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
