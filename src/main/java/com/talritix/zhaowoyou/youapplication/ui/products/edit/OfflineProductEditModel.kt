/*
 * Mutable form state for editing an offline product: its text fields, price, cover picture slots,
 * body paragraphs, and a location whose latitude and longitude are held as strings.
 */
package com.talritix.zhaowoyou.youapplication.ui.products.edit

import com.talritix.zhaowoyou.youapplication.ui.products.PickPictureModel

data class OfflineProductEditModel(
        var productName: String?,
        var price: Double?,
        var tags: String?,
        var coverPictures: MutableList<PickPictureModel>,
        var productFeatures: String?,
        var productParagraph: MutableList<ProductParagraphModel>,
        var postScript: String?,
        var location: String?,
        var locationLat: String?,
        var locationLon: String?,
        var precautions: String?,
        var serviceTerms: String?,
        var keyId: String?
)
