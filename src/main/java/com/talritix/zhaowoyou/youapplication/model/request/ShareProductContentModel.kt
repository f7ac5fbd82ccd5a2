package com.talritix.zhaowoyou.youapplication.model.request

/**
 * Describe:创建分享产品请求实体类
 */
data class ShareProductContentModel(
        var backgroundImage: String,
        var qrCode: String,
        var message: String

)
