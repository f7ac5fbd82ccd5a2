/*
 * Shows one order's details in a fixed dialog that cannot be cancelled and that vibrates the
 * device from creation until it is dismissed. The constructor starts the vibration, inflates the
 * layout, keeps references to the text views and sets the window width to 300 dp. bindOrder fills
 * those views from an order, masking the phone number. The confirm button dismisses through
 * DismissClickListener, and the dismiss override cancels the vibration. The context must be an
 * Activity, because both the vibration calls cast it.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.utilslib.ScreenUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.util.CommonUtils;

public class OrderInfoDialog extends Dialog {
    private TextView productNameView;
    private TextView userNameView;
    private TextView bookingTimeView;
    private TextView meetingPlaceView;
    private TextView touristNumberView;
    private TextView confirmButton;
    private Context context;

    public OrderInfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        long[] pattern = {300, 2000};
        // The vibration starts in the constructor, not in show, so it runs from creation until
        // dismiss cancels it.
        CommonUtils.vibrate((Activity) context, pattern, true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.diglog_orderinfo, null);
        // The content view asks for 90% of the screen width, while the window itself is later set
        // to 300 dp wide.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT));
        productNameView = view.findViewById(R.id.tv_productName);
        userNameView = view.findViewById(R.id.tv_contact);
        bookingTimeView = view.findViewById(R.id.tv_bookingTime);
        meetingPlaceView = view.findViewById(R.id.tv_meetingPlace);
        touristNumberView = view.findViewById(R.id.tv_touristNumber);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new DismissClickListener(this));
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.dpToPx(context.getResources(), 300);
        getWindow().setAttributes(params);
    }

    /**
     * This only sets text views, so it can be called before or after show. The phone number is
     * masked as in the order list.
     */
    public void bindOrder(OrderModel.DataBean.BizListInfoBean order) {
        productNameView.setText(order.getProductName());
        userNameView.setText(order.getUserName() + " ：" + ScreenUtils.maskPhoneNumber(order.getContactsPhone()));
        bookingTimeView.setText(order.getBookingDateTime());
        meetingPlaceView.setText(order.getMeetingPlace());
        touristNumberView.setText(order.getTouristNumber() + "人");
    }

    @Override
    public void dismiss() {
        // The vibration is cancelled before the dialog closes, so every path through dismiss stops
        // it.
        CommonUtils.cancelVibrate((Activity) context);
        super.dismiss();
    }
}
