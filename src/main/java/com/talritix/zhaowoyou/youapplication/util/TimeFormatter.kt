/*
 * Turns a count of seconds into a zero-padded HH:mm:ss string, building the hour, minute and
 * second parts the same way one after another.
 */
package com.talritix.zhaowoyou.youapplication.util

object TimeFormatter {

    // Formats a number of seconds as HH:mm:ss; only the first two digits of each part are kept
    fun formatDuration(time: Int?): String {
        // A null argument throws NullPointerException here. For 3725 the parts are 1, 2 and 5,
        // which gives "01:02:05".
        val hour = time!! / 3600
        val minute = time / 60 % 60
        val second = time % 60
        var timeStr = ""
        // For 360000 seconds the hour is 100, so this branch writes "10:".
        if (hour >= 10) {
            val hourStr = hour.toString()
            timeStr += hourStr.substring(0, 1)
            timeStr += hourStr.substring(1, 2) + ":"
        } else {
            timeStr += "0" + hour + ":"
        }
        if (minute >= 10) {
            val minuteStr = minute.toString()
            timeStr += minuteStr.substring(0, 1)
            timeStr += minuteStr.substring(1, 2) + ":"
        } else {
            timeStr += "0" + minute + ":"
        }
        if (second >= 10) {
            val secondStr = second.toString()
            timeStr += secondStr.substring(0, 1)
            timeStr += secondStr.substring(1, 2)
        } else {
            timeStr += "0" + second
        }
        return timeStr
    }
}
