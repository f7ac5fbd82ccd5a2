package com.talritix.zhaowoyou.youapplication.view;

import android.text.Editable;
import android.widget.TextView;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;

/**
 * Applies the base watcher's handling to the code field only when CommonUtils.isEmpty returns
 * false for the new text.
 */
class CodeWatcher extends ErrorClearWatcher {

    CodeWatcher(VerifyCodeDialog dialog, TextView codeErrorText) {
        super(codeErrorText);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!CommonUtils.isEmpty(editable.toString()))
            super.afterTextChanged(editable);
    }
}
