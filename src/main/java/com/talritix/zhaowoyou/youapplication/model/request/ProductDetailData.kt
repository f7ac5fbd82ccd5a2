package com.talritix.zhaowoyou.youapplication.model.request

/**
 * Describe:添加导游产品请求实类
 */
data class ProductDetailData(var productName: String,
                             var price: Double,
                             var tag: String,
                             var picture: String,
                             var scenicLocation: String,
                             var details: String,
                             var guideContent: String?,
                             var collectionPlace: String,
                             var lat: String?,
                             var lon: String?,
                             var careItem: String,
                             var serviceContent: String,
                             var guideKeyID: String,
                             var keyID: String?=null)
