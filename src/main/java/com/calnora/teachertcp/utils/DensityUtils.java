/*
 * Converts dp to pixels; adding 0.5 before truncating rounds the result, e.g. 10dp at density 1.5
 * gives 15.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
