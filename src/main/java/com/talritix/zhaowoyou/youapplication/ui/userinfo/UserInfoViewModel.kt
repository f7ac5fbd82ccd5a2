/*
 * Loads and edits a guide's profile: company info, user info, the guide's video and photo album,
 * profile changes and media uploads, each sent through UserRepository or OssRepository. Each
 * request runs through RxSchedulers.ioTransformer() or on Dispatchers.IO, and results reach the UI
 * only through postValue on LiveData fields. A response code of 1 counts as success; any other
 * code, and most errors, go to postRequestFailData from BaseViewModel. Gallery uploads take two
 * steps: first the file is stored (multipart for pictures, OSS for videos), then
 * uploadUrlsToServer registers its URL. That second step reports through uploadFileLiveData.
 */
package com.talritix.zhaowoyou.youapplication.ui.userinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.example.utilslib.GsonUtil
import com.example.utilslib.SharedUtil
import com.talritix.zhaowoyou.youapplication.BuildConfig
import com.talritix.zhaowoyou.youapplication.base.BaseViewModel
import com.talritix.zhaowoyou.youapplication.data.OssRepository
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider
import com.talritix.zhaowoyou.youapplication.data.UserRepository
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.request.ChangeUserInfoRequestModel
import com.talritix.zhaowoyou.youapplication.model.request.InsertVideoOrPickRequest
import com.talritix.zhaowoyou.youapplication.model.response.CompanyInfoModel
import com.talritix.zhaowoyou.youapplication.model.response.GuideUserInfoModel
import com.talritix.zhaowoyou.youapplication.model.response.MediaData
import com.talritix.zhaowoyou.youapplication.model.response.UserInfoModel
import com.talritix.zhaowoyou.youapplication.net.ApiClient
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers

