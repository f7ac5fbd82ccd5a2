package com.talritix.zhaowoyou.youapplication.ui.products

import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import com.example.utilslib.ScreenUtils

// Enlarges the touch area of the view by 15dp on every side through its parent.
internal class TouchAreaExpander(private val view: View, private val context: Context) : Runnable {
    override fun run() {
        val minSize = ScreenUtils.dpToPx(context.resources, 15f)

        // Left, top, right and bottom are in the parent's coordinates and are only valid after
        // layout.
        val rect = Rect(view.left - minSize,
                view.top - minSize, view.right + minSize, view.bottom + minSize)
        val touchDelegate = TouchDelegate(rect, view)

        // A parent holds a single TouchDelegate, so this replaces any one set before.
        if(view.parent is View) {
            val pview = view.parent as View
            pview.touchDelegate = touchDelegate
        }
    }
}
