/*
 * On any dialog button, since which is ignored, this shows a loading dialog on the owner's
 * fragment and asks its view model to complete bizInfo's order.
 */
package com.talritix.zhaowoyou.youapplication.ui.home.order

import android.content.DialogInterface
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel

class CompleteServiceClickListener(private val owner: OrderListFragment.FragmentOrderActionListener, private val bizInfo: OrderModel.DataBean.BizListInfoBean?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.fragment.showLoadingDialog("正在完成服务")
        owner.fragment.mViewModel?.completeOrder(bizInfo?.orderID)
    }
}
