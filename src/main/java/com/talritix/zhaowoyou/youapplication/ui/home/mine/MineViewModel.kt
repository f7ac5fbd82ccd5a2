/*
 * Backs the personal "mine" screen by sending service switches, resource deletions, agreement
 * loads and guide-profile loads to the server, each through UserRepository, an RxSchedulers
 * transformer and a ResultObserver. In every handler, a response code of 1 is success and any
 * other code goes to postRequestFailData. Successful results are posted to LiveData or copied into
 * GuideInfoManager and shared preferences. The switch requests and the profile load read the guide
 * ID from the "user_id" preference, so that value must be stored before they are called.
 */
package com.talritix.zhaowoyou.youapplication.ui.home.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.utilslib.JsonUtil
import com.example.utilslib.SharedUtil
import com.google.gson.reflect.TypeToken
import com.talritix.zhaowoyou.youapplication.BuildConfig
import com.talritix.zhaowoyou.youapplication.base.BaseViewModel
import com.talritix.zhaowoyou.youapplication.data.OssRepository
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider
import com.talritix.zhaowoyou.youapplication.data.UserRepository
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.request.DeleteResourceRequestModel
import com.talritix.zhaowoyou.youapplication.model.request.ServiceRequestModel
import com.talritix.zhaowoyou.youapplication.model.response.AppAgreementModel
import com.talritix.zhaowoyou.youapplication.model.response.GuideUserInfoModel
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.math.BigDecimal
import java.math.RoundingMode

class MineViewModel : BaseViewModel() {
    /**
     * Resolved from ServiceProvider on first use and then reused for the life of the ViewModel.
     */
    private val repository: UserRepository by lazy {
        ServiceProvider.getInstance(UserRepository::class.java)
    }

    private val ossRepository: OssRepository by lazy {
        ServiceProvider.getInstance(OssRepository::class.java)
    }

    /**
     * Exposed read-only, but getAppAgreement casts it back to MutableLiveData to post both cached
     * and fetched lists.
     */
    val appAgreementData: LiveData<List<AppAgreementModel>> = MutableLiveData()

    /**
     * This one instance is returned by every deleteResource call, so an observer from an earlier
     * call also receives the results of later deletions.
     */
    private val changeUserInfoData = MutableLiveData<BaseResponseModel<String>>()

    private val _switchGuideServiceLiveData = MutableLiveData<ServiceModel>()

    val switchGuideServiceLiveData: LiveData<ServiceModel>
        get() = _switchGuideServiceLiveData

    private val _switchVideoCallLiveData = MutableLiveData<ServiceModel>()

    val switchVideoCallLiveData: LiveData<ServiceModel>
        get() = _switchVideoCallLiveData

    private val _getUserInfoeData = MutableLiveData<ServiceModel>()

    /**
     * The new state is stored under "service_1" only after the server answers with code 1, so a
     * failed switch leaves the stored flag as it was.
     */
    fun switchGuideServiceStatus(isOpened: Boolean) {
        repository.switchGuideService(generateSwitchRequest(isOpened))
                .compose(RxSchedulers.ioTransformer())
                .subscribe(object : ResultObserver<ServiceModel>() {
                    override fun onResult(model: ServiceModel) {
                        if (model.code == 1) {
                            _switchGuideServiceLiveData.postValue(model)
                            SharedUtil.putBoolean(GuideInfoManager.getInstance().application, "service_1", isOpened)
                        } else {
                            postRequestFailData(model.code, model.message)
                        }
                    }

                })
    }

    /**
     * Works the same way as switchGuideServiceStatus, but calls the video call endpoint and stores
     * the state under "service_2".
     */
    fun switchVideoCallStatus(isOpened: Boolean) {
        repository.switchVideoCall(generateSwitchRequest(isOpened))
                .compose(RxSchedulers.ioTransformer())
                .subscribe(object : ResultObserver<ServiceModel>() {
                    override fun onResult(model: ServiceModel) {
                        if (model.code == 1) {
                            _switchVideoCallLiveData.postValue(model)
                            SharedUtil.putBoolean(GuideInfoManager.getInstance().application, "service_2", isOpened)
                        } else {
                            postRequestFailData(model.code, model.message)
                        }
                    }

                })
    }

    // The server expects type 0 to open the service and 1 to close it
    private fun generateSwitchRequest(isOpen: Boolean): RequestBody {
        val requestModel = ServiceRequestModel()
        val dataBean = ServiceRequestModel.DataBean()
        // For example, switching on (isOpen true) sends type 0, and switching off sends type 1.
        dataBean.type = if (isOpen) 0 else 1
        requestModel.data = dataBean
        requestModel.guideKeyID = SharedUtil.getString(GuideInfoManager.getInstance().application, "user_id")
        // The body is the JSON form of the model, which holds the nested type and the guide ID.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , JsonUtil.toJson(requestModel))
    }

