/*
 * Binds each offline product order to one list row: product name, status, the user's nickname and
 * phone, end and begin time, tourist count and a formatted total price.
 */
package com.talritix.zhaowoyou.youapplication.ui.history

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.OfflineProductOrderModel
import java.math.BigDecimal

class OfflineProductOrderAdapter(var list: MutableList<OfflineProductOrderModel>) :
    BaseQuickAdapter<OfflineProductOrderModel, BaseViewHolder>(R.layout.item_offline_product_order, list) {
    override fun convert(helper: BaseViewHolder?, item: OfflineProductOrderModel?) {
        // A null item puts the text "null" into each templated string. The price uses orderAmount,
        // or 0.0 when it is null, scaled to two decimals with half-down rounding, so 3.5 shows as
        // ¥3.50 and a missing amount as ¥0.00.
        helper?.setText(R.id.tv_product_name, item?.productName)
            ?.setText(R.id.tv_status_name, item?.orderStatusName)
            ?.setText(R.id.tv_user_info, "${item?.userNickName}  ${item?.userPhone}")
            ?.setText(R.id.tv_end_time, "结束时间：${item?.completeTime}")
            ?.setText(R.id.tv_begin_time, "开始时间：${item?.tripBeginTime}")
            ?.setText(R.id.tv_tourist_number, "订单人数：${item?.touristNumber}")
            ?.setText(
                R.id.tv_total_price,
                "¥${BigDecimal(item?.orderAmount ?: 0.0).setScale(2, BigDecimal.ROUND_HALF_DOWN)}"
            )
    }
}
