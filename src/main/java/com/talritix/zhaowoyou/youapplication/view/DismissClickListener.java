/*
 * View click handler that closes the order info dialog it was given.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final OrderInfoDialog dialog;

    DismissClickListener(OrderInfoDialog orderInfoDialog) {

        dialog = orderInfoDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
