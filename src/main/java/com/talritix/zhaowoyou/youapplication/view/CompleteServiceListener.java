/*
 * Dialog button handler that asks the server to mark an order's service as completed and then
 * reloads the owning order dialog. On click it shows the order dialog's loading indicator and
 * builds a JSON request body from the order ID and the user id stored in preferences. It sends the
 * request on the IO scheduler and delivers results on the main thread. The callback hides the
 * loader on error or completion and reports failures with a toast.
 */
package com.talritix.zhaowoyou.youapplication.view;

import android.content.DialogInterface;

import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.request.CompletionServiceRequestModel;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

class CompleteServiceListener implements DialogInterface.OnClickListener {
    final OrderDialog.MyAdapter adapter;
    final OrderModel.DataBean.BizListInfoBean bean;

    CompleteServiceListener(OrderDialog.MyAdapter myAdapter, OrderModel.DataBean.BizListInfoBean lastBean) {

        adapter = myAdapter;
        bean = lastBean;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The loader shown here is dismissed in onError and onComplete, so each of those paths
        // must keep its dismiss call.
        adapter.orderDialog.loadingDialog.show();
        CompletionServiceRequestModel requestModel = new CompletionServiceRequestModel();
        requestModel.setData(bean.getOrderID());
        requestModel.setGuideKeyID(PreferenceUtils.getStringOrEmpty(adapter.orderDialog.context, "user_id"));
        // The request model is serialised with Gson and sent as a UTF-8 JSON body.
        ApiClient.getApi().completionService(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(requestModel)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver(new RequestCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        adapter.orderDialog.loadingDialog.dismiss();
                        MediaUtils.showToast(adapter.orderDialog.context, errorMessage);
                    }

                    @Override
                    public void onComplete() {
                        adapter.orderDialog.loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The callback receives the response as Object, so it is cast back to the
                        // model this endpoint returns.
                        ServiceModel responseModel = (ServiceModel) data;
                        // Only code 1 counts as success and triggers a reload of the dialog's
                        // data; any other code shows the server's message instead.
                        if (responseModel.getCode() == 1) {
                            adapter.orderDialog.initData();
                        } else {
                            MediaUtils.showToast(adapter.orderDialog.context, responseModel.getMessage());
                        }
                    }
                }));
    }
}
