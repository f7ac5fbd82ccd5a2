/*
 * Receives a thumbnail bitmap and sets it on the row's img_background view; with a null holder
 * each bitmap is ignored.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.graphics.Bitmap

import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R

import io.reactivex.functions.Consumer

class BitmapConsumer(private val holder: BaseViewHolder?):Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
      holder?.setImageBitmap(R.id.img_background, bitmap)
    }

}
