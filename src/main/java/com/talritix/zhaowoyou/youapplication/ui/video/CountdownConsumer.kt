/*
 * Turns each countdown value into the time label of a list row. While seconds remain it shows a
 * formatted time-until-start message, and at zero or below it shows a service-started message.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.util.TimeFormatter
import io.reactivex.functions.Consumer

internal class CountdownConsumer(private val holder: BaseViewHolder?) : Consumer<Any?> {

    override fun accept(value: Any?) {
        // Every emitted value must be an Int, or the cast throws. A null holder makes both
        // branches do nothing.
        val secondsLeft = value as Int
        if (secondsLeft > 0) {
            val duration = TimeFormatter.formatDuration(secondsLeft)
            holder?.setText(R.id.tv_time_distance, "该订单将于 $duration 后开始服务，请做好准备")
        } else {
            holder?.setText(R.id.tv_time_distance, "服务开始了，请记得保持微笑哦...")
        }
    }

}
