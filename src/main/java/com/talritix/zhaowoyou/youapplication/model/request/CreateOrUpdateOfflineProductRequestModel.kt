/*
 * Wraps product detail data, defaulting guideKeyID, userId and token to GuideInfoManager's current
 * user id and token.
 */
package com.talritix.zhaowoyou.youapplication.model.request

import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

data class CreateOrUpdateOfflineProductRequestModel(
    var data: ProductDetailData,
    var guideKeyID:String = GuideInfoManager.getInstance().userId,
    var token:String = GuideInfoManager.getInstance().token,
    var userId:String = GuideInfoManager.getInstance().userId
)
