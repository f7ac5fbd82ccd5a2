/*
 * Wraps the order calls of the shared `api` from BaseRepository. Each method passes its key or
 * RequestBody through unchanged and returns that call's Observable as is, so subscribing and error
 * handling are left to the caller.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.talritix.zhaowoyou.youapplication.base.BaseRepository
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductOrderModel
import com.talritix.zhaowoyou.youapplication.model.response.RecentlyOrderModel
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import com.talritix.zhaowoyou.youapplication.model.response.ShareUserModel
import com.talritix.zhaowoyou.youapplication.model.response.VideoServiceOrderModel
import io.reactivex.Observable
import okhttp3.RequestBody

class OrderRepository : BaseRepository() {
    fun getShareUserList(guideKeyId: String): Observable<BaseResponseModel<List<ShareUserModel>>> {
        return api.getShareUser(guideKeyId)
    }

    /**
     * Unlike most methods here, this returns OrderModel from the request package directly, with no
     * BaseResponseModel wrapper around it.
     */
    fun getGuideOrderList(body: RequestBody): Observable<OrderModel> {
        return api.getGuideOrderList(body)
    }

    fun getVideoServiceOrders(keyId: String): Observable<BaseResponseModel<List<VideoServiceOrderModel>>> {
        return api.getVideoCallrecordByGuideId(keyId)
    }

    fun getOfflineProductOrders(keyID: String): Observable<BaseResponseModel<List<OfflineProductOrderModel>>> {
        return api.getHistoryOrder(keyID)
    }

    /**
     * The result is a bare ServiceModel, not a BaseResponseModel, so callers get no response
     * wrapper from this call.
     */
    fun completionService(requestBody: RequestBody): Observable<ServiceModel> {
        return api.completionService(requestBody)
    }

    fun getRecentlyVideoOrder(keyId: String): Observable<BaseResponseModel<List<RecentlyOrderModel>>> {
        return api.getRecentlyOrder(keyId)
    }

    fun changeVideoServiceOrderRemark(requestBody: RequestBody): Observable<BaseResponseModel<String>> {
        return api.updateVideoCallrecordRemark(requestBody)
    }
}
