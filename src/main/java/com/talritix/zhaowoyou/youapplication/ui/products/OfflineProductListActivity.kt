/*
 * Shows a paged, filterable list of offline route products with pull-to-refresh, load-more,
 * keyword search and per-row edit, delete and share actions. Each request goes through
 * mViewModel.getOfflineProducts with the current pageIndex, and results come back through the
 * LiveData observers set up in hookViewModelEvent, which replace listData on page 1 and append on
 * later pages. Row actions from ProductActionPopup lead to the editor, a confirm-then-remove flow,
 * or ShareUserPopup, whose choice either calls the view model's share or opens the share-picture
 * screen. initView must build the popups before the adapter, which takes popWindow, and before the
 * observers, which use shareDialog.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.model.response.BizListInfo
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderViewModel
import com.talritix.zhaowoyou.youapplication.ui.products.edit.ProductEditorActivity
import com.talritix.zhaowoyou.youapplication.ui.share.GenerateSharePictureActivity
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

import kotlinx.android.synthetic.main.activity_offline_product_list.*

class OfflineProductListActivity : BaseActivity<Any>(), View.OnClickListener {
    private companion object {
        /**
         * Request code for the editor; a RESULT_OK result for it in onActivityResult reloads page
         * 1.
         */
        const val REQ_EDIT_PRODUCT = 1001
    }

    /** ProductActionPopup's actions on a row: 1 edit, 2 delete, 3 share. */
    interface OfflineProductActionListener : ProductActionPopup.ActionListener {
        fun onAction(info: BizListInfo?, actionType: Int)
    }

    /** ShareUserPopup's shares of the row at position: type 1 to the users, 2 WeChat friends, 3 moments. */
    interface ShareActionListener : ShareUserPopup.ShareListener {
        fun onShare(position: Int, type: Int, vararg userId: String)
    }

    private val mViewModel by viewModels<OfflineProductViewModel> { ViewModelFactory() }
    private val mOrderViewModel by viewModels<OrderViewModel> { ViewModelFactory() }
    // The same list object is handed to the adapter and to setNewData, and the delete and share
    // flows find rows with indexOf on it, so its positions match the rows on screen.
    private val listData: MutableList<BizListInfo> = ArrayList()
    private lateinit var adapter: OfflineProductListAdapter
    private lateinit var popWindow: ProductActionPopup
    // One-based page number. Page 1 means the next result replaces the list; load-more raises it
    // before requesting, and requestCompleteLiveData lowers it again when a load-more ends without
    // data.
    private var pageIndex = 1

    override fun getContentView(): Int {
        return R.layout.activity_offline_product_list
    }

    override fun initView() {
        setOnClickListener(
            img_back,
            tv_add_case,
            tv_search,
            rb_all,
            rb_company_line,
            rb_design_line
        )
        initPopWindow()
        adapter = OfflineProductListAdapter(listData, popWindow)
        recycler_view.itemAnimator = null
        recycler_view.adapter = adapter
        // Empty view whose button reloads page 1, the same as pull-to-refresh.
        val loadingView = layoutInflater.inflate(R.layout.widget_loading, null)
        loadingView.findViewById<Button>(R.id.btn).setOnClickListener {
            pageIndex = 1
            requestOfflineProduct()
        }
        loadingView.findViewById<TextView>(R.id.tv).text = "暂无路线，刷新界面试试"
        loadingView.findViewById<Button>(R.id.btn).text = "刷新"
        adapter.setEmptyView(loadingView)
        refresh_layout.setOnRefreshListener {
            pageIndex = 1
            requestOfflineProduct()
        }
        // Load-more starts off and is switched on by requestOfflineProduct when a page-1 request
        // starts while the refresh spinner is not showing.
        adapter.setEnableLoadMore(false)
        adapter.setOnLoadMoreListener({
            pageIndex++
            requestOfflineProduct()
        }, recycler_view)
        hookViewModelEvent()
    }

    private fun initPopWindow() {
        popWindow = ProductActionPopup(this, object : OfflineProductActionListener {
            override fun onAction(info: BizListInfo?, actionType: Int) {
                when (actionType) {
                    1 -> {
                        // Only routeType 3 rows can be edited; a null row gets the toast too.
                        if (info != null && info.routeType == 3) {
                            val intent = Intent(this@OfflineProductListActivity, ProductEditorActivity::class.java)
                            intent.putExtra(ProductEditorActivity.KEY_KEY_ID, info.productKeyID)
                            startActivityForResult(intent, REQ_EDIT_PRODUCT)
                        } else {
                            MediaUtils.showToast(this@OfflineProductListActivity, "只能编辑定制线路")
                        }
                    }
                    2 -> {
                        if (info != null && info.routeType == 3) {
                            removeProduct(info, info.productKeyID)
                        } else {
                            MediaUtils.showToast(this@OfflineProductListActivity, "只能删除定制线路")
                        }
                    }
                    3 -> {
                        // If the row is no longer in listData, indexOf gives -1 and the lookup in
                        // onShare throws, which its catch block swallows.
                        shareDialog.show(listData.indexOf(info))
                    }
                }
            }
        })
        shareDialog = ShareUserPopup(this, object : ShareActionListener {
            override fun onShare(position: Int, type: Int, vararg userId: String) {
                try {
                    val productInfo = listData[position]
                    if (type == 1) {
                        loadingDialog.showMessage("分享线路")
                        // The spread operator passes every chosen user id on as the view model's
                        // vararg.
                        mViewModel.shareProductToVideoServiceOrder(productInfo.productKeyID, *userId)
                    } else {
                        GenerateSharePictureActivity.start(this@OfflineProductListActivity,productInfo,type)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun removeProduct(info: BizListInfo, productKeyId: String) {
        CommonUtils.showDialog(
            this,
            "确认删除该服务？",
            "删除之后无法恢复该条服务相关信息",
            "取消",
            null,
            "确认",
            DialogInterface.OnClickListener { dialog, which ->
                val index = listData.indexOf(info)
                // The row may have been removed after the dialog opened, so the index is checked
                // again; it is passed on so removeOfflineProductData can name the position to
                // remove.
                if (index in 0 until listData.size) {
                    loadingDialog.showMessage("正在删除线路")
                    mViewModel.removeOfflineProduct(productKeyId, index)
                }
            }
        )
    }

    override fun initData() {
        requestOfflineProduct()
    }

    private fun requestOfflineProduct() {
        // A page-1 request shows the spinner and enables load-more only if the pull gesture has
        // not already set the spinner.
        if (pageIndex == 1) {
            if (!refresh_layout.isRefreshing) {
                adapter.setEnableLoadMore(true)
                refresh_layout.isRefreshing = true
            }
        }
        val keyWord = et_search_key.text?.toString()
        val productType = getOfflineProductType()
        // The keyword may be null or empty and is passed through unchanged.
        mViewModel.getOfflineProducts(pageIndex, productType, keyWord)
    }

    private fun getOfflineProductType(): Int {
        // Maps the checked filter to a product type, such as design line to 3 and company line to
        // 1, with 0 for all or nothing checked.
        return when (rg_offline_type.checkedRadioButtonId) {
            R.id.rb_design_line -> 3
            R.id.rb_company_line -> 1
            else -> 0
        }
    }

    private fun searchOfflineProduct() {
        pageIndex = 1
        adapter.setEnableLoadMore(false)
        refresh_layout.isRefreshing = true
        val key = et_search_key.text?.toString()
        // Search always asks for type 0 and page 1, whatever filter is checked, with load-more
        // turned off.
        mViewModel.getOfflineProducts(1, 0, key)
    }

    private fun setOnClickListener(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_back -> finish()
            R.id.tv_add_case -> startActivity(Intent(this, ProductEditorActivity::class.java))
            R.id.tv_search -> {
                // isEmpty covers both null and zero-length text.
                if (TextUtils.isEmpty(et_search_key.text)) {
                    MediaUtils.showToast(this, "请输入查询路线的关键字")
                } else {
                    hideInputMethod()
                    searchOfflineProduct()
                }
            }
            // Changing the filter starts again from page 1.
            R.id.rb_all, R.id.rb_company_line, R.id.rb_design_line -> {
                pageIndex = 1
                requestOfflineProduct()
            }
        }
    }

    private fun hookViewModelEvent() {
        mViewModel.apply {
            offlineCaseModel.observe(this@OfflineProductListActivity, Observer {
                if (refresh_layout.isRefreshing) refresh_layout.isRefreshing = false
                if (adapter.isLoading) adapter.loadMoreComplete()
                // Only a page-1 result clears the list, so later pages are appended to what is
                // shown.
                if (pageIndex == 1) listData.clear()
                val data = it.data?.bizListInfo
                if (data != null) {
                    listData.addAll(data)
                    adapter.setNewData(listData)
                    // A short page is treated as the last one: 12 rows ends load-more, while 20
                    // rows lets the next scroll ask for pageIndex + 1.
                    if (data.size < 20) adapter.loadMoreEnd()
                    else adapter.loadMoreComplete()
                } else adapter.loadMoreEnd()
                // Refreshes an empty list so the adapter's empty view is shown.
                if (listData.isEmpty()) adapter.notifyDataSetChanged()
            })
            // This runs after every request, whatever the outcome, so spinners and the loading
            // dialog are always cleared. A load more still running here brought no page, so that
            // page is asked for again on the next one.
            requestCompleteLiveData.observe(this@OfflineProductListActivity, Observer {
                if (refresh_layout.isRefreshing) refresh_layout.isRefreshing = false
                if (adapter.isLoading) {
                    // For example, a failed load of page 3 sets pageIndex back to 2, while page 1
                    // is never lowered.
                    if (pageIndex > 1) pageIndex--
                    adapter.loadMoreComplete()
                }
                loadingDialog.dismiss()
            })
            requestFailedLiveData.observe(this@OfflineProductListActivity, Observer {
                // Falls back to a generic message when the failure carries none.
                MediaUtils.showToast(this@OfflineProductListActivity, it.first ?: "请求失败")
            })
            removeOfflineProductData.observe(this@OfflineProductListActivity, Observer {
                // it.second is the index captured in removeProduct when the delete was confirmed.
                adapter.remove(it.second)
            })
            shareProductData.observe(this@OfflineProductListActivity, Observer {
                // Closes the loading dialog opened in onShare before showing the server's message.
                loadingDialog.dismiss()
                MediaUtils.showToast(this@OfflineProductListActivity,it.message)
            })
        }
        // Share targets come from OrderViewModel, and each emission replaces the users shown in
        // the share popup.
        mOrderViewModel.getProductShareUserList().observe(this, Observer {
            shareDialog.updateUsers(it.data)
        })
    }

    // Assigned in initPopWindow, which initView calls before the observers and the back handler
    // can reach it.
    private lateinit var shareDialog:ShareUserPopup

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful edit reloads the list; a cancelled edit leaves it as it is.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_EDIT_PRODUCT -> {
                    pageIndex = 1
                    requestOfflineProduct()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the share popup first, then the action popup, and leaves the activity only
        // when neither is open.
        if (shareDialog.isPopupShowing){
            shareDialog.dismiss()
            return
        }
        if (popWindow.isShowing) {
            popWindow.dismiss()
            return
        }
        super.onBackPressed()
    }
}
