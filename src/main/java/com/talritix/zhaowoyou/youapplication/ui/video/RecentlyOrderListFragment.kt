/*
 * Lists the user's recent orders, and each row runs a live countdown to its appointment.
 * lazyLoading registers with EventBus, builds the adapter and its empty view, observes the view
 * model and requests the orders. dataList is the adapter's backing list. Each successful load
 * disposes every running countdown and replaces the list contents in place. EVENT_REFRESH_ORDER
 * and the empty view's button both reload. onDetach unregisters and disposes all countdowns.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.response.RecentlyOrderModel
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date

class RecentlyOrderListFragment : ViewModelFragment<OrderViewModel>() {
    private lateinit var adapter: RecentlyOrderListAdapter
    /**
     * This holds the countdown subscription of every bound row.
     */
    private val disposable = CompositeDisposable()
    override fun getLayoutRes(): Int {
        return R.layout.fragment_video_orders
    }

    override fun lazyLoading() {
        super.lazyLoading()
        EventBus.getDefault().register(this)
        initViews()
        initObservers()

        mViewModel?.getRecentlyOrders()
    }

    private fun initViews() {
        // Pull-to-refresh is switched off, so reloads come only from the empty view button or a
        // refresh event.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = false
        adapter = RecentlyOrderListAdapter()
        //默认显示无数据页面
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_view, null)
        emptyView.findViewById<Button>(R.id.btn).setOnClickListener {
            mViewModel?.getRecentlyOrders()
        }
        adapter.emptyView = emptyView

        view!!.findViewById<RecyclerView>(R.id.list_orders).adapter = adapter
    }

    private fun initObservers() {
        mViewModel?.recentlyOrderData?.observe(this, Observer {
            if (it.data != null) {
                // Clearing disposes all old countdowns before the rows are rebound to the new
                // data.
                disposable.clear()
                dataList.clear()
                dataList.addAll(it.data!!)
                adapter.notifyDataSetChanged()
            } else {
                // A response that arrives without data shows the server's message instead.
                MediaUtils.showToast(context, it.message)
            }
        })

        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            MediaUtils.showToast(context, it.first ?: "请求失败")
        })
    }

    /**
     * The adapter keeps this same list instance, so changing it in place and then notifying
     * refreshes the rows.
     */
    private val dataList: MutableList<RecentlyOrderModel> = mutableListOf()

    inner class RecentlyOrderListAdapter : BaseQuickAdapter<RecentlyOrderModel, BaseViewHolder>(
        R.layout.listitem_my_order_bv,
        dataList
    ) {
        override fun convert(helper: BaseViewHolder?, item: RecentlyOrderModel?) {
            val beginData = item?.tripBeginTime
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var beginDate: Date? = null
            try {
                // A missing or unparsable tripBeginTime leaves beginDate and date null instead of
                // throwing.
                beginDate = dateFormat.parse(beginData)
            } catch (e: Exception) {
            }
            // If the date did not parse, format(null) throws, date stays null, and the label
            // prints "null".
            val displayFormat = SimpleDateFormat("yyyy年MM月dd日")
            var date: String? = null
            try {
                date = displayFormat.format(beginDate)
            } catch (e: Exception) {
            }

            // A reused row ends the countdown it ran for its earlier order.
            (helper?.itemView?.tag as? Disposable)?.let { disposable.remove(it) }
            helper?.setText(R.id.tv_title, item?.productName)
                ?.setText(R.id.tv_begin_date, "预约时间：$date ${item?.visitTime}")
                ?.setText(R.id.tv_meeting_place, "见面地点：${item?.meetingPlace}")

            // seconds left until the appointment starts
            val countdown = MediaUtils.createCountdown(
                ((CommonUtils.parseDate(
                    item!!.tripBeginTime.subSequence(0, 10).toString() + " "
                            + item.visitTime.subSequence(0, 5) + ":00",
                    "yyyy-MM-dd HH:mm:ss"
                ) - System.currentTimeMillis()) / 1000).toInt()
            )
                .compose(RxSchedulers.instance.ioToMainTransformer())
                .subscribe(CountdownConsumer(helper))

            // Kept so the next data load, or the row's next binding, can dispose it.
            disposable.add(countdown)
            // The tag lets the next binding of this row find the countdown and remove it.
            helper?.itemView?.tag = countdown
        }
    }

    /**
     * With the default thread mode, this handler runs on the posting thread. It reloads only on
     * EVENT_REFRESH_ORDER and ignores every other VideoEvent.
     */
    @Subscribe
    fun onRefreshOrderEvent(event: VideoEvent) {
        when (event) {
            VideoEvent.EVENT_REFRESH_ORDER -> {
                mViewModel?.getRecentlyOrders()
            }
            else -> {}
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        disposable.clear()
        super.onDetach()
    }

}
