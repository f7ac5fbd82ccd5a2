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

import d.a.l;

import f.c0;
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
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/miniprogram/addOperateLogInfo")
    l<ServiceModel> addOperateLogInfo(@Body c0 body);

    @GET("daoyouservice/app/checkQualification")
    l<BaseResponseModel<String>> checkQualification(@Query("phoneNum") String phoneNum, @Query("code") String code, @Query("random") String random);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/completionService")
    l<ServiceModel> completionService(@Body c0 body);

    @POST("daoyouservice/app/deleteGuidePhotoVideo")
    l<BaseResponseModel<String>> deleteGuidePhotoVideo(@Body c0 body);

    @GET("daoyouservice/app/deleteProduct")
    l<BaseResponseModel<String>> deleteProduct(@Query("productKeyID") String productKeyID);

    @GET("daoyouservice/app/getAppAgreement")
    l<BaseResponseModel<List<AppAgreementModel>>> getAppAgreement();

    @GET("daoyouservice/app/getGuideInfo")
    l<BaseResponseModel<GuideUserInfoModel>> getGuideInfo(@Query("guideKeyID") String guideKeyID);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/getGuideOrderList")
    l<OrderModel> getGuideOrderList(@Body c0 body);

    @GET("daoyouservice/app/getHistoryOrder")
    l<BaseResponseModel<List<OfflineProductOrderModel>>> getHistoryOrder(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/app/getMyCompany")
    l<BaseResponseModel<CompanyInfoModel>> getMyCompany(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/app/getOpeningCity")
    l<BaseResponseModel<List<CityModel>>> getOpeningCity();

    @GET("daoyouservice/app/getProductDetails")
    l<BaseResponseModel<OfflineProductDetailModel>> getProductDetails(@Query("productKeyID") String productKeyID);

    @POST("daoyouservice/app/getProductList")
    l<BaseResponseModel<OfflineProductModel>> getProductList(@Body c0 body);

    @GET("daoyouservice/app/getProgresses")
    l<BaseResponseModel<Integer>> getProgresses(@Query("phoneNum") String phoneNum);

    @GET("daoyouservice/app/getRecentlyOrder")
    l<BaseResponseModel<List<RecentlyOrderModel>>> getRecentlyOrder(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/app/getShareUser")
    l<BaseResponseModel<List<ShareUserModel>>> getShareUser(@Query("guideKeyID") String guideKeyID);

    @GET("daoyouservice/admin/getUserInfo")
    l<UserInfoModel> getUserInfo(@Query("keyID") String keyID);

    @GET("daoyouservice/app/getVideoCallrecordByGuideId")
    l<BaseResponseModel<List<VideoServiceOrderModel>>> getVideoCallrecordByGuideId(@Query("guideKeyID") String guideKeyID);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/guideApply")
    l<BaseResponseModel<String>> guideApply(@Body c0 body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/hangUpVideo")
    l<ServiceModel> hangUpVideo(@Body c0 body);

    @POST("daoyouservice/app/insertCustomizedProduct")
    l<BaseResponseModel<String>> insertCustomizedProduct(@Body c0 body);

    @POST("daoyouservice/app/insertGuidePhotoVideo")
    l<BaseResponseModel<String>> insertGuidePhotoVideo(@Body c0 body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/login")
    l<LoginModel> login(@Body c0 body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/switchGuideService")
    l<ServiceModel> switchGuideService(@Body c0 body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/switchVideoCall")
    l<ServiceModel> switchVideoCall(@Body c0 body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/updatePwd")
    l<ServiceModel> updatePwd(@Body c0 body);

    @POST("daoyouservice/app/updateGuideInfo")
    l<BaseResponseModel<String>> updateGuideInfo(@Body c0 body);

    @POST("daoyouservice/app/updateVideoCallrecordRemark")
    l<BaseResponseModel<String>> updateVideoCallrecordRemark(@Body c0 body);

    @Multipart
    @POST("daoyouservice/upload/uploadPicture")
    l<BaseResponseModel<String>> uploadPicture(@Part MultipartBody.Part firstPart, @Part MultipartBody.Part secondPart);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("daoyouservice/app/videoCallRecord")
    l<ServiceModel> videoCallRecord(@Body c0 body);

    @POST("daoyouservice/app/shareMyRouteByMessage")
    l<BaseResponseModel<String>> shareMyRouteByMessage(@Body c0 body);

    @POST("daoyouservice/app/shareMyRouteByQr")
    l<BaseResponseModel<ShareProductContentModel>> shareMyRouteByQr(@Body c0 body);
}
