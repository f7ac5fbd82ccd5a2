/*
 * Draws a display-only row of ratingNum icons, the first rating of them filled and the rest gray,
 * spaced by ratingSpacing and offset by padding. parseAttrs fills the icons, spacing and counts
 * once at construction. onMeasure sizes the view and onDraw paints from those fields, and
 * setRating changes the filled count and schedules a redraw.
 */
package com.talritix.zhaowoyou.youapplication.customview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.talritix.zhaowoyou.youapplication.R

/**只用于显示，不参与交互*/
class UserScourRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var icRating: Drawable? = null
    private var icRatingGray: Drawable? = null

    private var ratingEdge: Int = 0
    private var ratingNum: Int = 0
    /**
     * Filled-icon count; setRating keeps it within 0..ratingNum, but the XML value is taken as
     * given.
     */
    private var rating: Int = 0

    private val mPaint by lazy {
        Paint()
                .apply {
                    isAntiAlias = true
                }
    }


    init {
        parseAttrs(context, attrs)
    }

    private fun parseAttrs(context: Context?, attrs: AttributeSet?) {
        val typeAttr: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.UserScourRatingBar)

        icRating = typeAttr?.getDrawable(R.styleable.UserScourRatingBar_icRating)
        icRatingGray = typeAttr?.getDrawable(R.styleable.UserScourRatingBar_icRatingGray)

        ratingEdge = typeAttr?.getDimensionPixelSize(R.styleable.UserScourRatingBar_ratingSpacing, 0) ?: 0
        rating = typeAttr?.getInt(R.styleable.UserScourRatingBar_ratingScore, 0) ?: 0
        ratingNum = typeAttr?.getInt(R.styleable.UserScourRatingBar_ratingNum, 0) ?: 0


        typeAttr?.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        // A rating of 0 draws nothing at all, not a row of gray icons.
        if (ratingNum == 0 || rating == 0 || icRating == null || icRatingGray == null) return

        val bitmapRating = icRating as BitmapDrawable?
        val bitmapRatingGray = icRatingGray as BitmapDrawable?

        val iconWidth = icRating!!.intrinsicWidth
        for (i in 0 until ratingNum) {
            if (i < rating) {
                // Icon i starts at paddingLeft + i*(iconWidth + ratingEdge), so padding 4, width
                // 20 and spacing 6 put icon 2 at x 56.
                canvas?.drawBitmap(bitmapRating!!.bitmap, (paddingLeft + i * (iconWidth + ratingEdge)).toFloat(), paddingTop.toFloat(), mPaint)
            } else {
                canvas?.drawBitmap(bitmapRatingGray!!.bitmap, (paddingLeft + i * (iconWidth + ratingEdge)).toFloat(), paddingTop.toFloat(), mPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For 3 of 5 icons, both 20 wide, spacing 6 and no padding, the width is 60 + 40 + 24 =
        // 124. The parent's measure specs are not consulted.
        val measuredWidth = (icRating?.intrinsicWidth ?: 0) * rating +
                (icRatingGray?.intrinsicWidth ?: 0) * (ratingNum - rating) +
                paddingLeft + paddingRight + ratingEdge * (ratingNum - 1)

        val measuredHeight = paddingTop + paddingBottom + Math.max(icRating?.intrinsicHeight ?: 0, icRatingGray?.intrinsicHeight ?: 0)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    fun setRating(rating: Int) {
        // Out-of-range values are dropped; postInvalidate allows calls off the UI thread.
        if (rating < 0 || rating > ratingNum) return
        this.rating = rating
        postInvalidate()
    }

}
