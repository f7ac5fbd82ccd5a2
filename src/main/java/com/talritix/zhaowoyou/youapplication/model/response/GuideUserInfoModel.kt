/*
 * Holds one guide's profile as plain data; keyID is read-only, the other fields reassignable and
 * several nullable.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class GuideUserInfoModel(
    val keyID: String,
    var guideName: String,
    var fans: Int,
    var picture: String?,
    var headPortraitURL: String?,
    var workDate: String?,
    var amount: Double,
    var tag: String?,
    var details: String?,
    var scenicLocation: String?,
    var videoURL: String?
)
