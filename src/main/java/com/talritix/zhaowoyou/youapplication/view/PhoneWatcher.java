/*
 * Adds to ErrorClearWatcher's handling of the phone field in a VerifyCodeDialog: after each edit
 * it also hides the dialog's code error text if the code field is empty.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;

class PhoneWatcher extends ErrorClearWatcher {
    /**
     * Its codeEdit and codeErrorText fields are read directly, so they must stay visible to this
     * package.
     */
    final VerifyCodeDialog dialog;

    PhoneWatcher(VerifyCodeDialog dialog, TextView errorText) {
        super(errorText);
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The inherited handling runs first, whatever the code field holds.
        super.afterTextChanged(editable);
        // 验证码为空时同时隐藏验证码错误提示
        if (CommonUtils.isEmpty(dialog.codeEdit.getText().toString()))
            dialog.codeErrorText.setVisibility(View.GONE);
    }
}
