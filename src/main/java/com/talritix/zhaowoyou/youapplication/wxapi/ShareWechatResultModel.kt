package com.talritix.zhaowoyou.youapplication.wxapi

/** How a share handed to WeChat ended, in the open SDK response's fields. */
data class ShareWechatResultModel(
        var errCode: Int,
        var errStr: String?,
        var openId: String?,
        var transaction: String?,
        var type: Int
)
