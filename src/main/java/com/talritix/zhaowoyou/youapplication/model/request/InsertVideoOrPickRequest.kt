package com.talritix.zhaowoyou.youapplication.model.request

import androidx.annotation.Keep

/**
 * Desc: 新增视频及图片请求model
1 keyID-用户ID
2 picture-图片路径
3 videoURL-视频路径
 */
@Keep
data class InsertVideoOrPickRequest (
    var keyID: String,
    var picture: String?,
    var videoURL: String?
)
