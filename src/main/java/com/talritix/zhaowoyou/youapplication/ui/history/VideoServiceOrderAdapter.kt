/*
 * Binds each video service order to one row: caller name and avatar, the call's start and end
 * time, its length in words and an optional remark. The remark button stores the row index on the
 * listener's fragment and opens that fragment's remark dialog for the item. Times come from
 * addTime plus the second count; when parsing or formatting fails, the time text reads null.
 */
package com.talritix.zhaowoyou.youapplication.ui.history

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.VideoServiceOrderModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * listener must be a VideoServiceOrderListFragment.RemarkClickHandler, because the click handler
 * casts it to reach the fragment.
 */
class VideoServiceOrderAdapter(
    var list: MutableList<VideoServiceOrderModel>,
    var listener: RemarkListener
) : BaseQuickAdapter<VideoServiceOrderModel, BaseViewHolder>(R.layout.item_video_service_order_model, list) {

    interface RemarkListener {

    }

    override fun convert(helper: BaseViewHolder?, item: VideoServiceOrderModel?) {
        helper?.setOnClickListener(R.id.btn_active) {
            // The index is found by equality in list at click time and stored on the fragment
            // before the dialog opens.
            val index = list.indexOf(item)
            (listener as VideoServiceOrderListFragment.RemarkClickHandler).fragment.modifyItemIndex = index

            (listener as VideoServiceOrderListFragment.RemarkClickHandler).fragment.orderRemarkDialog.showOrder(item)
        }

        val videoTime = item?.addTime
        // addTime is read as date, hours, minutes and seconds; a fraction after them is ignored. A
        // parse failure is swallowed.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var videoTimeDate: Date? = null
        try {
            videoTimeDate = format.parse(videoTime)
        } catch (e: Exception) {
        }

        // If parsing failed, the calendar keeps the current time, but videoEndTimeDate then stays
        // null, so no end time is ever taken from the clock.
        val instanceCurrent = Calendar.getInstance()
        videoTimeDate?.let { instanceCurrent.time = it }

        val second = item?.second ?: 0
        // The end is the start plus the call length: 10:58:30 plus 150 seconds gives 11:01:00,
        // shown as 11:01.
        instanceCurrent.add(Calendar.SECOND, second)
        val videoEndTimeDate = videoTimeDate?.let { instanceCurrent.time }

        val startPattern = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var startTimeString: String? = null
        try {
            // Formatting a null date throws, and the catch leaves the string null, so the row then
            // shows "null".
            startTimeString = startPattern.format(videoTimeDate)
        } catch (e: Exception) {
        }

        val endPattern = SimpleDateFormat("HH:mm")
        var endTimeString: String? = null
        try {
            endTimeString = endPattern.format(videoEndTimeDate)
        } catch (e: Exception) {
        }

        // 将秒数转换为“X小时X分X秒”形式
        val secondValue = item?.second
        // From an hour up, zero parts are dropped: 3725 gives 1小时2分5秒 and 3600 gives 1小时. Below an
        // hour every part is kept, so 120 gives 2分0秒.
        val timeSpan = if (secondValue == null) {
            "0秒"
        } else if (secondValue < 60) {
            "${secondValue}秒"
        } else if (secondValue < 3600) {
            "${secondValue / 60}分${secondValue % 60}秒"
        } else {
            val hours = secondValue / 3600
            val minutes = secondValue / 60 % 60
            val seconds = secondValue % 60
            val buffer = StringBuffer()
            if (hours > 0) {
                buffer.append("${hours}小时")
            }
            if (minutes > 0) {
                buffer.append("${minutes}分")
            }
            if (seconds > 0) {
                buffer.append("${seconds}秒")
            }
            buffer.toString()
        }

        helper?.setText(R.id.tv_name, item?.nickName)
            ?.setText(R.id.tv_time, "视讯时间：${startTimeString}-${endTimeString}")
            ?.setText(R.id.tv_time_span, "视讯时长：${timeSpan}")
            ?.setText(R.id.tv_remarks, item?.enquireRemarks)
            ?.setText(
                R.id.btn_active,
                if (TextUtils.isEmpty(item?.enquireRemarks)) "备注" else "修改备注"
            )

        // Rows are reused, so visibility is set in both branches to clear what a previous item
        // left.
        if (TextUtils.isEmpty(item?.enquireRemarks)) {
            helper?.getView<View>(R.id.tv_remarks)?.visibility = View.GONE
        } else {
            helper?.getView<View>(R.id.tv_remarks)?.visibility = View.VISIBLE
        }

        val url = item?.userHeadPortraitURL
        val imageView = helper?.getView<ImageView>(R.id.img_thumbnail)
        // The avatar URL is passed to CommonUtils.loadImage as it is, even when it is null.
        CommonUtils.loadImage(mContext, url, imageView!!)
    }
}
