/*
 * One body paragraph of a product: an optional title and description, plus its picture slots.
 */
package com.talritix.zhaowoyou.youapplication.ui.products.edit

import com.talritix.zhaowoyou.youapplication.ui.products.PickPictureModel

data class ProductParagraphModel(var title: String? = null, var desc: String? = null, var pictureList: MutableList<PickPictureModel>)
