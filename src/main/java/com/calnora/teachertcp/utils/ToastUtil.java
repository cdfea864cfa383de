/*
 * Shows short Android toasts with horizontally centred text from any thread, replacing any toast
 * this class is still showing. Every overload first moves to the main thread, either through the
 * given Activity's runOnUiThread or by posting to a Handler on the main Looper. On that thread it
 * cancels the toast held in the shared static field, builds a new one, centres its message view
 * and shows it. The overloads that take no Activity use the application context from
 * AppManager.I().
 */
package com.calnora.teachertcp.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.CheckDataUtils;

public class ToastUtil {
    /**
     * The toast most recently built by any overload, kept so that the next call can cancel it
     * first; it is only touched inside runnables that run on the main thread.
     */
    private static Toast toast;
    /**
     * The message TextView of the current toast, looked up again by android.R.id.message each time
     * a toast is built.
     */
    private static TextView tv;
    private final String TAG = "ToastUtil.class";

    /**
     * Does nothing when activity is null or CheckDataUtils.isEmpty(title) holds, so no blank toast
     * appears. runOnUiThread runs the body at once when already on the UI thread and posts it
     * otherwise.
     */
    public static void makeToast(Activity activity, String title) {
        if (activity != null && !CheckDataUtils.isEmpty(title))
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling first stops toasts from queuing behind one another, so three
                    // quick calls leave only the third visible instead of showing all three in
                    // turn.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activity, title, Toast.LENGTH_SHORT);
                    tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    // CENTER_HORIZONTAL centres each line of a message that wraps onto several
                    // lines, not just the block as a whole.
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    toast.show();
                }
            });
    }

    /**
     * Takes a string resource id instead of text, so there is no emptiness check, only the null
     * check on activity.
     */
    public static void makeToast(final Activity activity, final int s) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
                    tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    toast.show();
                }
            });
    }

    /**
     * Same as the resource-id variant, but the caller's duration is passed straight to
     * Toast.makeText.
     */
    public static void makeToast(final Activity activity, final int s, final int length) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activity, s, length);
                    tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    toast.show();
                }
            });
    }
    /**
     * Unlike the other Activity overloads, this one posts through a main-looper Handler and does
     * not check its arguments before posting.
     */
    public static void makeToast(final Activity activity, final String s,final  int length) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activity, s, length);
                    tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    toast.show();
                }
            });
    }
    /**
     * Uses the application context, so it needs no Activity and can be called from callbacks on
     * any thread. The runnable is always queued, even from the main thread, so the toast appears
     * after the current message has been handled.
     */
    public static void makeToast(final String s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(AppManager.I().getApplicationContext(), s, Toast.LENGTH_SHORT);
                tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                toast.show();
            }
        });
    }

    /**
     * Resource-id form of the context-free variant, shown for Toast.LENGTH_SHORT.
     */
    public static void makeToast(final int s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(AppManager.I().getApplicationContext(), s, Toast.LENGTH_SHORT);
                tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                toast.show();
            }
        });
    }

    /**
     * Context-free variant with a caller-chosen duration.
     */
    public static void makeToast(final String s, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(AppManager.I().getApplicationContext(), s, length);
                tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                toast.show();
            }
        });
    }
    /**
     * Resource-id, context-free variant with a caller-chosen duration.
     */
    public static void makeToast(final int s, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(AppManager.I().getApplicationContext(), s, length);
                tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                toast.show();
            }
        });
    }
}
