/*
 * Handles a tap on a share-user row: it closes the picker's popup, then, if a listener is set,
 * passes it the picker's selected index, a count of 1 and that row's user key.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

internal class ShareUserClickListener(private val picker: ShareUserPopup) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        picker.popup.dismiss()
        picker.listener?.onUsersSelected(picker.selectedIndex, 1, arrayOf(picker.shareUsers[position].userKeyID))
    }
}
