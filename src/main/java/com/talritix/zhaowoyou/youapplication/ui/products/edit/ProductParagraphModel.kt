package com.talritix.zhaowoyou.youapplication.ui.products.edit

import com.talritix.zhaowoyou.youapplication.ui.products.PickPicktureModel

/**
 * pictureList must be mutable at runtime because addPicture casts it.
 */
data class ProductParagraphModel(var title: String?, var desc: String?, var pictureList: List<PickPicktureModel>)
