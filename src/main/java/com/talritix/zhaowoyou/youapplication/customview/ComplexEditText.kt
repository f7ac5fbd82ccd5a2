/*
 * Stops ancestors from intercepting a gesture that starts on this edit text, then gives a copy of
 * each event to normal edit-text handling.
 */
package com.talritix.zhaowoyou.youapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 防止父容器事件拦截
 */
class ComplexEditText : androidx.appcompat.widget.AppCompatEditText {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            // Set on the down event only, which covers the rest of that gesture.
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        return super.onTouchEvent(MotionEvent.obtain(event))
    }
}
