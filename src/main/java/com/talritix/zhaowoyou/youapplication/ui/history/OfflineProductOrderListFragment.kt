/*
 * Lists the user's offline product orders in a swipe-to-refresh RecyclerView backed by
 * OrderViewModel. Setup waits for lazyLoading: initViews builds the adapter and empty view, then
 * hookViewModelEvent subscribes to completion and failure events and makes the first request. Each
 * request turns the refresh indicator on and the completion event turns it off. A response with
 * data replaces the contents of orderList, the list the adapter shares.
 */
package com.talritix.zhaowoyou.youapplication.ui.history

import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductOrderModel
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils.showToast

class OfflineProductOrderListFragment : ViewModelFragment<OrderViewModel>() {
    /**
     * The adapter holds this same instance, so it is cleared and refilled, never replaced.
     */
    private val orderList = mutableListOf<OfflineProductOrderModel>()
    private lateinit var adapter: OfflineProductOrderAdapter

    private fun hookViewModelEvent() {
        // Only stops the refresh indicator; the rows are updated by the observer set up in
        // requestData.
        mViewModel?.requestCompleteLiveData?.observe(this, Observer {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing =
                    false
            }
        })

        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            // it.first is the message; when it is null a generic failure text is shown instead.
            showToast(context, it.first ?: "请求失败")
        })

        requestData()
    }

    private fun initViews() {
        adapter = OfflineProductOrderAdapter(orderList)
        val empty = layoutInflater.inflate(R.layout.layout_empty_view_only, null)
        empty.findViewById<Button>(R.id.btn).setOnClickListener {
            // 刷新
            requestData()
        }
        adapter.setEmptyView(empty)

        requireView().findViewById<RecyclerView>(R.id.list_orders).adapter = adapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            requestData()
        }

        hookViewModelEvent()
    }

    private fun requestData() {
        // Turns the indicator on for the first load and the empty-view button; a swipe has already
        // set it.
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = true
        }

        // The returned LiveData is observed with this fragment as owner; a response whose data is
        // null leaves the current rows on screen.
        mViewModel?.getOfflineProductOrders()?.observe(this, Observer<BaseResponseModel<List<OfflineProductOrderModel>>> {
            if (it.data != null) {
                orderList.clear()
                orderList.addAll(it.data)
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun lazyLoading() {
        super.lazyLoading()

        // Every view here is found through requireView, so this relies on lazyLoading running
        // after the fragment's view exists.
        initViews()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_offline_product_order_list
    }
}
