package com.talritix.zhaowoyou.youapplication.model.request

import com.example.utilslib.PreferenceUtils
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

/**
 * Desc: 删除图片和视频model
 * keyID：用户ID
 * picture：图片路径ID
 * videoURL：视频路径ID
 */
data class DeleteResourceRequestModel(
    var picture: String?,
    var videoURL: String?,
    var keyID: String = PreferenceUtils.getStringOrEmpty(GuideInfoManager.getInstance().application,"user_id")
)
