/*
 * Draws a transparent overlay for a photo preview that shows a position title. Back and delete
 * taps are forwarded to callbacks the host assigns, and update rebinds them for each photo shown.
 */
package com.talritix.zhaowoyou.youapplication.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.MediaData
import kotlinx.android.synthetic.main.view_image_overlay.view.*

class ImageOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    // Defaults are no-ops, so taps before the host assigns a callback do nothing.
    var onDismissClick: () -> Unit = {}
    var onDeleteClick: (MediaData, Int) -> Unit = { _, _ -> }

    init {
        View.inflate(context, R.layout.view_image_overlay, this)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun update(mediaData: MediaData, current: Int, count: Int) {
        updateTitle(current, count)
        // Listeners are replaced on every update, so delete always reports the most recently
        // passed mediaData and index.
        img_back.setOnClickListener { onDismissClick() }
        img_delete.setOnClickListener { onDeleteClick(mediaData, current) }
    }

    fun updateTitle(current: Int, count: Int) {
        // current and count fill the format string's placeholders in that order.
        tv_title.text = String.format(resources.getString(R.string.tv_title_preview_photo), current, count)
    }
}
