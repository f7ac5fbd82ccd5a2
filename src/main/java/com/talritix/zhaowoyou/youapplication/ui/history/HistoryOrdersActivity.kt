/*
 * Shows the history-order screen: two lazily loading order-list fragments are placed in a view
 * pager, the tab layout is bound to that pager, and each tab is then titled from the tab_orders
 * string array. initView wires the back button and then builds the pager, so the adapter and
 * titles exist only after it runs.
 */
package com.talritix.zhaowoyou.youapplication.ui.history

import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragment
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_history_orders.*

/**
 * 这是历史订单
 */
class HistoryOrdersActivity : BaseActivity<Any>() {
    // The order of this list fixes the tab order: index 0 is video service orders and index 1 is
    // offline product orders, matched by position to titleArray.
    private val fragments: List<LazyLoadingFragment> =
        listOf(VideoServiceOrderListFragment(), OfflineProductOrderListFragment())
    private lateinit var pagerAdapter: LazyLoadingFragmentPagerAdapter
    private lateinit var titleArray: Array<String>

    private fun setUpViewPager() {
        titleArray = resources.getStringArray(R.array.tab_orders)

        pagerAdapter =
            LazyLoadingFragmentPagerAdapter(fragments, supportFragmentManager)
        order_container.adapter = pagerAdapter
        tab_layout.setupWithViewPager(order_container)

        // Titles are set after setupWithViewPager, since that call creates the tabs from the
        // adapter; titleArray needs at least tabCount entries.
        for (i in 0 until tab_layout.tabCount) {
            tab_layout.getTabAt(i)?.text = titleArray[i]
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_history_orders
    }

    override fun initView() {
        img_back.setOnClickListener {
            finish()
        }

        setUpViewPager()
    }

}
