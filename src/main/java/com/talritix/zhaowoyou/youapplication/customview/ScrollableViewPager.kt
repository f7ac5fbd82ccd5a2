/*
 * ViewPager that ignores swipe gestures unless scrollable is true; while false it neither
 * intercepts nor consumes touch events, leaving them to its children and ancestors.
 */
package com.talritix.zhaowoyou.youapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class ScrollableViewPager : ViewPager {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Defaults to false, so swiping is off until set.
     */
    var scrollable: Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return scrollable && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return scrollable && super.onTouchEvent(event)
    }
}
