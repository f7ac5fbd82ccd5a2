/*
 * Backs the offline product screens: it loads paginated product lists, loads one product into an
 * editable model, saves edits, takes products down, and shares them. List, detail, save, remove
 * and share calls each build a JSON body, go through the repository's reactive streams composed
 * with the shared transformer, and end in a private observer. Each observer treats response code 1
 * as success and posts to its LiveData; other codes go to postRequestFailData, except in the list
 * observer. The mini-program picture and share picture are made in coroutines on the main
 * dispatcher. Both post their results to LiveData that is exposed read-only but cast back to
 * mutable here.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.utilslib.GsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talritix.zhaowoyou.youapplication.data.OfflineProductRepository
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider
import com.talritix.zhaowoyou.youapplication.base.BaseViewModel
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.request.CreateOrUpdateOfflineProductRequestModel
import com.talritix.zhaowoyou.youapplication.model.request.OfflineProductRequestModel
import com.talritix.zhaowoyou.youapplication.model.request.ProductDetailData
import com.talritix.zhaowoyou.youapplication.model.request.RequestData
import com.talritix.zhaowoyou.youapplication.model.request.ShareData
import com.talritix.zhaowoyou.youapplication.model.request.ShareProductContentModel
import com.talritix.zhaowoyou.youapplication.model.request.ShareProductToOrderRequest
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductDetailModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductDetailParagraphModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductModel
import com.talritix.zhaowoyou.youapplication.ui.products.edit.OfflineProductEditModel
import com.talritix.zhaowoyou.youapplication.ui.products.edit.ProductParagraphModel
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class OfflineProductViewModel : BaseViewModel() {

    /**
     * Resolved from ServiceProvider only on first use, so building the view model does no
     * repository lookup.
     */
    private val repository: OfflineProductRepository by lazy { ServiceProvider.getInstance(OfflineProductRepository::class.java) }
    private val _offlineCaseLiveData = MutableLiveData<BaseResponseModel<OfflineProductModel>>()
    private val _createOrUpdateData = MutableLiveData<BaseResponseModel<String>>()
    /**
     * The Int is the list position passed to removeOfflineProduct, so the screen knows which row
     * the result belongs to.
     */
    private val _removeOfflineProductData = MutableLiveData<Pair<BaseResponseModel<String>, Int>>()
    private val productDetailModel = MutableLiveData<OfflineProductEditModel>()
    private val _shareProductData = MutableLiveData<BaseResponseModel<String>>()
    private val _shareProductContentData =
        MutableLiveData<BaseResponseModel<ShareProductContentModel>>()
    val offlineCaseModel: LiveData<BaseResponseModel<OfflineProductModel>> = _offlineCaseLiveData
    val createOrUpdateData: LiveData<BaseResponseModel<String>> = _createOrUpdateData
    val removeOfflineProductData: LiveData<Pair<BaseResponseModel<String>, Int>> =
        _removeOfflineProductData
    val shareProductData: LiveData<BaseResponseModel<String>> = _shareProductData
    val shareProductContentData: LiveData<BaseResponseModel<ShareProductContentModel>> =
        _shareProductContentData
    /**
     * Declared as read-only LiveData but backed by a MutableLiveData; decodeMinProgramPicture
     * casts it back to post the decoded bitmap.
     */
    val minProgramPictureData: LiveData<Bitmap> = MutableLiveData()
    /**
     * The second value is the saved file path, or null when saveSharePicture could not write the
     * file.
     */
    val sharePictureData: LiveData<Pair<Bitmap, String?>> = MutableLiveData()

    /**
     * 下架产品
     * */
    fun removeOfflineProduct(productKey: String,position:Int) {
        // The position is not sent to the server; only RemoveProductObserver keeps it and pairs it
        // with the response.
        repository.removeOfflineProduct(productKey)
            .compose(RxSchedulers.instance.ioTransformer())
            .subscribe(RemoveProductObserver(position))
    }

    /**
     * 获取产品
     * @param page 获取第几页
     * @param routeType 线路类型
     * @param productName 根据产品名搜索
     * */
    fun getOfflineProducts(page: Int, routeType: Int, productName: String? = null) {
        // Page, route type and optional name are wrapped twice, first in RequestData and then in
        // the request model, before Gson serializes them into the body.
        val requestModel = OfflineProductRequestModel(
            RequestData(
                page, routeType, productName
            )
        )
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(requestModel)
        )
        repository.getOfflineProducts(body).compose(RxSchedulers.instance.ioTransformer())
            .subscribe(OfflineCaseObserver())
    }

    /**
     * Turns the server's flat strings into editor structures: the "|"-joined picture string
     * becomes picture models, and the details JSON becomes paragraph models. The other fields are
     * copied as they are.
     */
    private fun getOfflineProductEditModelFromRemoteModel(model: OfflineProductDetailModel): OfflineProductEditModel {
        return OfflineProductEditModel(
            model.productName,
            model.price,
            model.tag,
            getPickPictureModels(model.picture),
            model.scenicLocation,
            getProductParagraphEditModels(model.details),
            model.guideContent,
            model.collectionPlace,
            model.lat,
            model.lon,
            model.careItem, model.serviceContent, model.keyID
        )
    }

    /**
     * 产品段落列表的 Gson 类型
     * */
    class ParagraphListType : TypeToken<List<OfflineProductDetailParagraphModel>>()


    /**
     * 获取产品详情
     * */
    fun getProductDetails(productKey: String?): LiveData<OfflineProductEditModel> {
        /**
         * A null or empty key means a new product, so a blank edit model is posted locally and no
         * request is made.
         */
        if (TextUtils.isEmpty(productKey)) {
            //productKey为空时，为新建状态，
            val model = repository.createEmptyProductEdit()
            productDetailModel.postValue(model)
        } else {
            repository.getOfflineProductDetails(productKey!!)
                .compose(RxSchedulers.instance.ioTransformer())
                .subscribe(ProductDetailObserver())
        }
        /**
         * The same LiveData instance is returned on every call, and the value arrives later
         * through postValue. Callers observe it instead of reading it at once.
         */
        return productDetailModel
    }

    /**
     * 创建、更新线下商品
     * */
    fun createOrUpdateOfflineProduct(editModel: OfflineProductEditModel) {
        // Each paragraph becomes a JSON object with title, content and images. For example,
        // pictures a.jpg, b.jpg and one empty slot give images "a.jpg|b.jpg", because empty
        // entries are filtered out and double quotes are removed.
        val paragraphJsonList = editModel.productParagraph.map {
            val picString = it.pictureList.filter { pic -> !pic.isEmpty }
                .joinToString(separator = "|") { pic -> pic.fileUrl.orEmpty() }
                .replace("\"", "")
            JSONObject().put("title", it.title).put("content", it.desc).put("images", picString)
        }
        val paragraphString = JSONArray(paragraphJsonList).toString()
        // The cover pictures use the same "|" format that getPickPictureModels splits when a
        // product is loaded back.
        val coverPictureString = editModel.coverPictures.filter { !it.isEmpty }
            .joinToString(separator = "|") { it.fileUrl.orEmpty() }
            .replace("\"", "")
        logE("createOrUpdate $paragraphString")
        logE("createOrUpdate $coverPictureString")
        // The non-null assertions throw if a required field such as name, price, tags, features,
        // location, precautions or service terms is still null, so the screen must fill them in
        // before calling.
        val contentModel = ProductDetailData(
            editModel.productName!!,
            editModel.price!!,
            editModel.tags!!,
            coverPictureString,
            editModel.productFeatures!!,
            paragraphString,
            editModel.postScript,
            editModel.location!!,
            editModel.locationLat,
            editModel.locationLon,
            editModel.precautions!!,
            editModel.serviceTerms!!,
            GuideInfoManager.getInstance().userId,
            editModel.keyId
        )
        val createModel = CreateOrUpdateOfflineProductRequestModel(contentModel)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(createModel)
        )
        repository.createOrUpdateOfflineProduct(body)
            .compose(RxSchedulers.instance.ioTransformer())
            .subscribe(CreateOrUpdateObserver())
    }

    /**
     * Splitting "a|b" gives two models and then one extra slot built with true, three in all.
     * Three or more pictures get no extra slot. An empty string splits into one empty piece plus
     * the extra slot.
     */
    private fun getPickPictureModels(pictures: String): MutableList<PickPictureModel> {
        val list = pictures.split("|").map { PickPictureModel(null, it, false) }.toMutableList()
        if (list.size < 3) {
            list.add(PickPictureModel(null, null, true))
        }
        return list
    }

    private fun getProductParagraphEditModels(details: String): MutableList<ProductParagraphModel> {
        // Gson needs this TypeToken subclass to keep the List element type, which is erased at
        // runtime.
        val type = ParagraphListType().type
        val list = Gson().fromJson<List<OfflineProductDetailParagraphModel>>(details, type)
        return list.map {
            val picList = getPickPictureModels(it.images)
            ProductParagraphModel(it.title, it.content, picList)
        }.toMutableList().apply {
            // The editor always gets at least one paragraph: a blank title and content with one
            // slot built with true.
            if (isEmpty()) {
                add(
                    ProductParagraphModel(
                        null,
                        null,
                        mutableListOf(
                            PickPictureModel(
                                null, null, true
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * 解析小程序二维码图片
     * */
    fun decodeMinProgramPicture(pictureData: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The data-URI prefix is removed before decoding because Base64.decode does not
                // accept it.
                val picData = pictureData.replace("data:image/png;base64,", "")
                val pic = Base64.decode(picData, Base64.NO_WRAP)
                // decodeByteArray returns null for bytes that are not an image. Reading width on
                // null then throws inside the try, so that case also ends in the failure message.
                val bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.size)
                logE("min program pic length ${pic.size}")
                logE("min program pic base64 $picData")
                logE("min program pic base64 width=${bitmap.width},height=${bitmap.height}")
                (minProgramPictureData as MutableLiveData).postValue(bitmap)
            } catch (ex: Exception) {
                postRequestFailData(-1, "小程序图片解析失败")
            }
        }
    }

    /**
     * 生成需要分享的图片
     * */
    fun generateSharePicture(activity: Activity, targetView: View) {
        GlobalScope.launch(Dispatchers.Main) {
            //获取目标Activity的view
            val decorView = activity.window.decorView
            // The drawing cache holds the whole window. If it cannot be built, the coroutine
            // returns without posting anything.
            decorView.isDrawingCacheEnabled = true
            decorView.buildDrawingCache()
            var cache = decorView.drawingCache ?: return@launch
            val viewWidth = targetView.width
            val viewHeight = targetView.height
            val viewLoc = IntArray(2)
            // The target's screen position is used as the crop origin in the window bitmap. The
            // region must fit inside that bitmap, or createBitmap throws.
            targetView.getLocationOnScreen(viewLoc)
            //获取需要截取的目标view的图片
            cache = Bitmap.createBitmap(
                cache,
                viewLoc[0],
                viewLoc[1],
                viewWidth,
                viewHeight
            )
            val path = saveSharePicture(cache)
            // Completion is signalled before the picture is posted, even when saving failed and
            // the path is null.
            postRequestComplete()
            (sharePictureData as MutableLiveData).postValue(Pair(cache, path))
        }
    }

    private fun saveSharePicture(bitmap: Bitmap): String? {
        // Every share picture goes to the same fixed file in an images folder on external storage,
        // so each call overwrites the last one.
        val dir = File(Environment.getExternalStorageDirectory(), "images")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // deleteOnExit only registers the file for deletion when the process's JVM exits normally.
        val path = File(dir, "SHARE_PIC.jpg").apply { deleteOnExit() }
        return try {
            // The bitmap is written as JPEG at quality 90, and use closes the stream even if
            // compress throws.
            FileOutputStream(path).use { outputStream ->
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    90,
                    outputStream
                )
                outputStream.flush()
            }
            path.absolutePath
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * 分享商品到视频服务订单
     * */
    fun shareProductToVideoServiceOrder(productKey: String, vararg userId: String) {
        // The vararg user ids become a list. The request has the same shape as the one in
        // getShareProductContent; only the repository endpoint differs.
        val request = ShareProductToOrderRequest(ShareData(productKey, userId.toList()))
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(request)
        )
        repository.shareOfflineProduct(body).compose(RxSchedulers.instance.ioTransformer())
            .subscribe(ShareProductObserver())
    }

    /**
     * 获取分享商品的内容
     * */
    fun getShareProductContent(productKey: String, vararg userId: String) {
        val request = ShareProductToOrderRequest(ShareData(productKey, userId.toList()))
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(request)
        )
        repository.getShareProductContent(body).compose(RxSchedulers.instance.ioTransformer())
            .subscribe(ShareContentObserver())
    }

    /**
     * The unchecked cast relies on the repository stream emitting BaseResponseModel<String> for
     * this call.
     */
    private inner class CreateOrUpdateObserver : ResultObserver<Any>() {
        override fun onResult(model: Any) {
            val responseModel = model as BaseResponseModel<String>
            if (responseModel.code == 1) {
                _createOrUpdateData.postValue(responseModel)
            } else {
                postRequestFailData(responseModel.code, responseModel.message)
            }
        }
    }

    private inner class ProductDetailObserver : ResultObserver<Any>() {
        override fun onResult(model: Any) {
            val responseModel = model as BaseResponseModel<OfflineProductDetailModel>
            if (responseModel.code == 1) {
                val data = responseModel.data
                productDetailModel.postValue(getOfflineProductEditModelFromRemoteModel(data))
            } else {
                postRequestFailData(responseModel.code, responseModel.message)
                // On failure a blank model is still posted, so the edit screen opens empty instead
                // of waiting forever.
                productDetailModel.postValue(repository.createEmptyProductEdit())
            }
        }
    }

    /**
     * Unlike the other observers, this one posts the response whatever its code, so the list
     * screen must check the code itself.
     */
    private inner class OfflineCaseObserver : ResultObserver<Any>() {
        override fun onResult(model: Any) {
            val responseModel = model as BaseResponseModel<OfflineProductModel>
            _offlineCaseLiveData.postValue(responseModel)
        }
    }

    private inner class ShareProductObserver : ResultObserver<Any>() {
        override fun onResult(model: Any) {
            val responseModel = model as BaseResponseModel<String>
            if (responseModel.code == 1) {
                _shareProductData.postValue(responseModel)
            } else {
                postRequestFailData(responseModel.code, responseModel.message)
            }
        }
    }

    private inner class ShareContentObserver : ResultObserver<Any>() {
        override fun onResult(model: Any) {
            val responseModel = model as BaseResponseModel<ShareProductContentModel>
            if (responseModel.code == 1) {
                _shareProductContentData.postValue(responseModel)
            } else {
                postRequestFailData(responseModel.code, responseModel.message)
            }
        }
    }

    private inner class RemoveProductObserver(private val position: Int) : ResultObserver<Any>() {
        override fun onResult(model: Any) {
            val responseModel = model as BaseResponseModel<String>
            if (responseModel.code == 1) {
                _removeOfflineProductData.postValue(Pair(responseModel, position))
            } else {
                postRequestFailData(responseModel.code, responseModel.message)
            }
        }
    }

    /**
     * Every debug message in this class is logged at error level under one fixed tag.
     */
    private fun logE(message: String) = Log.e("OfflineProductViewModel", message)
}
