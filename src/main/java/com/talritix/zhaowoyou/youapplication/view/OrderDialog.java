/*
 * Shows a bottom sheet listing the signed-in guide's orders, fetched from the server, with a live
 * countdown for orders about to start. init inflates the sheet, sets its peek height to the
 * content height, wires close and refresh, and starts the first load. initData posts a JSON
 * request and, on the main thread, replaces dataList in place and notifies MyAdapter. MyAdapter
 * renders each row by its timeType: 1 means in service with the complete button enabled, 2 means
 * starting soon with a per-second countdown, and 3 means days away. Countdown subscriptions are
 * kept in countdowns and disposed on dismiss, when new data arrives, or when a row is rebound.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.example.utilslib.ScreenUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.model.request.OrderRequestModel;
import com.talritix.zhaowoyou.youapplication.util.CommonUtils;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;
import com.talritix.zhaowoyou.youapplication.util.TipDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

public class OrderDialog extends BottomSheetDialog {

    private RecyclerView recycler;
    private ImageView ivClose;
    private TextView tvRefresh;
    /**
     * clear() disposes every countdown held here but leaves the composite usable, so countdowns
     * added after a dismiss or reload still work.
     */
    private CompositeDisposable countdowns = new CompositeDisposable();
    /**
     * Shared with MyAdapter as its backing list, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<OrderModel.DataBean.BizListInfoBean> dataList = new ArrayList<>();
    private MyAdapter adapter;
    Context context;
    /**
     * Only the refresh button shows this dialog. The load started from init runs without it, and
     * onComplete and onError hide it only if it is showing.
     */
    TipDialog loadingDialog;

    public OrderDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public OrderDialog(@NonNull Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected OrderDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        loadingDialog = new TipDialog(ctx, R.style.TipDialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//使状态栏透明
        this.setCanceledOnTouchOutside(true);//外部点击取消
        this.setCancelable(true);
        View view = LayoutInflater.from(ctx).inflate(R.layout.diglog_order, null);
        // All setup, including the first load, happens only when inflation yields a view.
        if (view != null) {
            setContentView(view);
            //以内容高度作为折叠高度
            view.measure(0, 0);
            // measure(0, 0) uses UNSPECIFIED specs, so the peek height equals the content's full
            // natural height and the sheet opens fully.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight(view.getMeasuredHeight());
            //获取BottomSheetDialog的内容布局控件
            View bottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            //设置BottomSheetBehavior 显示高度
            bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
            // Collapsing on dismiss makes the next show open from the peek height again.
            setOnDismissListener(dialog -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
            recycler = view.findViewById(R.id.recycler);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
            recycler.setLayoutManager(linearLayoutManager);
            adapter = new MyAdapter(dataList);
            // The adapter shows this view while dataList is empty. Its confirm button is hidden
            // because the view here only signals that there are no orders.
            View emptyView = LayoutInflater.from(ctx).inflate(R.layout.empty_view, null);
            View emptyConfirmButton = emptyView.findViewById(R.id.btn_confirm);
            emptyConfirmButton.setVisibility(View.GONE);
            adapter.setEmptyView(emptyView);
            recycler.setAdapter(adapter);
            ivClose = view.findViewById(R.id.iv_close);
            tvRefresh = view.findViewById(R.id.tv_refresh);
            ivClose.setOnClickListener(v -> {
                this.dismiss();
            });
            tvRefresh.setOnClickListener(v -> {
                // Shows the loading dialog first, so the request's onComplete or onError can hide
                // it.
                loadingDialog.show();
                initData();
            });
            // The first load runs at construction, before the sheet is shown, and without the
            // loading dialog.
            initData();
        }
    }

    /**
     * Disposes the row countdowns so they stop updating rows after the sheet closes.
     */
    @Override
    public void dismiss() {
        // Disposing before super.dismiss stops every row timer from writing to views of a closed
        // sheet.
        countdowns.clear();
        super.dismiss();
    }

    public void initData() {
        OrderRequestModel model = new OrderRequestModel();
        // The guide's key is read from the preferences entry user_id.
        model.setGuideKeyID(PreferenceUtils.getStringOrEmpty(context, "user_id"));
        OrderRequestModel.DataBean dataBean = new OrderRequestModel.DataBean();
        dataBean.setType("1");
        dataBean.setPageIndex(1);
        // Page 1 with a page size of 10000 asks for the whole list in one request, up to that many
        // orders.
        dataBean.setPageSize(10000);
        model.setData(dataBean);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , GsonUtils.toJson(model));
        // The request runs on the io scheduler, and its callbacks run on the Android main thread
        // so they can update views and show toasts.
        ApiClient.getApi().getGuideOrderList(requestBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandlingObserver(new RequestCallback() {
            @Override
            public void onComplete() {
                // Hides the loading dialog when a refresh finishes.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Object o) {
                OrderModel info = (OrderModel) o;
                // Stops the running countdowns before the rows are rebound from the new data.
                countdowns.clear();
                // The list is cleared before the code is checked, so a reply whose code is not 1
                // leaves the list empty and shows the empty view alongside the server's message.
                dataList.clear();
                if (info.getCode() == 1) {
                    // Missing data, a missing list or an empty list all leave dataList empty.
                    if (info.getData() != null && info.getData().getBizListInfo() != null && info.getData().getBizListInfo().size() > 0) {
                        dataList.addAll(info.getData().getBizListInfo());
                    }
                } else {
                    MediaUtils.showToast(context, info.getMessage());
                }
                // Notifies in every case, so the rows always match dataList, even when it is now
                // empty.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String errorMsg) {
                // On error, dataList keeps its previous contents and only the toast with errorMsg
                // is shown.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                MediaUtils.showToast(context, errorMsg);
            }
        }));
    }

    /**
     * Binds one order per row from dataList and manages that row's countdown and its call and
     * complete buttons.
     */
    class MyAdapter extends BaseQuickAdapter<OrderModel.DataBean.BizListInfoBean, BaseViewHolder> {
        final OrderDialog orderDialog = OrderDialog.this;

        public MyAdapter(@Nullable List<OrderModel.DataBean.BizListInfoBean> data) {
            super(R.layout.item_dialog_order, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderModel.DataBean.BizListInfoBean item) {
            // A rebound row stops the countdown of the order it showed before.
            Disposable countdown = (Disposable) helper.itemView.getTag(R.id.tv_servicePrompt);
            // CompositeDisposable.remove also disposes the subscription, so a reused row view
            // stops counting for the order it showed before.
            if (countdown != null) {
                countdowns.remove(countdown);
            }
            helper.setText(R.id.tv_productName, item.getProductName());
            helper.setText(R.id.tv_contact, item.getUserName() + " ：" + ScreenUtils.maskPhoneNumber(item.getContactsPhone()));
            helper.setText(R.id.tv_bookingTime, item.getBookingDateTime());
            helper.setText(R.id.tv_meetingPlace, item.getMeetingPlace());
            helper.setText(R.id.tv_touristNumber, item.getTouristNumber() + "人");
            helper.setText(R.id.tv_price, ScreenUtils.getYenSymbol() + " " + item.getOrderAmount());
            View tv_complete = helper.getView(R.id.btn_confirm);
            // Any timeType other than 1, 2 or 3 leaves the button state and prompt texts as they
            // were.
            switch (item.getTimeType()) {
                case 1:
                    tv_complete.setEnabled(true);
                    helper.setText(R.id.tv_prompt, "正在服务...");
                    helper.setText(R.id.tv_servicePrompt, "服务开始了，请记得保持微笑哦...");
                    break;
                case 2:
                    tv_complete.setEnabled(false);
                    helper.setText(R.id.tv_prompt, "即将开始");
                    // Seconds from now until the service time. For example, a service time 90
                    // minutes ahead gives 5400.
                    final int secCount = (int) ((CommonUtils.parseDate(item.getServiceTime(), "yyyy-MM-dd HH:mm:ss") - System.currentTimeMillis()) / 1000);
                    // Each row's countdown is kept in countdowns, and on the row, until dismiss,
                    // onSuccess or a rebind disposes it.
                    countdown = MediaUtils.createCountdown(secCount)
                            .subscribe(secondsLeft -> {
                                // Worked example: secondsLeft 3725 gives h "1" → "01:", min 62 %
                                // 60 = 2 → "02:" and sec 5 → "05", so the row shows 01:02:05.
                                String h = (secondsLeft / 3600) + "";
                                String min = (secondsLeft / 60 % 60) + "";
                                String sec = (secondsLeft % 60) + "";
                                // 两位及以上只取前两位，不足两位补0
                                h = secondsLeft / 3600 >= 10 ? h.substring(0, 1) + h.substring(1, 2) + ":" : "0" + h + ":";
                                min = secondsLeft / 60 % 60 >= 10 ? min.substring(0, 1) + min.substring(1, 2) + ":" : "0" + min + ":";
                                sec = secondsLeft % 60 >= 10 ? sec.substring(0, 1) + sec.substring(1, 2) : "0" + sec;
                                helper.setText(R.id.tv_servicePrompt, "该订单将于 " + h + min + sec + " 后开始服务，请做好准备");
                            }, IgnoreErrorConsumer.instance);
                    countdowns.add(countdown);
                    // The subscription is stored on the row view under the tv_servicePrompt id as
                    // a tag key, so the next convert on this view can find and remove it.
                    helper.itemView.setTag(R.id.tv_servicePrompt, countdown);
                    break;
                case 3:
                    tv_complete.setEnabled(false);
                    // Shows how many days lie between the service time and now, followed by the
                    // days-later suffix. The second line shows the service date formatted as
                    // MM-dd.
                    helper.setText(R.id.tv_prompt, CommonUtils.daysBetween(CommonUtils.parseDate(item.getServiceTime(), "yyyy-MM-dd HH:mm:ss"), System.currentTimeMillis()) + "天后");
                    helper.setText(R.id.tv_servicePrompt, "该订单将于" + CommonUtils.formatDate(item.getServiceTime(), "MM-dd") + "日开始服务，请做好准备");
                    break;
            }
            helper.setOnClickListener(R.id.btnCall, v -> {
                // Unlike the row, which masks the number, the confirmation text shows the
                // customer's name and the full phone number. The item is handed to
                // DialPhoneListener.
                CommonUtils.showDialog(OrderDialog.this.context, "拨打给：", item.getUserName() + "  " + item.getContactsPhone(), "取消", null, "呼叫"
                        , new DialPhoneListener(this, item));
            });

            // Only rows with timeType 1 enable this button. Confirming hands the item to
            // CompleteServiceListener.
            helper.setOnClickListener(R.id.btn_confirm, v -> {
                CommonUtils.showDialog(OrderDialog.this.context, "", "该订单确认已完成？", "取消", null, "完成", new CompleteServiceListener(this, item));
            });
        }
    }
}
