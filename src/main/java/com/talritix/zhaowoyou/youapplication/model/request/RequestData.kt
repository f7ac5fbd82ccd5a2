/*
 * Paging and filter values for a product query, sent as OfflineProductRequestModel's data.
 */
package com.talritix.zhaowoyou.youapplication.model.request

import com.example.utilslib.PreferenceUtils
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

/**
 * Without an explicit guideKeyID, each new instance reads the stored user_id preference.
 */
data class RequestData(
        var pageNum: Int,
        var routeType: Int,
        var productName: String?=null,
        var pageSize:Int=20,
        var guideKeyID:String = PreferenceUtils.getStringOrEmpty(GuideInfoManager.getInstance().application, "user_id"))