    /**
     * Posts no LiveData, so a successful getGuideUserInfo is visible only through GuideInfoManager
     * and these preference keys.
     */
    private fun saveGuideUserInfo2Sp(guideUserInfo: GuideUserInfoModel) {
        GuideInfoManager.getInstance().guideInfo = guideUserInfo
        GuideInfoManager.getInstance().setPictureUrls(guideUserInfo.picture)

        GuideInfoManager.getInstance().setVideoUrls(guideUserInfo.videoURL)
        with(GuideInfoManager.getInstance().application) {
            SharedUtil.putString(this, "PICTURE_LIST", guideUserInfo.picture)
            SharedUtil.putString(this, "KEY_VIDEO_LIST", guideUserInfo.videoURL)

            // The amount is rounded to two decimals with HALF_DOWN before becoming a float, so
            // 12.346 becomes 12.35 and 12.345 becomes 12.34.
            val value = BigDecimal(guideUserInfo.amount).setScale(2, RoundingMode.HALF_DOWN).toFloat()
            // commit writes the float to preferences synchronously, on whatever thread the
            // observer runs.
            SharedUtil.getPreferences(this).edit().putFloat("amount", value).commit()
            SharedUtil.putString(this, "SCENICLOCATION", guideUserInfo.scenicLocation)
            SharedUtil.putString(this, "details", guideUserInfo.details)
            SharedUtil.putString(this, "tag", guideUserInfo.tag)
        }
    }

    /**
     * Type 1 removes a scenic entry and sends the URL as the first request field; any other type
     * removes a tag entry, deletes the OSS object and sends the URL as the second field. The local
     * lists change before the server replies, and the LiveData is returned at once with its value
     * arriving later.
     */
    fun deleteResource(url: String, type: Int): LiveData<BaseResponseModel<String>> {
        var requestModel: DeleteResourceRequestModel? = null

        if (type == 1) {
            GuideInfoManager.getInstance().scenicList.remove(url)
            requestModel = DeleteResourceRequestModel(url, null)
        } else {
            // Other resources are also removed from the OSS bucket
            var objectName = url.replace(BuildConfig.server(BuildConfig.RESOURCE_HOST), "")
            // The bucket deletion is started without waiting for the server's deleteResource
            // response.
            ossRepository.deleteObject("resource-file-store", objectName)
            GuideInfoManager.getInstance().tagList.remove(url)
            requestModel = DeleteResourceRequestModel(null, url)
        }

        val requestGsonString = JsonUtil.toJson(requestModel)

        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , requestGsonString)

        repository.deleteResource(requestBody)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(object : ResultObserver<BaseResponseModel<String>>() {
                    override fun onResult(model: BaseResponseModel<String>) {
                        if (model.code == 1) {
                            changeUserInfoData.postValue(model)
                        } else {
                            postRequestFailData(model.code, model.message)
                        }
                    }
                })

        return changeUserInfoData
    }

    // Uses the cached agreements when present, otherwise loads and caches them
    fun getAppAgreement() {
        // When a non-empty cache exists, no network request is made.
        val cached = SharedUtil.getString(GuideInfoManager.getInstance().application, "APP_AGREEMENT")
        if (cached != null && cached.isNotEmpty()) {
            val requestTypeToken = object : TypeToken<List<AppAgreementModel>>() {}.type

            // The TypeToken keeps the element type, so Gson builds AppAgreementModel items rather
            // than generic maps.
            val cacheAgreement = JsonUtil.fromJsonWithType(cached, requestTypeToken) as List<AppAgreementModel>
            (appAgreementData as MutableLiveData<List<AppAgreementModel>>).postValue(cacheAgreement)
            return
        }
        // Unlike the other calls, this one delivers on the main thread; postValue accepts values
        // from any thread, so both paths behave alike.
        repository.getAppAgreement()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : ResultObserver<BaseResponseModel<List<AppAgreementModel>>>() {
                    override fun onResult(model: BaseResponseModel<List<AppAgreementModel>>) {
                        if (model.code == 1) {
                            // The list is cached before it is posted, so later calls return this
                            // copy and do not fetch again.
                            SharedUtil.putString(GuideInfoManager.getInstance().application, "APP_AGREEMENT", JsonUtil.toJsonList(model.data))
                            (appAgreementData as MutableLiveData<List<AppAgreementModel>>).postValue(model.data)
                        } else {
                            postRequestFailData(model.code, model.message)
                        }
                    }
                })
    }

    /**
     * Loads the profile for the stored guide ID and, on success, hands it to saveGuideUserInfo2Sp.
     */
    fun getGuideUserInfo() {
        val guideKeyId = SharedUtil.getString(GuideInfoManager.getInstance().application, "user_id")
        repository.getGuideUserInfo(guideKeyId)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(object : ResultObserver<BaseResponseModel<GuideUserInfoModel>>() {
                    override fun onResult(model: BaseResponseModel<GuideUserInfoModel>) {
                        // A success code with no data counts as a failure here.
                        if (model.code == 1 && model.data != null) {
                            saveGuideUserInfo2Sp(model.data!!)
                        } else {
                            postRequestFailData(model.code, model.message)
                        }
                    }

                })
    }

}
