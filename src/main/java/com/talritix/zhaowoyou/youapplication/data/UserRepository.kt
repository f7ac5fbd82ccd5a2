/*
 * Groups the guide profile, media and company calls. Each method passes its argument to the shared
 * `api` from BaseRepository and returns that Observable unchanged. getUserInfo, switchGuideService
 * and switchVideoCall return their models without a BaseResponseModel wrapper. getCompanyInfo is
 * the only method that supplies its own argument, taken from stored preferences, and
 * getAppAgreement takes none.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.example.utilslib.SharedUtil
import com.talritix.zhaowoyou.youapplication.base.BaseRepository
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.response.AppAgreementModel
import com.talritix.zhaowoyou.youapplication.model.response.CompanyInfoModel
import com.talritix.zhaowoyou.youapplication.model.response.GuideUserInfoModel
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import com.talritix.zhaowoyou.youapplication.model.response.UserInfoModel
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserRepository : BaseRepository() {
    fun getGuideUserInfo(keyId: String): Observable<BaseResponseModel<GuideUserInfoModel>> {
        return api.getGuideInfo(keyId)
    }

    fun getUserInfo(keyId: String): Observable<UserInfoModel> {
        return api.getUserInfo(keyId)
    }

    fun insertPictureOrVideo(requestBody: RequestBody): Observable<BaseResponseModel<String>> {
        return api.insertGuidePhotoVideo(requestBody)
    }

    fun switchGuideService(requestBody: RequestBody): Observable<ServiceModel> {
        return api.switchGuideService(requestBody)
    }

    fun switchVideoCall(requestBody: RequestBody): Observable<ServiceModel> {
        return api.switchVideoCall(requestBody)
    }

    fun changeUserInfo(requestBody: RequestBody): Observable<BaseResponseModel<String>> {
        return api.updateGuideInfo(requestBody)
    }

    fun deleteResource(requestBody: RequestBody): Observable<BaseResponseModel<String>> {
        return api.deleteGuidePhotoVideo(requestBody)
    }

    fun getCompanyInfo(): Observable<BaseResponseModel<CompanyInfoModel>> {
        // The lookup uses the value saved under the "user_id" key, read through SharedUtil with
        // the application held by GuideInfoManager. That value must be stored before this is
        // called.
        return api.getMyCompany(SharedUtil.getStringOrEmpty(GuideInfoManager.getInstance().application, "user_id"))
    }

    /**
     * The file part and the compress part are passed in that order.
     */
    fun uploadPicture(file: MultipartBody.Part, compress: MultipartBody.Part): Observable<BaseResponseModel<String>> {
        return api.uploadPicture(file, compress)
    }

    fun getAppAgreement(): Observable<BaseResponseModel<List<AppAgreementModel>>> {
        // appAgreement is read as a property of `api`, so each call to this method reads it again
        // rather than reusing an earlier Observable.
        return api.appAgreement
    }
}
