/*
 * Gives the offline-product screens one entry point. Every method but one hands its argument
 * straight to the shared `api` from BaseRepository and returns that call's Observable unchanged,
 * so subscribing, threading and error handling stay with the caller. createEmptyProductEdit is the
 * exception: it builds a blank edit model locally and never touches `api`.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.talritix.zhaowoyou.youapplication.base.BaseRepository
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.request.ShareProductContentModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductDetailModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductModel
import com.talritix.zhaowoyou.youapplication.ui.products.PickPictureModel
import com.talritix.zhaowoyou.youapplication.ui.products.edit.OfflineProductEditModel
import com.talritix.zhaowoyou.youapplication.ui.products.edit.ProductParagraphModel
import io.reactivex.Observable
import okhttp3.RequestBody

class OfflineProductRepository : BaseRepository() {
    fun getOfflineProductDetails(keyId: String): Observable<BaseResponseModel<OfflineProductDetailModel>> {
        return api.getProductDetails(keyId)
    }

    fun getOfflineProducts(requestBody: RequestBody): Observable<BaseResponseModel<OfflineProductModel>> {
        return api.getProductList(requestBody)
    }

    fun getShareProductContent(requestBody: RequestBody): Observable<BaseResponseModel<ShareProductContentModel>> {
        return api.shareMyRouteByQr(requestBody)
    }

    fun shareOfflineProduct(requestBody: RequestBody): Observable<BaseResponseModel<String>> {
        return api.shareMyRouteByMessage(requestBody)
    }

    fun createOrUpdateOfflineProduct(requestBody: RequestBody): Observable<BaseResponseModel<String>> {
        return api.insertCustomizedProduct(requestBody)
    }

    /**
     * Builds new lists on every call, so a caller can change the result without affecting later
     * blanks. The top-level picture list and the one paragraph's picture list each start with a
     * single PickPictureModel(null, null, true), and every other field is null.
     */
    fun createEmptyProductEdit(): OfflineProductEditModel {
        return OfflineProductEditModel(null, null, null, arrayListOf(PickPictureModel(null, null, true)), null, arrayListOf(ProductParagraphModel(null, null, arrayListOf(PickPictureModel(null, null, true)))), null, null, null, null, null, null, null)
    }

    fun removeOfflineProduct(productKeyID: String): Observable<BaseResponseModel<String>> {
        return api.deleteProduct(productKeyID)
    }
}
