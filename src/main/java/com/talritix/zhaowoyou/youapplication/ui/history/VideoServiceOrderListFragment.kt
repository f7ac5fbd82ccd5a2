/*
 * Shows the user's video service orders in a pull-to-refresh list and lets a row's remark be
 * edited in a dialog. Setup starts in lazyLoading, which builds the adapter, the empty view, the
 * remark dialog and the refresh listener, then hooks view model events and makes the first
 * request. Each request turns on the refresh spinner, and the view model's completion event turns
 * it off and closes any loading dialog. Saving a remark sends it to the view model and then
 * patches the stored row, refreshing only the row at modifyItemIndex.
 */
package com.talritix.zhaowoyou.youapplication.ui.history

import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.model.response.VideoServiceOrderModel
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import com.talritix.zhaowoyou.youapplication.view.RemarkDialog

class VideoServiceOrderListFragment : ViewModelFragment<OrderViewModel>(),
    RemarkDialog.OnSaveListener {

    override fun getLayoutRes(): Int {
        return R.layout.video_call_order_list_layout
    }

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    private val orderModelList = mutableListOf<VideoServiceOrderModel>()
    private lateinit var listAdapter: VideoServiceOrderAdapter
    lateinit var orderRemarkDialog: RemarkDialog
    /**
     * Adapter position that onSaveClick refreshes; it starts at -1.
     */
    var modifyItemIndex = -1

    private fun hookViewModelEvent() {
        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            MediaUtils
                .showToast(context, it.first ?: "请求失败")
        })
        mViewModel?.requestCompleteLiveData?.observe(this, Observer {
            // Stops the pull-to-refresh spinner that requestData turned on.
            if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
            }
            dismissLoadingDialog()
        })
        // The first load runs only after the observers are attached and the adapter exists,
        // because the response handler writes to listAdapter.
        requestData()
    }

    private fun initViews() {
        listAdapter =
            VideoServiceOrderAdapter(orderModelList, RemarkClickHandler(this))
        // Inflated with no parent. The adapter shows it when the list is empty, and its button
        // retries the load.
        val emptyLayout =
            layoutInflater.inflate(R.layout.video_history_order_list_empty_layout, null)
        emptyLayout.findViewById<Button>(R.id.btn).setOnClickListener {
            requestData()
        }
        listAdapter.setEmptyView(emptyLayout)
        view!!.findViewById<RecyclerView>(R.id.list_orders).adapter = listAdapter
        orderRemarkDialog = RemarkDialog(requireContext(), this)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            requestData()
        }
        hookViewModelEvent()
    }

    private fun requestData() {
        if (!view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = true
        }
        // Each response replaces the whole list, so rows from an earlier load never remain.
        mViewModel?.getVideoServiceOrders()?.observe(this, Observer<BaseResponseModel<List<VideoServiceOrderModel>>> {
            orderModelList.clear()
            orderModelList.addAll(it.data)
            listAdapter.notifyDataSetChanged()
        })
    }

    /** The adapter's way back to this fragment's remark dialog. */
    class RemarkClickHandler(val fragment: VideoServiceOrderListFragment) : VideoServiceOrderAdapter.RemarkListener

    override fun lazyLoading() {
        super.lazyLoading()
        initViews()
    }

    override fun onSaveClick(item: VideoServiceOrderModel?, input: String) {
        showLoadingDialog("正在修改备注")
        mViewModel?.changeVideoServiceOrderRemark(input, item!!.keyID)
            ?.observe(this, Observer<BaseResponseModel<String>> {
                dismissLoadingDialog()
                MediaUtils.showToast(context, it.message)
                // The row is updated in place, so the new remark shows without reloading the list.
                item.enquireRemarks = input
                listAdapter.notifyItemChanged(modifyItemIndex)
            })
    }
}
