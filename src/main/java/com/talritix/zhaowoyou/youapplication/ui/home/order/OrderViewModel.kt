/*
 * Sends order requests through a lazily created OrderRepository and turns each reply into a
 * LiveData update or a failure report. Every request method composes its stream with
 * RxSchedulers.ioTransformer and subscribes a private inner callback. That callback casts the
 * reply and posts it to the matching LiveData when code equals 1; otherwise it passes code and
 * message to postRequestFailData. Several methods return their LiveData at once, before any reply
 * arrives, so callers observe it and get the value later. The completion, offline product, share
 * user and recent order requests read the guide id from SharedUtil under KEY_ID.
 */
package com.talritix.zhaowoyou.youapplication.ui.home.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.utilslib.GsonUtils
import com.example.utilslib.SharedUtil
import com.talritix.zhaowoyou.youapplication.base.BaseViewModel
import com.talritix.zhaowoyou.youapplication.data.OrderRepository
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.request.CompletionServiceRequestModel
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel
import com.talritix.zhaowoyou.youapplication.model.request.VideoServiceOrderRemarkRequestModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductOrderModel
import com.talritix.zhaowoyou.youapplication.model.response.RecentlyOrderModel
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import com.talritix.zhaowoyou.youapplication.model.response.ShareUserModel
import com.talritix.zhaowoyou.youapplication.model.response.VideoServiceOrderModel
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class OrderViewModel : BaseViewModel() {
    
    /**
     * The repository is resolved from ServiceProvider on first access, so no lookup happens until
     * the first request runs.
     */
    private val orderRepository by lazy {
        ServiceProvider.getInstance(OrderRepository::class.java)
    }
    
    /**
     * The mutable backing field stays private and only OrderCallback writes to it, while observers
     * use the read-only orderLiveData view below.
     */
    private var _orderLiveData = MutableLiveData<OrderModel>()
    val orderLiveData: LiveData<OrderModel> = _orderLiveData
    
    private val videoServiceOrderLiveData = MutableLiveData<BaseResponseModel<List<VideoServiceOrderModel>>>()

    /**
     * Declared as LiveData but created as MutableLiveData, which is what lets
     * RecentlyOrdersCallback downcast it to post. A different initializer would make that cast
     * throw.
     */
    val recentlyOrderData: LiveData<BaseResponseModel<List<RecentlyOrderModel>>> = MutableLiveData()

    private val offlineProductLiveData = MutableLiveData<BaseResponseModel<OfflineProductModel>>()

    private val videoServiceRemarkData = MutableLiveData<BaseResponseModel<String>>()

    /**
     * Like recentlyOrderData, this is created as MutableLiveData so that CompleteOrderCallback can
     * downcast it. It is filled after completeOrder, which CompleteServiceClickListener triggers.
     */
    val completeOrderData: LiveData<ServiceModel> = MutableLiveData()

    private val offlineProductOrderData = MutableLiveData<BaseResponseModel<List<OfflineProductOrderModel>>>()

    private val productShareUserListData = MutableLiveData<BaseResponseModel<List<ShareUserModel>>>()
    
    /**
     * 获取订单列表
     */
    fun getOrder(requestBody: RequestBody) {
        // The caller builds the request body, and the result reaches observers only through
        // orderLiveData, since nothing is returned.
        orderRepository.getGuideOrderList(requestBody)
            .compose<OrderModel>(RxSchedulers.ioTransformer())
            .subscribe(OrderCallback())
        
    }

    /**
     * 获取视频服务预约单列表
     */
    fun getVideoServiceOrders(): LiveData<BaseResponseModel<List<VideoServiceOrderModel>>> {
        // The user id comes from GuideInfoManager here, while the other requests send the stored
        // KEY_ID.
        orderRepository.getVideoServiceOrders(GuideInfoManager.getInstance().userId)
            .compose<BaseResponseModel<List<VideoServiceOrderModel>>>(RxSchedulers.ioTransformer())
            .subscribe(VideoServiceOrdersCallback())

        // The same LiveData object is returned on every call, so repeated calls share observers. A
        // newly added observer first receives the last value posted by an earlier call.
        return videoServiceOrderLiveData
    }

    /**
     * 修改视频服务预约单备注
     */
    fun changeVideoServiceOrderRemark(remark: String?, keyId: String?): LiveData<BaseResponseModel<String>> {

        // A null remark or keyId becomes an empty string before serialization, so both fields are
        // always present in the JSON. The key id comes from the caller, not from stored
        // preferences.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(VideoServiceOrderRemarkRequestModel(remark?:"",keyId?:"")))

        orderRepository.changeVideoServiceOrderRemark(requestBody)
            .compose<BaseResponseModel<String>>(RxSchedulers.ioTransformer())
            .subscribe(RemarkCallback())

        return videoServiceRemarkData
    }

    /**
     * The request sends orderId as data and the stored KEY_ID as guideKeyID, and a null orderId is
     * passed on unchanged. The reply is delivered through completeOrderData rather than returned.
     */
    fun completeOrder(orderId: String?) {
        val requestModel = CompletionServiceRequestModel()
        requestModel.data = orderId
        requestModel.guideKeyID = SharedUtil.getString(GuideInfoManager.getInstance().application, SharedUtil.KEY_ID)

        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toJson(requestModel))

        orderRepository.completionService(requestBody)
            .compose<ServiceModel>(RxSchedulers.ioTransformer())
            .subscribe(CompleteOrderCallback())
    }

    fun getOfflineProductOrders(): LiveData<BaseResponseModel<List<OfflineProductOrderModel>>> {
        orderRepository.getOfflineProductOrders(SharedUtil.getString(GuideInfoManager.getInstance().application, SharedUtil.KEY_ID))
            .compose<BaseResponseModel<List<OfflineProductOrderModel>>>(RxSchedulers.ioTransformer())
            .subscribe(OfflineProductOrdersCallback())

        return offlineProductOrderData
    }

    fun getProductShareUserList(): LiveData<BaseResponseModel<List<ShareUserModel>>> {
        orderRepository.getShareUserList(SharedUtil.getString(GuideInfoManager.getInstance().application, SharedUtil.KEY_ID))
            .compose<BaseResponseModel<List<ShareUserModel>>>(RxSchedulers.ioTransformer())
            .subscribe(ShareUserListCallback())

        return productShareUserListData
    }

    private inner class VideoServiceOrdersCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            // Because of generic erasure, this cast checks only that t is a BaseResponseModel;
            // list element types are not verified until items are read.
            val model = t as BaseResponseModel<List<VideoServiceOrderModel>>
            // postValue works from any thread. If several values are posted before the main thread
            // handles them, observers see only the latest.
            if (model.code == 1) videoServiceOrderLiveData.postValue(model)
            else postRequestFailData(model.code , model.message)
        }
    }

    fun getRecentlyOrders() {
        // Nothing is returned here, so callers must observe recentlyOrderData. The compose type is
        // inferred rather than written out as in the other methods.
        orderRepository.getRecentlyVideoOrder(SharedUtil.getString(GuideInfoManager.getInstance().application, SharedUtil.KEY_ID))
                .compose(RxSchedulers.ioTransformer())
                .subscribe(RecentlyOrdersCallback())

    }

    private inner class RecentlyOrdersCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            val model = t as BaseResponseModel<List<RecentlyOrderModel>>

            // A failed reply leaves the earlier value in place, so observers keep the last
            // successful list.
            if (model.code == 1) (recentlyOrderData as MutableLiveData<BaseResponseModel<List<RecentlyOrderModel>>>).postValue(model)
            else postRequestFailData(model.code , model.message)
        }
    }

    private inner class RemarkCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            val model = t as BaseResponseModel<String>
            if (model.code == 1) videoServiceRemarkData.postValue(model)
            else postRequestFailData(model.code , model.message)

        }
    }
    
    private inner class OrderCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            // OrderModel carries code and message itself instead of being wrapped in
            // BaseResponseModel, so the whole model is posted.
            val orderModel = t as OrderModel
            if (orderModel.code == 1) {
                _orderLiveData.postValue(orderModel)
            } else {
                postRequestFailData(orderModel.code , orderModel.message)
            }
        }
    }
    
    private inner class CompleteOrderCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            // ServiceModel likewise carries its own code and message. A failure goes to
            // postRequestFailData while completeOrderData keeps its previous value.
            val serviceModel = t as ServiceModel
            if (serviceModel.code == 1) {
                (completeOrderData as MutableLiveData<ServiceModel>).postValue(serviceModel)
            } else {
                postRequestFailData(serviceModel.code , serviceModel.message)
            }
        }
    }

    private inner class OfflineProductOrdersCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            val model = t as BaseResponseModel<List<OfflineProductOrderModel>>
            // Only code 1 updates offlineProductOrderData, and the model is posted whole so
            // observers can read its data list.
            if (model.code == 1) offlineProductOrderData.postValue(model)
            else postRequestFailData(model.code , model.message)
        }
    }

    private inner class ShareUserListCallback : ResultObserver<Any>() {
        override fun onResult(t: Any) {
            val model = t as BaseResponseModel<List<ShareUserModel>>
            // The share user list follows the same rule: a success replaces
            // productShareUserListData, and a failure is reported without touching it.
            if (model.code == 1) productShareUserListData.postValue(model)
            else postRequestFailData(model.code , model.message)
        }

    }
}
