/*
 * Wraps a function as the image viewer's ImageLoader and passes each target view and image to it
 * unchanged.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader

internal class ImageViewerCallbackAdapter(private val callback: (ImageView, Any?) -> Unit) :
    ImageLoader<Any?> {
    override fun loadImage(view: ImageView, image: Any?) {
        callback.invoke(view, image)
    }
}
