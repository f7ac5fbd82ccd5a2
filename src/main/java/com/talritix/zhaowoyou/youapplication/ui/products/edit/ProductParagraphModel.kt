package com.talritix.zhaowoyou.youapplication.ui.products.edit

import com.talritix.zhaowoyou.youapplication.ui.products.PickPictureModel

/**
 * pictureList must be mutable at runtime because addPicture casts it.
 */
data class ProductParagraphModel(var title: String? = null, var desc: String? = null, var pictureList: MutableList<PickPictureModel>)
