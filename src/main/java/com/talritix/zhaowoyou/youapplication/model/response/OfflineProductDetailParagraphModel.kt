/*
 * One detail paragraph: title, images string and content, all mutable.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class OfflineProductDetailParagraphModel(
    var title: String,
    var images: String,
    var content: String
)
