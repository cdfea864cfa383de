/*
 * Shows or hides the soft keyboard for one EditText through InputMethodManager.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class KeyBoardUtils {

    public static void openKeyboard(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so pair it with
        // closeKeyboard.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    public static void closeKeyboard(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the view's window token, so the EditText must be attached to a window for
        // this to take effect.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
