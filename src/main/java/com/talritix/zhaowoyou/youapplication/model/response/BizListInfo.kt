package com.talritix.zhaowoyou.youapplication.model.response

/**
 * All fields are non-null; price is a Double, so amounts may carry rounding error.
 */
data class BizListInfo(
        var picture: String,//	图片
        var price: Double,//	价格
        var productKeyID: String,//	产品主键
        var productName: String,//	产品名称
        var routeType: Int,//	路线类型
        var routeTypeRemark: String,//	路线类型
        var scenicLocation: String,//	景区地点
        var signature: String,//	签名
        var tag: String//	标记
)
