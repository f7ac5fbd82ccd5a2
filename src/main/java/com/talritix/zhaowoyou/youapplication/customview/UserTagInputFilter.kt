/*
 * Filters typing into a space-separated tag field. A space after another space is dropped, and a
 * space after three tags is refused. Text that would make the typed chunk or the last tag longer
 * than five characters is refused with a toast.
 */
package com.talritix.zhaowoyou.youapplication.customview

import android.content.Context
import android.text.InputFilter
import android.text.Spanned

import com.talritix.zhaowoyou.youapplication.util.MediaUtils

class UserTagInputFilter(var context: Context) : InputFilter {
    companion object {
        val EMPTY_FILTERS = arrayOf<InputFilter>()

        /**
         * Returns a one-filter array for EditText.setFilters; EMPTY_FILTERS clears filters.
         */
        fun getInstance(context: Context) = arrayOf<InputFilter>(UserTagInputFilter(context))
    }

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        //过滤空格，用于标签间分割
        if (" " == source){
            // Only a space is checked here; it is dropped when dest is null or already ends with a
            // space.
            if(dest == null || dest.endsWith(" ")) return ""
        }

        //输入个数过滤
        if (calCharCount(source) > 5) {
            MediaUtils.showToast(context,"每个标签最多5个字")
            return ""
        }

        if (dest != null) {
            //上一个tag最终字符长度过滤
            val tags = dest.split(" ".toRegex())
            if (tags.isEmpty()) return source ?: ""
            if (tags.size == 3 && " " == source) {
                MediaUtils.showToast(context,"最多填写3个标签")
                return ""
            }

            //拼接空格不进行处理
            if (" " == source) return source ?: ""

            // Dest "ab cde" plus source "fg" gives last tag "cdefg", 5 chars, which is accepted; a
            // further char is refused.
            val lastTag = tags[tags.size - 1].plus(source)
            if (calCharCount(lastTag) > 5) {
                MediaUtils.showToast(context,"每个标签最多5个字")
                return ""
            }
        }

        return source ?: ""
    }

    private fun calCharCount(str: CharSequence?): Int {
        if (str.isNullOrEmpty()) return 0
        var count = 0
        // Counts chars, so a character outside the Basic Multilingual Plane counts as two.
        for (char in str) count++
        return count
    }
}
