/*
 * Dialog button handler that opens the system dialer with the order's contact phone number filled
 * in. ACTION_DIAL only prefills the number and leaves placing the call to the user.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;

class DialPhoneListener implements DialogInterface.OnClickListener {
    final OrderDialog.MyAdapter adapter;
    final OrderModel.DataBean.BizListInfoBean bean;

    DialPhoneListener(OrderDialog.MyAdapter myAdapter, OrderModel.DataBean.BizListInfoBean lastBean) {

        adapter = myAdapter;
        bean = lastBean;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + bean.getContactsPhone()));
        // NEW_TASK is set because the intent is started from the context the order dialog holds
        // rather than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.orderDialog.context.startActivity(intent);
    }
}
