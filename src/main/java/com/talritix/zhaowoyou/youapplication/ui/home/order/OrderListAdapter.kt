/*
 * Binds each order row: it fills the texts, then sets the status, the tip and the complete button
 * from timeType, and tints the price and the divider from orderStatusID. For an order that is
 * about to start, it runs a countdown. That countdown's Disposable goes into the fragment's shared
 * CompositeDisposable and also into the row view's tag, so a reused row can end its old countdown
 * before binding a new order. Row clicks go through ButtonClickListener, which casts the listener
 * to reach the fragment for calls, permissions and the completion dialog.
 */
package com.talritix.zhaowoyou.youapplication.ui.home.order

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.utilslib.ActivityStack
import com.example.utilslib.ScreenUtils.yenSymbol
import com.example.utilslib.ScreenUtils.maskPhoneNumber
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel
import com.talritix.zhaowoyou.youapplication.util.TimeFormatter
import com.talritix.zhaowoyou.youapplication.util.MediaUtils.createCountdown
import com.talritix.zhaowoyou.youapplication.view.OrderInfoDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class OrderListAdapter(
        var list: List<OrderModel.DataBean.BizListInfoBean>,
        private val compositeDisposable: CompositeDisposable,
        var clickListener: OrderActionListener?

)
    : BaseQuickAdapter<OrderModel.DataBean.BizListInfoBean, BaseViewHolder>(R.layout.item_list_order, list) {

    /**
     * Has no members; ButtonClickListener casts it to
     * OrderListFragment.FragmentOrderActionListener to get at the fragment.
     */
    interface OrderActionListener

    /**
     * Runs on every bind, including rebinds of recycled rows, so each branch must set all of the
     * state it needs.
     */
    override fun convert(helper: BaseViewHolder?, item: OrderModel.DataBean.BizListInfoBean?) {
        helper?.setText(R.id.text_title, item?.productName)
                ?.setText(R.id.textName, "${item?.userName} ：${maskPhoneNumber(item?.contactsPhone)}")
                ?.setText(R.id.text_time, item?.bookingDateTime)
                ?.setText(R.id.text_place, item?.meetingPlace)
                ?.setText(R.id.tv_start_place, "${item?.touristNumber}人")
                ?.setText(R.id.text_price, "${yenSymbol} ${item?.orderAmount}")
                ?.setOnClickListener(R.id.ll_call, ButtonClickListener(0, this, item))
                ?.setOnClickListener(R.id.btn_complete_order, ButtonClickListener(1, this, item))

        val btnView = helper?.getView<View>(R.id.btn_complete_order)
        // A reused row ends the countdown it ran for its earlier order.
        (helper?.itemView?.tag as? Disposable)?.let { compositeDisposable.remove(it) }

        // 1 means the service is in progress and the button is enabled; 2 means it is about to
        // start and runs a countdown; 3 means it starts on a later day. In cases 2 and 3 the
        // button is disabled.
        when (item?.timeType) {
            1 -> {
                helper?.setText(R.id.text_status, "正在服务...")
                        ?.setText(R.id.text_tips, "服务开始了，请记得保持微笑哦...")
                btnView?.isEnabled = true
            }
            2 -> {
                helper?.setText(R.id.text_status, "即将开始")
                // 倒计时（秒）到服务开始
                createCountdown(((CommonUtils.parseDate(item.serviceTime, "yyyy-MM-dd HH:mm:ss") - System.currentTimeMillis()) / 1000).toInt()).subscribe({
                    // 1800 seconds is 30 minutes before the start; at that moment an event is
                    // posted and the order dialog pops up over whatever activity is on top.
                    if (it == 1800) {

                            val topActivity = ActivityStack.getInstance().topActivity
                            if (topActivity != null) {
                                // The fragment's onStatusEvent reloads only for type 1, so this
                                // type-2 post does not refresh the list there.
                                EventBus.getDefault().post(StatusEvent(2))
                                val dialog = OrderInfoDialog(topActivity, R.style.DialogStyle)
                                dialog.bindOrder(item)
                                dialog.show()
                            }

                    }
                    // At zero the item becomes in-service and the row is rebound through the
                    // timeType 1 branch. adapterPosition is negative when the row is no longer
                    // bound, so it is skipped then.
                    if (it == 0) {
                        item?.timeType = 1
                        val pos = helper?.adapterPosition ?: -1
                        if (pos >= 0) notifyItemChanged(pos)
                    }
                    val duration = TimeFormatter.formatDuration(it)
                    helper?.setText(R.id.text_tips, "该订单将于 $duration 后开始服务，请做好准备")

                }, {

                }).also { compositeDisposable.add(it); helper?.itemView?.tag = it }
                btnView?.isEnabled = false
            }
            3 -> {
                // The day count compares the parsed serviceTime with now; the tip shows only the
                // month and day.
                helper?.setText(R.id.text_status, "${CommonUtils.daysBetween(CommonUtils.parseDate(item.serviceTime, "yyyy-MM-dd HH:mm:ss"), System.currentTimeMillis())}天后")
                        ?.setText(R.id.text_tips, "该订单将于${CommonUtils.formatDate(item.serviceTime, "MM-dd")}日开始服务，请做好准备")
                btnView?.isEnabled = false
            }
        }


        // The !! throws if the item or its status is null. Statuses 3 and above use the accent
        // color; lower ones use the normal text color.
        val type = item?.orderStatusID!!
        if (type >= 3) {
            helper?.setTextColor(R.id.text_price, mContext.resources.getColor(R.color.colorAccent))
                    ?.setTextColor(R.id.text_price_label, mContext.resources.getColor(R.color.colorAccent))
                    ?.setBackgroundColor(R.id.view_line, mContext.resources.getColor(R.color.colorAccent))

        } else {
            helper?.setTextColor(R.id.text_price, mContext.resources.getColor(R.color.text_color))
                    ?.setTextColor(R.id.text_price_label, mContext.resources.getColor(R.color.text_color))
                    ?.setBackgroundColor(R.id.view_line, mContext.resources.getColor(R.color.text_color))
        }
    }

    /**
     * kind 0 handles the call area and kind 1 handles the complete button; bean is the row's order
     * at bind time.
     */
    class ButtonClickListener(
            private val kind: Int, private val adapter: OrderListAdapter,
            private val bean: OrderModel.DataBean.BizListInfoBean?
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    // Nothing happens when the adapter has no clickListener.
                    adapter.clickListener?.run {
                        val phone = bean?.contactsPhone
                        val listener = this as OrderListFragment.FragmentOrderActionListener
                        if (ContextCompat.checkSelfPermission(listener.fragment.requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // The number is kept on the fragment so onRequestPermissionsResult can
                            // dial it once the permission is granted.
                            listener.fragment.callPhone = phone
                            // 请求码在 OrderListFragment.onRequestPermissionsResult 中处理
                            listener.fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), OrderListFragment.REQ_CALL_PERMISSION)
                        } else {
                            listener.fragment.callPhone(phone)
                        }
                    }
                }
                1 -> {
                    adapter.clickListener?.run {
                        val listener = this as OrderListFragment.FragmentOrderActionListener
                        // Asks for confirmation first; only the "完成" button passes the order on,
                        // through CompleteServiceClickListener.
                        CommonUtils.showDialog(listener.fragment.context, "", "该订单确认已完成？", "取消", null, "完成", CompleteServiceClickListener(listener, bean))
                    }

                }
            }
        }
    }
}
