/*
 * Binds each share user to a row showing the name, the consult date and the head portrait loaded
 * through Glide. ShareUserPopup passes in its own shareUsers list, so edits to that list appear
 * after a notify.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.ShareUserModel

class ShareUserListAdapter(var list: List<ShareUserModel>?): BaseQuickAdapter<ShareUserModel, BaseViewHolder>(R.layout.item_shareuser, list){

    override fun convert(helper: BaseViewHolder?, item: ShareUserModel?) {
        helper?.setText(R.id.share_user_name, item?.userName)?.setText(R.id.share_user_time, item?.consultDate)

        Glide.with(mContext).load(item?.headPortraitURL).into(helper!!.getView<ImageView>(R.id.share_user_photo))
    }
}
