/*
 * Gives empty beforeTextChanged and onTextChanged, so a subclass that overrides only
 * afterTextChanged is a complete TextWatcher.
 */
package com.ralvonia.calnora.calnora;

import android.text.TextWatcher;

/**
 * TextWatcher，只需实现 afterTextChanged
 */
public abstract class MyTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
