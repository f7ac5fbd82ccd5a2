/*
 * Shows a bottom sheet, 60% of the screen height, that lists users to share with and has close and
 * two share buttons. updateUsers refills the list. show(index) records the product index and lifts
 * the sheet by the navigation bar height. The share buttons dismiss the sheet and call the
 * listener with selectedIndex and type 2 or 3. The listener is cast to
 * OfflineProductListActivity.ShareActionListener, and onUsersSelected casts it the same way to
 * pass user ids.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.ShareUserModel
import com.talritix.zhaowoyou.youapplication.view.PopupBuilder

class ShareUserPopup(private val activity: Activity, internal var listener: ShareListener?): View.OnClickListener {

    /**
     * The adapter's backing list, refilled in place so the adapter keeps seeing the same instance.
     */
    internal val shareUsers: MutableList<ShareUserModel> = mutableListOf()
    internal val popup: PopupBuilder
    /**
     * This is -1 until show is first called.
     */
    internal var selectedIndex: Int = -1
    private val recyclerView : RecyclerView
    private val adapter: ShareUserListAdapter

    interface ShareListener

    init {
        ScreenUtils.initScreenSize(activity)

        // For example, a 1920 px screen gives a sheet 1152 px high.
        val height = (ScreenUtils.getScreenHeight() * .6f)

        val view = LayoutInflater.from(activity).inflate(R.layout.popup_share_user, null) as ViewGroup
        val builder = PopupBuilder.create(activity, view)
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        builder.setHeight(height.toInt())
        builder.setGravity(Gravity.BOTTOM)
        builder.build()

        popup = builder

        recyclerView = view.findViewById(R.id.recycler_view)
        adapter = ShareUserListAdapter(shareUsers)
        // Item taps go to ShareUserClickListener, which is given this popup.
        adapter.setOnItemClickListener(ShareUserClickListener(this))
        recyclerView.adapter = adapter

        val arr = arrayOf(
                view.findViewById<View>(R.id.img_close),
                view.findViewById(R.id.tv_share_friends),
                view.findViewById(R.id.tv_share_circle)
        )

        for (v in arr) {
            v.setOnClickListener(this)
        }
    }

    /**
     * Every click dismisses the sheet, including close and the null passed by dismiss, but only
     * the two share buttons notify.
     */
    override fun onClick(v: View?) {
        popup.dismiss()
        when(v?.id) {
            R.id.tv_share_friends -> notifyShare(2)
            R.id.tv_share_circle -> notifyShare(3)
        }
    }

    /**
     * Nothing is sent while the listener is null.
     */
    private fun notifyShare(type: Int) {
        listener?.run{
            (listener as OfflineProductListActivity.ShareActionListener).onShare(selectedIndex, type)
        }
    }

    fun getListener() = listener

    fun setListener(listener: ShareListener?){
        this.listener = listener
    }

    fun updateUsers(dataSource: List<ShareUserModel>) {
        shareUsers.clear()
        shareUsers.addAll(dataSource)
        adapter.notifyDataSetChanged()
    }

    val isPopupShowing: Boolean get() = popup.getPopupWindow().isShowing

    fun show(index: Int) {
        selectedIndex = index
        var navigationBarShown = false;
        // An id of 0 means the resource was not found, and the bar is then taken as hidden.
        val rid = activity.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (rid > 0) {
            navigationBarShown = activity.resources.getBoolean(rid);
        }

        // qemu.hw.mainkeys overrides the framework's navigation bar flag
        try {
            // SystemProperties is reached by reflection. Its get method is static, so the receiver
            // passed to invoke is not used.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get",
                    String::class.java)
            method.setAccessible(true);
            // "1" turns the flag off and "0" on; unset (empty) or any other value, or a failure,
            // leaves the resource value.
            when (method.invoke(clazz, "qemu.hw.mainkeys")?.toString()) {
                "1" -> navigationBarShown = false
                "0" -> navigationBarShown = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var navigationBarHeight = 0

        // The bar height is read in pixels from the framework dimension, and it stays 0 when no
        // bar is shown.
        if(navigationBarShown) {
            val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            navigationBarHeight = activity.resources.getDimensionPixelSize(id)
        }

        // The offset lifts the bottom-aligned sheet above the navigation bar.
        popup.setOffsetY(navigationBarHeight)
        popup.show()
        popup.getPopupWindow().update()
    }

    /**
     * Routes through onClick(null): the sheet closes and no share is sent.
     */
    fun dismiss() = onClick(null)
}

/** The users picked in the popup: a share of the given type to them. */
internal fun ShareUserPopup.ShareListener.onUsersSelected(position: Int, type: Int, userIds: Array<String>) =
        (this as OfflineProductListActivity.ShareActionListener).onShare(position, type, *userIds)
