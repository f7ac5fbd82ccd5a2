/*
 * Composite input made of a title, a notice line, an edit field and a label showing typed length
 * against a maximum. XML attributes overwrite the sp/dp defaults held in the fields. init then
 * pushes those values into the child views through the set methods, all of which end in
 * applyTextStyle. Each edit fires afterTextChanged, which recounts and refreshes the label.
 * LengthFilter cuts incoming text down to the room left under maxLength.
 */
package com.talritix.zhaowoyou.youapplication.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import kotlinx.android.synthetic.main.view_text_field.view.*

class TextFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), TextWatcher {
    // Sizes are converted to pixels once at construction and later applied as raw pixels.
    private var titleSize = ScreenUtils.spToPx(resources, 15f)
    private var titleColor = Color.BLACK
    private var title: String? = null

    private var noticeSize = ScreenUtils.spToPx(resources, 12f)
    private var noticeColor = Color.BLACK
    private var notice: String? = null

    // Default limit of 160 characters unless the max_length attribute overrides it.
    private var maxLength = 160
    // Kept current by both afterTextChanged and setInputText.
    private var inputLength = 0
    private var countSize = ScreenUtils.spToPx(resources, 12f)
    private var countColor = Color.BLACK
    // Receives inputLength then maxLength, e.g. "(12/160)".
    private var countFormat = "(%d/%d)"

    private var hintColor = Color.GRAY
    var hint: String? = null
        private set
    private var inputTextSize = ScreenUtils.spToPx(resources, 13f)
    // The 0 here is always replaced in init, which falls back to #333333.
    private var inputTextColor = 0
    private var inputHeight = ScreenUtils.dpToPx(resources, 160f)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_field, this, true)
        // Each getter below falls back to the field's current default, and the array is recycled
        // once all reads are done.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextFieldView)
        titleSize = a.getDimensionPixelSize(R.styleable.TextFieldView_title_size, titleSize)
        titleColor = a.getColor(R.styleable.TextFieldView_title_color, titleColor)
        title = a.getString(R.styleable.TextFieldView_title_text)

        noticeSize = a.getDimensionPixelSize(R.styleable.TextFieldView_notice_size, noticeSize)
        noticeColor = a.getColor(R.styleable.TextFieldView_notice_color, noticeColor)
        notice = a.getString(R.styleable.TextFieldView_notice_text)

        maxLength = a.getInt(R.styleable.TextFieldView_max_length, maxLength)
        // getString returns null for a missing attribute, so the elvis keeps the default format.
        countFormat = a.getString(R.styleable.TextFieldView_count_format) ?: countFormat
        countSize = a.getDimensionPixelSize(R.styleable.TextFieldView_count_size, countSize)
        countColor = a.getColor(R.styleable.TextFieldView_count_color, countColor)

        hint = a.getString(R.styleable.TextFieldView_android_hint)
        hintColor = a.getColor(R.styleable.TextFieldView_android_textColorHint, hintColor)
        inputTextSize = a.getDimensionPixelSize(R.styleable.TextFieldView_android_textSize, inputTextSize)
        inputTextColor = a.getColor(R.styleable.TextFieldView_android_textColor, Color.parseColor("#333333"))
        inputHeight = a.getDimensionPixelSize(R.styleable.TextFieldView_android_height, inputHeight)
        a.recycle()

        setTitle(title, titleSize, titleColor)
        setNotice(notice, noticeSize, noticeColor)
        // Starts the field empty, sets its height and styles the label, which shows "(0/160)" by
        // default.
        setInputText("", inputHeight, inputTextSize, inputTextColor)
        setHint(hint, hintColor)
        et_input.addTextChangedListener(this)
        // Replaces any filters set in the layout with the single length filter.
        et_input.filters = arrayOf(LengthFilter())
    }

    fun getInput(): String? = et_input.text?.toString()

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // With a length of 0, measureText's first value is the string's length; null text counts
        // as 0.
        inputLength = measureText(s?.toString(), 0)?.first ?: 0
        // Size and colour are null, so only the label text changes and its style from setInputText
        // stays.
        updateCountText(maxLength, inputLength, countFormat, null, null)
    }

    fun setTitle(text: String?, textSize: Int?, textColor: Int?) {
        applyTextStyle(tv_title, text, textSize, textColor)
    }

    fun setHint(hint: String?, textColor: Int?) {
        this.hint = hint
        et_input.hint = hint
        if (textColor != null) {
            et_input.setHintTextColor(textColor)
        }
    }

    fun setInputText(text: String?, textHeight: Int? = null, textSize: Int? = null, textColor: Int? = null) {
        inputLength = text?.length ?: 0
        applyTextStyle(et_input, text, textSize, textColor)
        updateCountText(maxLength, inputLength, countFormat, countSize, countColor)
        textHeight?.let {
            // Changes the existing layout params in place, so requestLayout is needed for the new
            // height to apply.
            et_input.layoutParams.height = it
            et_input.requestLayout()
        }
    }

    fun setNotice(text: String?, textSize: Int?, textColor: Int?) {
        applyTextStyle(tv_input_notice, text, textSize, textColor)
    }

    // Returns the character count and the index of the last character that still fits into the remaining length
    private fun measureText(source: String?, length: Int): Pair<Int, Int>? {
        if (source == null) return null
        val strCount = source.length
        var count = 0
        var lastIndex = 0
        // count grows on every character, so it ends equal to the length. lastIndex is the last
        // index i with i+1 at most maxLength - length. With maxLength 160, length 158 and "abcd",
        // the result is (4, 1). An empty string gives (0, 0).
        for (i in 0 until strCount) {
            if (++count <= maxLength - length) lastIndex = i
        }
        return Pair(count, lastIndex)
    }

    private fun updateCountText(maxLength: Int, inputLength: Int, countFormat: String, countSize: Int?, countColor: Int?) {
        applyTextStyle(tv_input_count_record, String.format(countFormat, inputLength, maxLength), countSize, countColor)
    }

    private fun applyTextStyle(textView: TextView, text: String?, textSize: Int?, textColor: Int?) {
        // Empty text is set as null.
        textView.text = if (TextUtils.isEmpty(text)) null else text
        // Pixel units because the stored sizes are already in pixels.
        textSize?.let { textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
        textColor?.let { textView.setTextColor(it) }
    }

    private inner class LengthFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            // existing measures the text already in the field, and incoming measures the new text
            // against the room left.
            val existing = measureText(dest?.toString(), 0) ?: return source ?: ""
            val incoming = measureText(source?.toString(), existing.first) ?: return source ?: ""
            // A full field rejects every insertion.
            if (existing.first == maxLength) return ""
            if (existing.first + incoming.first <= maxLength) return source ?: ""
            // With 158 characters present and "abcd" typed, incoming is (4, 1), so "ab" is kept
            // and the field reaches 160.
            return source?.subSequence(0, incoming.second + 1) ?: ""
        }
    }
}
