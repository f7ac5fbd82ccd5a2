/*
 * Shows a small action menu beside a product row's button and passes the chosen action, with that
 * row's product, to the listener. showAt stores the product and places the menu below the anchor
 * or, when there is no room, above it. A click on any of the three items dismisses the menu and
 * sends an action code through notifyAction. That method casts the listener to
 * OfflineProductListActivity.OfflineProductActionListener, so the listener must be of that type.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.BizListInfo

class ProductActionPopup(private val activity: OfflineProductListActivity, private var listener: ActionListener?) : View.OnClickListener {

    private val popupWindow: PopupWindow
    /**
     * This is the product from the last showAt call, sent with every action. It stays null until
     * showAt has run.
     */
    private var product: BizListInfo? = null

    init {
        // The content is inflated once and reused for every showing.
        val content = LayoutInflater.from(activity).inflate(R.layout.popup_product_action,null) as ViewGroup
        popupWindow = PopupWindow(content)
        // With outside touches and focus enabled, touching outside the menu or pressing back
        // closes it.
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isFocusable = true

        content.findViewById<View>(R.id.addproduct).setOnClickListener(this)
        content.findViewById<View>(R.id.editproduct).setOnClickListener(this)
        content.findViewById<View>(R.id.sharetouser).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The popup is dismissed before the action is sent. Actions are 1 for edit, 2 for delete
        // and 3 for share.
        popupWindow.dismiss()
        when (v?.id) {
            R.id.addproduct -> notifyAction(1)
            R.id.editproduct-> notifyAction(2)
            R.id.sharetouser-> notifyAction(3)
        }

    }

    /**
     * Nothing is sent while the listener is null.
     */
    private fun notifyAction(action: Int) {
        listener?.run{
            (listener as OfflineProductListActivity.OfflineProductActionListener).onAction(product, action)
        }
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    fun showAt(anchor: View, product: BizListInfo?) {
        this.product = product
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)

        val height = ScreenUtils.getScreenHeight()
        val width = ScreenUtils.getScreenWidth()

        val off = ScreenUtils.dpToPx(activity.resources, 3f)
        val padding = ScreenUtils.dpToPx(activity.resources, 23f)

        // Measuring with unspecified specs gives the content's natural height, which placement
        // needs before the first showing. After that, measuredHeight is kept and the measuring is
        // skipped.
        if(popupWindow.contentView.measuredHeight == 0) {
            popupWindow.contentView.measure(0, 0)
        }
        // When the content, dropped down 3dp below the anchor, would pass the screen bottom, it is
        // shown above the anchor, 3dp clear, at x = screen width minus 23dp. Otherwise it drops down.
        if(loc[1] + anchor.height + off + popupWindow.contentView.measuredHeight > height) {
            popupWindow.contentView.setBackgroundResource(R.drawable.bg_action_popup_upward)

            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, width - padding, loc[1] - popupWindow.contentView.measuredHeight - off)
        }else {
            popupWindow.contentView.setBackgroundResource(R.drawable.bg_action_popup_downward)
            popupWindow.showAsDropDown(anchor, 0, off, Gravity.NO_GRAVITY)
        }

        // The 23dp right margin needs the content's layout params. These can be null at the first
        // showing, so the margin is set again 300 ms later, and any failure is only logged.
        if(popupWindow.contentView.layoutParams != null) {
            val lp : ViewGroup.MarginLayoutParams = popupWindow.contentView.layoutParams as ViewGroup.MarginLayoutParams
            lp.rightMargin = padding
            popupWindow.contentView.layoutParams = lp
        }else {
            popupWindow.contentView.postDelayed({
                try{
                    val lp = popupWindow.contentView.layoutParams as ViewGroup.MarginLayoutParams
                    lp.rightMargin = padding
                    popupWindow.contentView.layoutParams = lp

                }catch(ex: Exception){
                    ex.printStackTrace()
                }
            }, 300)
        }

    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    /**
     * This reflects the underlying PopupWindow, so it turns false however the menu was dismissed.
     */
    val isShowing: Boolean get() = popupWindow.isShowing

    interface ActionListener
}
