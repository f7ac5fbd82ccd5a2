package com.talritix.zhaowoyou.youapplication.ui.album

import android.graphics.Bitmap

import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R

import d.a.a0.g_2

class BitmapConsumer(private val holder: BaseViewHolder?):g_2<Any?> {
    override fun accept(value: Any?) {
        // Any value that is not a Bitmap throws ClassCastException here.
        val bitmap = value as Bitmap
      holder?.a(R.id.img_background, bitmap)
    }

}
