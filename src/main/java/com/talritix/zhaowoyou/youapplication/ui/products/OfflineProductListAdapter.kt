/*
 * Binds each product record to a row: title, price, first picture, a route-type badge, a "more"
 * button and a horizontal tag list. The "more" button opens the shared ProductActionPopup for that
 * row's record. The picture and tag fields are strings split on "|". The nested adapter shows one
 * rounded-corner label per tag segment.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.BizListInfo
import java.math.BigDecimal

class OfflineProductListAdapter(list: MutableList<BizListInfo>, var popWindow: ProductActionPopup) : BaseQuickAdapter<BizListInfo, BaseViewHolder>(R.layout.item_offline_product, list) {

    override fun convert(helper: BaseViewHolder?, item: BizListInfo?) {
        helper?.apply {
            // The listener captures this row's item, so the popup acts on the record bound to that
            // row.
            setOnClickListener(R.id.product_more) {
                popWindow.showAt(it, item)
            }
            // The price is shown to two decimals, rounding half-up, after a yuan sign: 3.0 shows
            // as ￥3.00 and a null price as ￥0.00.
            setText(R.id.product_title, item?.productName).setText(R.id.product_price, StringBuilder().append("￥").append(BigDecimal(item?.price?: 0.0).setScale(2, BigDecimal.ROUND_HALF_UP).toString()).toString())
        }
        // Only the first segment is loaded, so "a.jpg|b.jpg" shows a.jpg.
        val urls = item?.picture?.split(Regex("\\|"))
        Glide.with(mContext).load(urls?.get(0)).into(helper?.getView<ImageView>(R.id.product_photo)!!)
        // A routeType of 1 picks one badge, and any other value, null included, picks the other.
        if(item?.routeType == 1)
            helper?.setImageResource(R.id.product_line_type_tag, R.drawable.pic_chujingka)
        else
            helper?.setImageResource(R.id.product_line_type_tag, R.drawable.pic_fachuka)
        // The tag list is visible only for a non-empty tag, matching the block below that fills
        // it.
        helper?.setGone(R.id.product_tag_list, !TextUtils.isEmpty(item?.tag))

        // Posting defers the expansion until after layout, when the button's bounds are set.
        helper?.getView<View>(R.id.product_more)?.let { it.post(TouchAreaExpander(it, mContext)) }

        if(!TextUtils.isEmpty(item?.tag)) {
            // For example, "a|b" gives two labels. A new adapter and layout manager are set on
            // every bind.
            val productTags = item!!.tag!!.split(Regex("\\|"))
            val tag = helper?.getView<RecyclerView>(R.id.product_tag_list)!!
            val adapter = LineTypeTagAdater(productTags)
            tag.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            tag.adapter = adapter
        }
    }

    class LineTypeTagAdater(item: List<String>): BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_roundcorner_tag ,item) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.setText(R.id.tag_text, item)
        }

    }
}