import io.reactivex.observers.DisposableObserver

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoViewModel : BaseViewModel() {
    /**
     * Both repositories are looked up in ServiceProvider only on first use, not when the ViewModel
     * is built.
     */
    private val userRepository by lazy { ServiceProvider.getInstance(UserRepository::class.java) }
    private val ossRepository by lazy { ServiceProvider.getInstance(OssRepository::class.java) }
    /**
     * Kept as a field, so every call to modifyUserInfo returns this same instance, and an observer
     * of an earlier call also gets the results of later edits.
     */
    private val modifyUserInfoLiveData = MutableLiveData<BaseResponseModel<String>>()
    /**
     * Pictures and videos both feed this pair of the URL just registered and the server reply, so
     * observers must tell them apart by the URL.
     */
    val uploadFileLiveData = MutableLiveData<Pair<String, BaseResponseModel<String>>>()
    private val uploadPictureLiveData = MutableLiveData<String>()
    /**
     * First holds the video tiles, second the photo tiles; both lists are empty when the album
     * request fails.
     */
    val mediaModelLiveData = MutableLiveData<Pair<List<MediaData>, List<MediaData>>>()

    val uploadPictureData: LiveData<String>
        get() = uploadPictureLiveData

    private val userInfoData = MutableLiveData<UserInfoModel>()

    /**
     * A new LiveData is made per call, so callers must observe the returned instance; it only ever
     * receives code-1 responses, since failures go to postRequestFailData.
     */
    fun getCompanyInfo(): LiveData<BaseResponseModel<CompanyInfoModel>> {
        val companyInfoModelLiveData = MutableLiveData<BaseResponseModel<CompanyInfoModel>>()
        userRepository.getCompanyInfo().compose(RxSchedulers.ioTransformer()).subscribe(CompanyInfoObserver(companyInfoModelLiveData))
        return companyInfoModelLiveData
    }

    private inner class CompanyInfoObserver constructor(private val data: MutableLiveData<BaseResponseModel<CompanyInfoModel>>) : ResultObserver<BaseResponseModel<CompanyInfoModel>>() {
        override fun onResult(resp: BaseResponseModel<CompanyInfoModel>) {
            if (resp.code == 1) {
                data.postValue(resp)
            } else {
                postRequestFailData(resp.code, resp.message)
            }
        }
    }

    /**
     * Returns nothing; the result arrives on the LiveData from getUserInfoData.
     */
    fun getUserInfo(userKeyId: String) {
        userRepository.getUserInfo(userKeyId).compose(RxSchedulers.ioTransformer()).subscribe(UserInfoObserver())
    }

    fun getUserInfoData(): LiveData<UserInfoModel> {
        return userInfoData
    }

    private inner class UserInfoObserver : ResultObserver<UserInfoModel>() {
        override fun onResult(resp: UserInfoModel) {
            if (resp.code == 1) {
                userInfoData.postValue(resp)
            } else {
                postRequestFailData(resp.code, resp.message)
            }
        }
    }

    fun getUserMediaAlbum() {
        getRemoteMediaDataList()
    }

    private fun getRemoteMediaDataList() {
        // The user id is read from shared preferences, using the application held by
        // GuideInfoManager.
        val userId = SharedUtil.getString(GuideInfoManager.getInstance().application, SharedUtil.KEY_ID)
        userRepository.getGuideUserInfo(userId)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(object : DisposableObserver<BaseResponseModel<GuideUserInfoModel>>() {
                    override fun onNext(resp: BaseResponseModel<GuideUserInfoModel>) {
                        if (resp.code == 1) {
                            //保存导游信息缓存
                            val guideInfoModel = resp.data
                            // The lists below are built from what GuideInfoManager returns after
                            // these set calls, so the grid shows the cached values.
                            GuideInfoManager.getInstance().setVideoUrls(guideInfoModel.videoURL)
                            GuideInfoManager.getInstance().setPictureUrls(guideInfoModel.picture)
                            // Videos use type 2 with a cap of 3, so an add tile is appended only
                            // while fewer than three videos exist.
                            val videoDataList: MutableList<MediaData> = getMediaDataList(GuideInfoManager.getInstance().videoUrls, 2, 3)
                            // Photos use type 1 with no cap, so getMediaDataList always appends
                            // one add tile after them.
                            val photoDataList: MutableList<MediaData> = getMediaDataList(GuideInfoManager.getInstance().pictureUrls, 1)
                            mediaModelLiveData.postValue(Pair(videoDataList, photoDataList))
                        } else {
                            // Failure posts two empty lists, so the grid shows no add tiles,
                            // unlike a successful empty album, which yields one add tile per list.
                            mediaModelLiveData.postValue(Pair(emptyList(), emptyList()))
                        }
                    }

                    override fun onError(e: Throwable) {
                        mediaModelLiveData.postValue(Pair(emptyList(), emptyList()))
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Worked cases: two video URLs with type 2 and maxCount 3 give 2 items plus an add tile (3);
     * three video URLs give 3 items and no tile; four photo URLs with type 1 give 4 items plus a
     * tile (5); no URLs give a single add tile for either type.
     */
    private fun getMediaDataList(urlData: List<String>, type: Int, maxCount: Int = -1): MutableList<MediaData> {
        var mediaDataList: MutableList<MediaData>
        if (urlData.isNotEmpty()) {
            // The third MediaData argument marks the add-button tile; real items pass false and
            // carry their URL.
            val dataList: List<MediaData> = urlData.map { url: String? -> MediaData(url, type, false) }
            //少于maxCount个时，添加一个添加按钮
            mediaDataList = ArrayList(dataList)
            if (maxCount > 0) {
                if (mediaDataList.size < maxCount) {
                    mediaDataList.add(MediaData(null, type, true))
                }
            }
            //照片列表末尾追加一个添加按钮
            if (type == 1) {
                mediaDataList.add(MediaData(null, type, true))
            }
        } else {
            mediaDataList = mutableListOf(MediaData(null, type, true))
        }
        return mediaDataList
    }

    fun modifyUserInfo(editInfo: UserInfoEditorModel): LiveData<BaseResponseModel<String>> {
        val requestModel = ChangeUserInfoRequestModel(
                editInfo.nickName,
                editInfo.headPortraitURL,
                editInfo.userTags,
                editInfo.workTime,
                editInfo.goodAtScenics,
                editInfo.desc
        )
        // The edit is sent as a JSON body built by Gson from the request model.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtil.toJson(requestModel))
        userRepository.changeUserInfo(requestBody)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(ModifyUserInfoObserver(editInfo))
        // Returns at once, before the request finishes; the result is posted later.
        return modifyUserInfoLiveData
    }

    private inner class ModifyUserInfoObserver constructor(val editInfo: UserInfoEditorModel) : ResultObserver<BaseResponseModel<String>>() {
        override fun onResult(resp: BaseResponseModel<String>) {
            if (resp.code == 1) {
                modifyUserInfoLiveData.postValue(resp)
                // The local cache is updated with the edited values, not with the server's reply,
                // and only after a code-1 response.
                GuideInfoManager.getInstance().updateGuideInfo(editInfo)
            } else {
                postRequestFailData(resp.code, resp.message)
            }
        }
    }

    fun uploadUrlsToServer(type: Int, appendUrl: String) {
        val userId = SharedUtil.getString(GuideInfoManager.getInstance().application, SharedUtil.KEY_ID)
        // Type 2 puts the URL in the video slot (third argument); any other type puts it in the
        // picture slot (second argument).
        val requestModel = if (type == 2) {
            InsertVideoOrPickRequest(userId, null, appendUrl)
        } else {
            InsertVideoOrPickRequest(userId, appendUrl, null)
        }
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtil.toJson(requestModel))
        userRepository.insertPictureOrVideo(requestBody)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(UploadUrlObserver(appendUrl))
    }

    private inner class UploadUrlObserver constructor(private val appendUrl: String) : ResultObserver<BaseResponseModel<String>>() {
        override fun onResult(resp: BaseResponseModel<String>) {
            if (resp.code == 1) {
                // The appended URL is posted with the reply so the caller can add that exact item
                // to its grid.
                uploadFileLiveData.postValue(Pair(appendUrl, resp))
            } else {
                postRequestFailData(resp.code, resp.message)
            }
        }
    }

    /**
     * Uploads exactly as uploadUserPictures does, with a PNG media type and a compress field of
     * "0"; only the observer differs.
     */
    fun uploadUserHeadImage(filePath: String) {
        val file = File(filePath)
        val requestBody: RequestBody = RequestBody.create(ApiClient.PNG_MEDIA_TYPE, file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val compressPart: MultipartBody.Part = MultipartBody.Part.createFormData("compress", "0")
        userRepository.uploadPicture(part, compressPart)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(HeadImageUploadObserver())
    }

    fun uploadUserPictures(filePath: String) {
        val file = File(filePath)
        val requestBody: RequestBody = RequestBody.create(ApiClient.PNG_MEDIA_TYPE, file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val compressPart: MultipartBody.Part = MultipartBody.Part.createFormData("compress", "0")
        userRepository.uploadPicture(part, compressPart)
                .compose(RxSchedulers.ioTransformer())
                .subscribe(PictureUploadObserver())
    }

    fun uploadVideoFile(filePath: String, processCallback: OSSProgressCallback<PutObjectRequest>) {
        // Runs on Dispatchers.IO inside viewModelScope, so the upload job is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // The first element of the pair carries the OSS result and its status code; the second
            // is the object key used to build the public URL.
            val uploadPair = ossRepository.uploadFile(filePath, "resource-file-store", processCallback)
            if (uploadPair.first == null) {
                // A null result is reported as code -1.
                postRequestFailData(-1, "文件上传失败:OSS对象未初始化")
                return@launch
            }
            // Only HTTP 200 counts as success; the URL joins the resource host, the
            // "resource-file-store/" path and the returned key.
            if (uploadPair.first != null && uploadPair.first!!.statusCode == 200) {
                val appendUrl = BuildConfig.server(BuildConfig.RESOURCE_HOST) + "resource-file-store/" + uploadPair.second
                // The URL is registered as a video (type 2), which ends up on uploadFileLiveData.
                uploadUrlsToServer(2, appendUrl)
            } else {
                // On failure the OSS status code is passed on as the error code.
                postRequestFailData(if (uploadPair.first != null) uploadPair.first!!.statusCode else -1, "文件上传失败")
            }
        }
    }

    private inner class HeadImageUploadObserver : ResultObserver<BaseResponseModel<String>>() {
        override fun onResult(resp: BaseResponseModel<String>) {
            if (resp.code == 1) {
                // The stored head image URL goes straight to uploadPictureData and is not
                // registered through uploadUrlsToServer, unlike gallery pictures.
                uploadPictureLiveData.postValue(resp.data)
            } else {
                postRequestFailData(resp.code, resp.message)
            }
        }
    }

    private inner class PictureUploadObserver : ResultObserver<BaseResponseModel<String>>() {
        override fun onResult(resp: BaseResponseModel<String>) {
            if (resp.code == 1) {
                // The second step of a gallery picture upload: the URL the server returned is
                // registered as a picture (type 1).
                uploadUrlsToServer(1, resp.data)
            } else {
                // A fixed message is reported here in place of the server's message.
                postRequestFailData(resp.code, "图片上传失败")
            }
        }
    }
}
