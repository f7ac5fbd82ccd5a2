package com.talritix.zhaowoyou.youapplication.ui.album

import android.graphics.Bitmap

import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R

import io.reactivex.functions.Consumer as g_2

class BitmapConsumer(private val holder: BaseViewHolder?):g_2<Any?> {
    override fun accept(value: Any?) {
        // Any value that is not a Bitmap throws ClassCastException here.
        val bitmap = value as Bitmap
      holder?.setImageBitmap(R.id.img_background, bitmap)
    }

}
