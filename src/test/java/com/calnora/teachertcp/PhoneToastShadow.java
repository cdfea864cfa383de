/*
 * Replaces Toast.makeText under Robolectric so each toast gets a FrameLayout view holding a
 * TextView with id android.R.id.message and the toast's text, the shape ToastUtil reads. The
 * resource overload resolves the text and goes through the same path.
 */
package com.calnora.teachertcp;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A phone gives an app that targets SDK 29 a toast whose view holds android.R.id.message; ToastUtil reads it.
 */
@Implements(Toast.class)
public class PhoneToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Built by ShadowToast first, so getTextOfLatestToast still returns this text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
