package com.talritix.zhaowoyou.youapplication.model.request

import com.example.utilslib.PreferenceUtils
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

/**
 * Describe:导游端获取产品
 */
data class OfflineProductRequestModel(
        var data: RequestData,
        var token:String = PreferenceUtils.getStringOrEmpty(GuideInfoManager.getInstance().application, "token"),
        var userId:String = PreferenceUtils.getStringOrEmpty(GuideInfoManager.getInstance().application, "user_id"),
        var guideKeyID:String = PreferenceUtils.getStringOrEmpty(GuideInfoManager.getInstance().application, "user_id")
)
