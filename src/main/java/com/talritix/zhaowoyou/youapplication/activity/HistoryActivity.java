/*
 * Shows the signed-in guide's past orders as a list. initView() sets up the list, its adapter and
 * an empty-state view. initData() posts a JSON request for order type "2" built from the stored
 * user_id, runs it on an IO thread and handles the reply on the main thread. The adapter and the
 * request callback share dataList: the callback refills it and notifies the adapter, which renders
 * each entry into an order row. A loading dialog is shown while the request runs.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.example.utilslib.ScreenUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.model.request.OrderRequestModel;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    /**
     * The activity owns this list and hands the same instance to the adapter, so refilling it in
     * place changes what the adapter shows once notifyDataSetChanged() is called.
     */
    private List<OrderModel.DataBean.BizListInfoBean> dataList = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_history;
    }

    @Override
    protected void initView() {
        setTitle("历史订单", null);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(dataList);
        recycler.setAdapter(adapter);

        // The adapter shows this view whenever dataList is empty, for example when there are no
        // orders or the reply carried an error code.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
        emptyView.findViewById(R.id.btnRefresh).setOnClickListener(v -> initData());
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        loadingDialog.show();
        OrderRequestModel requestModel = new OrderRequestModel();
        requestModel.setGuideKeyID(PreferenceUtils.getString(this, "user_id"));
        OrderRequestModel.DataBean dataBean = new OrderRequestModel.DataBean();
        dataBean.setType("2");
        dataBean.setPageIndex(1);
        // Page 1 with a size of 10000 asks for the whole history in one request; no further pages
        // are ever requested.
        dataBean.setPageSize(10000);
        requestModel.setData(dataBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(requestModel));
        addSubscription(ApiClient.getApi().getGuideOrderList(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                , new ErrorHandlingObserver<>(new RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        OrderModel orderModel = (OrderModel) data;
                        // The list is cleared before the code check, so a reply with any code
                        // other than 1 leaves it empty and the empty view appears.
                        dataList.clear();
                        // Code 1 counts as success; a null data object or an empty bizListInfo is
                        // still a success that simply adds no rows.
                        if (orderModel.getCode() == 1) {
                            if (orderModel.getData() != null && orderModel.getData().getBizListInfo() != null && orderModel.getData().getBizListInfo().size() > 0) {
                                dataList.addAll(orderModel.getData().getBizListInfo());
                            }
                        } else {
                            MediaUtils.showToast(HistoryActivity.this, orderModel.getMessage());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String error) {
                        // On the failure path the dialog is closed here, and the error text is
                        // shown as a toast.
                        loadingDialog.dismiss();
                        MediaUtils.showToast(HistoryActivity.this, error);
                    }

                    @Override
                    public void onComplete() {
                        // onSuccess leaves the loading dialog open, so it is closed here once the
                        // stream finishes.
                        loadingDialog.dismiss();
                    }
                })
        );
    }

    /**
     * Maps each order onto the fragment_order_item row; the adapter calls convert for each row it
     * binds.
     */
    private class MyAdapter extends BaseQuickAdapter<OrderModel.DataBean.BizListInfoBean, BaseViewHolder> {

        public MyAdapter(@Nullable List<OrderModel.DataBean.BizListInfoBean> data) {
            super(R.layout.fragment_order_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderModel.DataBean.BizListInfoBean item) {
            // The tourist count gets a "人" suffix, so 3 becomes "3人"; the price is the yen symbol,
            // a space and the amount, so 120 shows as the symbol followed by " 120".
            helper.setText(R.id.tvTitle, item.getProductName())
                    .setText(R.id.tvUserName, item.getUserName())
                    .setText(R.id.tvPhone, item.getContactsPhone())
                    .setText(R.id.tvTime, item.getCompleteTime())
                    .setText(R.id.tvUsage, item.getBookingDateTime())
                    .setText(R.id.tvNum, item.getTouristNumber() + "人")
                    .setText(R.id.tvPrice, ScreenUtils.getYenSymbol() + " " + item.getOrderAmount());
        }
    }
}
