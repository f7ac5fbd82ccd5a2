/*
 * Retrofit interface listing the app's HTTP endpoints, each relative to the base URL given to
 * RetrofitFactory and each returning an RxJava Observable that emits the parsed response body and
 * completes. Requests carry query parameters, a caller-built RequestBody, or multipart parts, and
 * Gson turns the JSON response into the declared type. Most responses come wrapped in
 * BaseResponseModel<T>. Several POSTs return ServiceModel instead, and login, getUserInfo and
 * getGuideOrderList return their own models. Instances come from ApiClient.getApi().
 */
package com.talritix.zhaowoyou.youapplication.net;

import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.model.request.ShareProductContentModel;
import com.talritix.zhaowoyou.youapplication.model.response.AppAgreementModel;
import com.talritix.zhaowoyou.youapplication.model.response.CityModel;
import com.talritix.zhaowoyou.youapplication.model.response.CompanyInfoModel;
import com.talritix.zhaowoyou.youapplication.model.response.GuideUserInfoModel;
import com.talritix.zhaowoyou.youapplication.model.response.LoginModel;
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductDetailModel;
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductModel;
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductOrderModel;
import com.talritix.zhaowoyou.youapplication.model.response.RecentlyOrderModel;
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel;
import com.talritix.zhaowoyou.youapplication.model.response.ShareUserModel;
import com.talritix.zhaowoyou.youapplication.model.response.UserInfoModel;
import com.talritix.zhaowoyou.youapplication.model.response.VideoServiceOrderModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * These static JSON headers are sent in addition to the same two headers that
     * HeaderInterceptor adds to every request. The caller must build the body as JSON.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/miniprogram/addOperateLogInfo")
    Observable<ServiceModel> addOperateLogInfo(@Body RequestBody body);

    /**
     * All three values go into the query string. Retrofit leaves a null argument out of the URL
     * rather than sending it empty.
     */
    @GET("daoyouservice/app/checkQualification")
    Observable<BaseResponseModel<String>> checkQualification(@Query("phoneNum") String phoneNum, @Query("code") String code, @Query("random") String random);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/completionService")
    Observable<ServiceModel> completionService(@Body RequestBody body);

    /**
     * Unlike the annotated POSTs, this one and the other unannotated POSTs get their JSON headers
     * only from HeaderInterceptor.
     */
    @POST("daoyouservice/app/deleteGuidePhotoVideo")
    Observable<BaseResponseModel<String>> deleteGuidePhotoVideo(@Body RequestBody body);

    @GET("daoyouservice/app/deleteProduct")
    Observable<BaseResponseModel<String>> deleteProduct(@Query("productKeyID") String productKeyID);

    @GET("daoyouservice/app/getAppAgreement")
    Observable<BaseResponseModel<List<AppAgreementModel>>> getAppAgreement();

    @GET("daoyouservice/app/getGuideInfo")
    Observable<BaseResponseModel<GuideUserInfoModel>> getGuideInfo(@Query("guideKeyID") String guideKeyID);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/getGuideOrderList")
    Observable<OrderModel> getGuideOrderList(@Body RequestBody body);

    @GET("daoyouservice/app/getHistoryOrder")
    Observable<BaseResponseModel<List<OfflineProductOrderModel>>> getHistoryOrder(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/app/getMyCompany")
    Observable<BaseResponseModel<CompanyInfoModel>> getMyCompany(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/app/getOpeningCity")
    Observable<BaseResponseModel<List<CityModel>>> getOpeningCity();

    @GET("daoyouservice/app/getProductDetails")
    Observable<BaseResponseModel<OfflineProductDetailModel>> getProductDetails(@Query("productKeyID") String productKeyID);

    @POST("daoyouservice/app/getProductList")
    Observable<BaseResponseModel<OfflineProductModel>> getProductList(@Body RequestBody body);

    /**
     * The progress arrives as a boxed Integer inside the wrapper, so a missing value reaches the
     * caller as null rather than zero.
     */
    @GET("daoyouservice/app/getProgresses")
    Observable<BaseResponseModel<Integer>> getProgresses(@Query("phoneNum") String phoneNum);

    @GET("daoyouservice/app/getRecentlyOrder")
    Observable<BaseResponseModel<List<RecentlyOrderModel>>> getRecentlyOrder(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/app/getShareUser")
    Observable<BaseResponseModel<List<ShareUserModel>>> getShareUser(@Query("guideKeyID") String guideKeyID);

    /**
     * Uses the admin path rather than the app path, takes keyID instead of guideKeyID, and returns
     * UserInfoModel without the BaseResponseModel wrapper.
     */
    @GET("daoyouservice/admin/getUserInfo")
    Observable<UserInfoModel> getUserInfo(@Query("keyID") String keyID);

    @GET("daoyouservice/app/getVideoCallrecordByGuideId")
    Observable<BaseResponseModel<List<VideoServiceOrderModel>>> getVideoCallrecordByGuideId(@Query("guideKeyID") String guideKeyID);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/guideApply")
    Observable<BaseResponseModel<String>> guideApply(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/hangUpVideo")
    Observable<ServiceModel> hangUpVideo(@Body RequestBody body);

    @POST("daoyouservice/app/insertCustomizedProduct")
    Observable<BaseResponseModel<String>> insertCustomizedProduct(@Body RequestBody body);

    @POST("daoyouservice/app/insertGuidePhotoVideo")
    Observable<BaseResponseModel<String>> insertGuidePhotoVideo(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/login")
    Observable<LoginModel> login(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/switchGuideService")
    Observable<ServiceModel> switchGuideService(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/switchVideoCall")
    Observable<ServiceModel> switchVideoCall(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/updatePwd")
    Observable<ServiceModel> updatePwd(@Body RequestBody body);

    @POST("daoyouservice/app/updateGuideInfo")
    Observable<BaseResponseModel<String>> updateGuideInfo(@Body RequestBody body);

    @POST("daoyouservice/app/updateVideoCallrecordRemark")
    Observable<BaseResponseModel<String>> updateVideoCallrecordRemark(@Body RequestBody body);

    @Multipart
    @POST("daoyouservice/upload/uploadPicture")
    Observable<BaseResponseModel<String>> uploadPicture(@Part MultipartBody.Part file, @Part MultipartBody.Part compress);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/videoCallRecord")
    Observable<ServiceModel> videoCallRecord(@Body RequestBody body);

    /**
     * Both share endpoints post a caller-built body. The message variant returns only a status
     * string, while the QR variant returns a ShareProductContentModel.
     */
    @POST("daoyouservice/app/shareMyRouteByMessage")
    Observable<BaseResponseModel<String>> shareMyRouteByMessage(@Body RequestBody body);

    @POST("daoyouservice/app/shareMyRouteByQr")
    Observable<BaseResponseModel<ShareProductContentModel>> shareMyRouteByQr(@Body RequestBody body);
}
