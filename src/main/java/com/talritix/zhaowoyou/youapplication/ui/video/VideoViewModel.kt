/*
 * Reports the end of a video call to the server and exposes the outcomes through LiveData. Each
 * request body is a Gson JSON object carrying the guide key read from preferences under "user_id".
 * The hang-up and call-record requests can run together and be reduced to one pair of success
 * flags, or the call record can be sent alone. The order is also saved to a local store in a
 * background coroutine, and the agora.log file can be uploaded with device details. Results reach
 * observers through postValue, so any subscriber thread works.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.annotation.SuppressLint
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.utilslib.FileUtils
import com.example.utilslib.GsonUtils
import com.example.utilslib.PreferenceUtils
import com.faceunity.db.OrderManager
import com.faceunity.db.OrderRecord
import com.talritix.zhaowoyou.youapplication.base.BaseViewModel
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider
import com.talritix.zhaowoyou.youapplication.data.VideoCallRepository
import com.talritix.zhaowoyou.youapplication.model.request.AgoraLog
import com.talritix.zhaowoyou.youapplication.model.request.CallRequestModel
import com.talritix.zhaowoyou.youapplication.model.request.CompletionServiceRequestModel
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class VideoViewModel : BaseViewModel() {
    /**
     * Looked up from ServiceProvider on first use, by whichever request method runs first.
     */
    private val repository: VideoCallRepository by lazy { ServiceProvider.getInstance(VideoCallRepository::class.java) }
    /**
     * Holds (hang-up succeeded, call record succeeded). It is exposed read-only, but it is backed
     * by a MutableLiveData that this class casts in order to post.
     */
    val completeVideoServiceData: LiveData<Pair<Boolean, Boolean>> = MutableLiveData()
    /**
     * Receives the raw call-record response from uploadVideoService, whatever its code.
     */
    val updateVideoServiceData: LiveData<ServiceModel> = MutableLiveData()

    /**
     * Sends both requests at once and returns the Disposable so the caller can cancel them. remark
     * and userId go in the hang-up body, while orderId, second and type go in the call-record
     * body.
     */
    fun completeService(
        remark: String,
        userId: String,
        type: Int,
        second: Int,
        orderId: String
    ): Disposable {
        val uploadModel = CompletionServiceRequestModel()
        uploadModel.data = remark
        uploadModel.userId = userId
        uploadModel.guideKeyID = PreferenceUtils.getStringOrEmpty(
            GuideInfoManager.getInstance().application,
            "user_id"
        )

        val callRequestModel = CallRequestModel()
        // The call record reuses the same guide key, so both requests name one guide.
        callRequestModel.guideKeyID = uploadModel.guideKeyID
        val dataBean = CallRequestModel.DataBean()
        dataBean.orderid = orderId
        dataBean.second = second
        dataBean.type = type
        callRequestModel.data = dataBean

        // zip waits for one item from each request and pairs them through ServiceStatusZipper. If
        // either request fails, no pair is emitted and the error branch runs instead.
        return Observable.zip(
            repository.hangUpVideo(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toJson(uploadModel)
                )
            ),
            repository.videoCallRecord(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toJson(callRequestModel)
                )
            ),
            ServiceStatusZipper
        )
            .compose(RxSchedulers.instance.ioTransformer())
            .subscribe({
                (completeVideoServiceData as MutableLiveData<Pair<Boolean, Boolean>>).postValue(it)
            }) {
                // On failure, completeVideoServiceData keeps its previous value.
                onRequestError(it)
            }
    }

    /**
     * The method returns at once, and the record is written later on the IO dispatcher.
     */
    fun updateOrderStatus(time: Int, remark: String, orderId: String, userId: String) {
        // GlobalScope is not tied to this ViewModel, so the save still runs after the ViewModel is
        // cleared.
        GlobalScope.launch(Dispatchers.IO) {
            val orderRecord = OrderRecord()
            orderRecord.type = 3
            orderRecord.second = time
            orderRecord.remark = remark
            orderRecord.orderId = orderId
            orderRecord.userId = userId
            orderRecord.guideKeyId = PreferenceUtils.getStringOrEmpty(
                GuideInfoManager.getInstance().application,
                "user_id"
            )
            OrderManager.getInstance().add(orderRecord)
        }
    }

    /**
     * Both Disposables are dropped, so neither the read nor the upload can be cancelled, and no
     * LiveData is updated.
     */
    @SuppressLint("CheckResult")
    fun uploadLog() {
        val filePath =
            FileUtils.getOrCreateDir(GuideInfoManager.getInstance().application, "zwy_logs") +
                    File.separator
        val file = File(filePath + "agora.log")
        // Nothing is sent when no log file exists yet.
        if (!file.exists()) {
            return
        }

        // The read happens inside the Observable, so it runs on the scheduler chosen by
        // ioTransformer. An exception while reading reaches IgnoreErrorConsumer, and the stream
        // never completes.
        Observable.create<String> {
            val log = file.readText()
            it.onNext(log)
        }.compose(RxSchedulers.instance.ioTransformer())
            .subscribe({
                val logModel = AgoraLog()
                val log = AgoraLog.DataBean()
                log.content = it
                log.niceName =
                    PreferenceUtils.getStringOrEmpty(
                        GuideInfoManager.getInstance().application,
                        "name"
                    )
                log.phone =
                    PreferenceUtils.getStringOrEmpty(
                        GuideInfoManager.getInstance().application,
                        "account"
                    )
                log.phoneModel = "${Build.BRAND} ${Build.MODEL} ${Build.VERSION.RELEASE}"
                log.source = 2
                logModel.data = log
                val requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toJson(logModel)
                )
                // The upload is started from inside the first subscriber, and both its result and
                // its errors are discarded.
                repository.addOperateLogInfo(requestBody)
                    .compose(RxSchedulers.instance.ioTransformer())
                    .subscribe({}, IgnoreErrorConsumer)
            }, IgnoreErrorConsumer)
    }

    /**
     * Sends only the call record, without the hang-up request.
     */
    fun uploadVideoService(type: Int, second: Int, orderId: String) {
        val uploadModel = CallRequestModel()
        uploadModel.guideKeyID =
            PreferenceUtils.getStringOrEmpty(GuideInfoManager.getInstance().application, "user_id")
        val dataBean = CallRequestModel.DataBean()
        dataBean.orderid = orderId
        dataBean.type = type
        dataBean.second = second
        uploadModel.data = dataBean
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            GsonUtils.toJson(uploadModel)
        )

        repository.videoCallRecord(requestBody).compose(RxSchedulers.instance.ioTransformer())
            .subscribe(object : ResultObserver<ServiceModel>() {
                override fun onResult(serviceModel: ServiceModel) {
                    (updateVideoServiceData as MutableLiveData<ServiceModel>).postValue(
                        serviceModel
                    )
                }
            })
    }
}
