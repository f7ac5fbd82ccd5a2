package com.example.utilslib

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/** Screen sizes, unit conversion and the texts shown with amounts and phone numbers. */
object ScreenUtils {
    /**
     * Zero until initScreenSize runs; the getters then fall back to the system display metrics.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    @JvmStatic
    val yenSymbol: String = "¥"

    @JvmStatic
    fun initScreenSize(context: Context) {
        val metrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    @JvmStatic
    fun getScreenWidth(): Int = if (screenWidth > 0) screenWidth else Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = if (screenHeight > 0) screenHeight else Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

    @JvmStatic
    fun spToPx(resources: Resources, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics).toInt()

    /** 13812345678 -> 138****5678; shorter numbers are shown as they are. */
    @JvmStatic
    fun maskPhoneNumber(phone: String?): String {
        // null gives ""; a 10-digit number comes back unchanged.
        if (phone == null || phone.length < 11) return phone ?: ""
        // Keeps the first three chars and everything from index 7, so a 12-digit number shows its
        // last five.
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }
}
