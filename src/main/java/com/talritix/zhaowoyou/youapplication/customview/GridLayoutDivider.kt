/*
 * Adds spacePx gaps between grid items, with each column sharing the horizontal gap, and a top gap
 * on every row below the first; requires a GridLayoutManager.
 */
package com.talritix.zhaowoyou.youapplication.customview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridLayoutDivider(val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gridLayoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = gridLayoutManager.spanCount
        val itemPosition = parent.getChildAdapterPosition(view)
        val columnIndex = itemPosition % spanCount

        // With spacePx 12 and 3 spans, left/right are 0/8, 4/4 and 8/0, so each gap between
        // columns totals 12.
        outRect.left = spacePx * columnIndex / spanCount
        outRect.right = spacePx - spacePx * (columnIndex + 1) / spanCount

        if (itemPosition >= spanCount) {
            outRect.top = spacePx
        }
    }
}
