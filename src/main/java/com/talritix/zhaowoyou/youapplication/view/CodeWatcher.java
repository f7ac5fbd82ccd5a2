package com.talritix.zhaowoyou.youapplication.view;

import android.text.Editable;
import android.widget.TextView;

import com.bumptech.glide.o.g_2;

/**
 * Applies the base watcher's handling to the code field only when g_2.d returns false for the new
 * text.
 */
class CodeWatcher extends ErrorClearWatcher {

    CodeWatcher(VerifyCodeDialog dialog, TextView codeErrorText) {
        super(codeErrorText);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!g_2.d(editable.toString()))
            super.afterTextChanged(editable);
    }
}
