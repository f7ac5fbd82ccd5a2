/*
 * Holds one offline product's detail as plain data, all fields non-null and mutable; lat and lon
 * are kept as strings, not numbers.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class OfflineProductDetailModel(
    var careItem: String,
    var collectionPlace: String,
    var guideContent: String,
    var guideKeyID: String,
    var keyID: String,
    var lat: String,
    var lon: String,
    var picture: String,
    var price: Double,
    var productName: String,
    var scenicLocation: String,
    var serviceContent: String,
    var tag: String,
    var details: String
)
