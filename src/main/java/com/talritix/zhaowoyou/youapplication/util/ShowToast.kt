package com.talritix.zhaowoyou.youapplication.util

import android.content.Context

/** MediaUtils.showToast on the screen (or other context) it is called from. */
fun Context.showToast(text: CharSequence?) = MediaUtils.showToast(this, text)
