/*
 * Forwards hangUpVideo, addOperateLogInfo and videoCallRecord to the same-named calls on the
 * shared `api`. Each takes a RequestBody and returns that call's Observable of ServiceModel as is,
 * without a BaseResponseModel wrapper.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.talritix.zhaowoyou.youapplication.base.BaseRepository
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import io.reactivex.Observable
import okhttp3.RequestBody

class VideoCallRepository : BaseRepository() {
    fun hangUpVideo(requestBody: RequestBody): Observable<ServiceModel> {
        return api.hangUpVideo(requestBody)
    }

    fun addOperateLogInfo(requestBody: RequestBody): Observable<ServiceModel> {
        return api.addOperateLogInfo(requestBody)
    }

    fun videoCallRecord(requestBody: RequestBody): Observable<ServiceModel> {
        return api.videoCallRecord(requestBody)
    }
}
