/*
 * Shows the guide's order list. On lazy load it registers with EventBus, observes the view model
 * and requests the orders; each reply replaces dataList and redraws the adapter. Every reload goes
 * through requestOrderList: swipe, the empty-view button, tv_refresh, a completed order, or
 * StatusEvent type 1. That method first clears compositeDisposable so the countdowns of the old
 * rows stop. Calling a client needs CALL_PHONE, and the number waiting for the grant sits in
 * callPhone until onRequestPermissionsResult.
 */
package com.talritix.zhaowoyou.youapplication.ui.home.order

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.utilslib.JsonUtil
import com.example.utilslib.PreferenceUtils
import com.jaeger.library.StatusBarUtil
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel
import com.talritix.zhaowoyou.youapplication.model.request.OrderRequestModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils.showToast
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.empty_view.view.*
import kotlinx.android.synthetic.main.fragment_order_list.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderListFragment : ViewModelFragment<OrderViewModel>(), View.OnClickListener {

    /**
     * The empty-view button and tv_refresh both use this fragment as their listener, and both
     * reload.
     */
    override fun onClick(v: View?) {
        requestOrderList()
    }

    companion object {

        /**
         * The adapter asks for CALL_PHONE with this code, and HomeActivity passes its result on.
         */
        const val REQ_CALL_PERMISSION = 16
        private const val CALL_PHONE_PERMISSION = Manifest.permission.CALL_PHONE


        fun newInstance(): OrderListFragment {

            return OrderListFragment()
        }
    }

    /**
     * Gives the adapter's click handlers a path back to this fragment.
     */
    class FragmentOrderActionListener(internal val fragment: OrderListFragment) : OrderListAdapter.OrderActionListener


    /**
     * Only set to 1 here; with pageSize 10000, a single request covers the whole list.
     */
    private var pageIndex = 1
    private var adapter: OrderListAdapter? = null
    private val dataList = ArrayList<OrderModel.DataBean.BizListInfoBean>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the number between the permission request and its result; it shares its name with the
     * callPhone method.
     */
    internal var callPhone: String? = null

    override fun getLayoutRes(): Int = R.layout.fragment_order_list


    override fun onVisible() {
        StatusBarUtil.setColor(activity, resources.getColor(R.color.text_color), StatusBarUtil.DEFAULT_STATUS_BAR_ALPHA)
    }

    /**
     * ACTION_CALL dials at once, so it is reached only after CALL_PHONE has been checked or
     * granted.
     */
    internal fun callPhone(phone: String?) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    /**
     * Builds the JSON body: the guide id comes from the "user_id" preference, and type "1" is sent
     * with the paging values.
     */
    private fun generateGetOrderRequest(): RequestBody {
        val model = OrderRequestModel()
        model.guideKeyID = PreferenceUtils.getString(context, "user_id")
        val dataBean = OrderRequestModel.DataBean()
        dataBean.pageIndex = pageIndex
        dataBean.pageSize = 10000
        dataBean.type = "1"
        model.data = dataBean
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.toJson(model))
    }


    private fun initAdapter(view: View) {
        // The adapter gets dataList itself, so the clear and addAll in onRequestOrderSuccess
        // change its rows directly.
        adapter = OrderListAdapter(dataList, compositeDisposable, FragmentOrderActionListener(this))
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        val emptyView = layoutInflater.inflate(R.layout.empty_view, null)
        emptyView.btn.setOnClickListener(this)
        adapter?.setEmptyView(emptyView)
        swipe_refresh.setOnRefreshListener {
            requestOrderList()
        }
        tv_refresh.setOnClickListener(this)
    }

    private fun initObserver() {
        mViewModel?.orderLiveData?.observe(this, Observer { onRequestOrderSuccess(it) })
        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            showToast(context, it.first ?: "请求失败")
        })
        // Runs after both success and failure, so the spinner and the loading dialog always end.
        mViewModel?.requestCompleteLiveData?.observe(this, Observer {
            swipe_refresh.isRefreshing = false
            dismissLoadingDialog()
        })


        // Shows the server message after an order is completed, then reloads so the finished
        // order's row is updated.
        mViewModel?.completeOrderData?.observe(this, Observer {
            showToast(context, it.message)
            requestOrderList()
        })
    }

    private fun onRequestOrderSuccess(model: OrderModel) {

        // A reply without data or bizListInfo keeps the current list on screen.
        if (model.data != null && model.data?.bizListInfo != null) {
            dataList.clear()
            dataList.addAll(model.data?.bizListInfo!!)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun requestOrderList() {
        // Starts the spinner for non-swipe triggers as well, so the completion observer always has
        // one to stop.
        if (!swipe_refresh.isRefreshing) {
            swipe_refresh.isRefreshing = true
        }
        // Stops the countdowns of the current rows before the list is replaced, so none of them
        // keeps updating a row that now holds another order.
        compositeDisposable.clear()
        mViewModel?.getOrder(generateGetOrderRequest())
    }

    override fun lazyLoading() {
        super.lazyLoading()
        EventBus.getDefault().register(this)
        initObserver()
        requestOrderList()

    }

    /**
     * Undoes the EventBus registration made in lazyLoading and stops any running countdowns.
     */
    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        compositeDisposable.clear()
        super.onDetach()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code, an empty result or a denial shows the toast instead of dialing.
        if (requestCode == REQ_CALL_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(callPhone)
        } else {
            showToast(context, "请打开拨号权限，然后联系出行人")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusEvent(event: StatusEvent) {
        when (event.type) {
            1 ->
                requestOrderList()
        }
    }

    /**
     * initAdapter uses the synthetic views recycler and swipe_refresh, which exist only after the
     * view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter(view)
    }
}
