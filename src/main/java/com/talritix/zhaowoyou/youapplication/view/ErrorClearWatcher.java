/*
 * A TextWatcher whose only action is in afterTextChanged: after every edit, including one that
 * empties the field, it hides the given error view with GONE, so its layout space collapses.
 * PhoneWatcher builds on it by calling super first.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Hides a field's error text once the field is edited.
 */
public class ErrorClearWatcher implements TextWatcher {
    private final TextView errorText;

    public ErrorClearWatcher(TextView errorText) {
        this.errorText = errorText;
    }

    /**
     * The other two callbacks are intentionally empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        errorText.setVisibility(View.GONE);
    }
}
