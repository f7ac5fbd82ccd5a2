/*
 * Shows the signed-in user's profile page: name, account, fan count, star rating and avatar read
 * from stored preferences, plus two service switches and links to other screens. lazyLoading fills
 * the views, attaches view model observers and registers this fragment as the click listener for
 * the rows. Each time the page becomes visible, it tints the status bar and asks the view model
 * for user info. The completion event closes the loading dialog and re-reads preferences into the
 * views. Toggling a switch flips its selected state locally, sends the new value to the view model
 * and shows a loading dialog until completion.
 */
package com.talritix.zhaowoyou.youapplication.ui.home.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.example.utilslib.PreferenceUtils
import com.faceunity.ui.CircleImageView
import com.jaeger.library.StatusBarUtil
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.customview.UserScourRatingBar
import com.talritix.zhaowoyou.youapplication.ui.account.AccountActivity
import com.talritix.zhaowoyou.youapplication.ui.album.UserMediaAlbumActivity
import com.talritix.zhaowoyou.youapplication.ui.history.HistoryOrdersActivity
import com.talritix.zhaowoyou.youapplication.ui.products.OfflineProductListActivity
import com.talritix.zhaowoyou.youapplication.ui.setting.SettingActivity
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoEditorActivity
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

class MineFragment : ViewModelFragment<MineViewModel>(), View.OnClickListener {

    companion object {

        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.mine_fragment_layout
    }

    /**
     * Completion is the one place that refreshes the views after a request, so the switches end up
     * showing what the preferences hold rather than only the local flip.
     */
    private fun bindViewModelObserver() {
        mViewModel?.switchGuideServiceLiveData?.observe(this, Observer { })
        mViewModel?.switchVideoCallLiveData?.observe(this, Observer { })
        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            MediaUtils.showToast(
                context,
                it.first ?: "请求失败"
            )
        })
        mViewModel?.requestCompleteLiveData?.observe(this, Observer {
            dismissLoadingDialog()
            setUpViewInfo()
        })
    }

    /**
     * Flips the selected state and returns the new one, so a switch that was off returns true.
     */
    private fun changeSwitchTextStatus(view: TextView): Boolean {
        view.isSelected = !view.isSelected
        return view.isSelected
    }

    private fun setOnClickListener(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    /**
     * Reads every shown field from preferences. A missing name, account or picture becomes an
     * empty string, and a missing switch flag reads as off.
     */
    private fun setUpViewInfo() {
        // tv_switch_video mirrors service_2 and tv_switch_service mirrors service_1, matching the
        // switches that call switchVideoCallStatus and switchGuideServiceStatus.
        view!!.findViewById<TextView>(R.id.tv_switch_video).isSelected =
            PreferenceUtils.getBoolean(context, "service_2", false)
        view!!.findViewById<TextView>(R.id.tv_switch_service).isSelected =
            PreferenceUtils.getBoolean(
                context,
                "service_1",
                false
            )
        view!!.findViewById<TextView>(R.id.tv_user_name).text =
            PreferenceUtils.getStringOrEmpty(context, "name")
        view!!.findViewById<TextView>(R.id.tv_user_phone).text =
            PreferenceUtils.getStringOrEmpty(context, "account")
        // Fans and star level are stored as Ints that default to 0.
        view!!.findViewById<TextView>(R.id.tv_follow_num).text =
            PreferenceUtils.getPreferences(context).getInt("fans", 0).toString()
        view!!.findViewById<UserScourRatingBar>(R.id.user_scour).setRating(
            PreferenceUtils.getPreferences(context).getInt("starLevel", 0))
        CommonUtils.loadImage(context, PreferenceUtils.getStringOrEmpty(context, "picture"), view!!.findViewById<CircleImageView>(R.id.img_user_head))
    }

    override fun lazyLoading() {
        super.lazyLoading()
        // Stored values are shown first, so the page is filled before any request completes.
        setUpViewInfo()
        bindViewModelObserver()
        setOnClickListener(
            view!!.findViewById<TextView>(R.id.tv_switch_video),
            view!!.findViewById<TextView>(R.id.tv_switch_service),
            view!!.findViewById<TextView>(R.id.tv_user_info),
            view!!.findViewById<TextView>(R.id.tv_user_album),
            view!!.findViewById<TextView>(R.id.tv_user_trick),
            view!!.findViewById<TextView>(R.id.tv_work_time),
            view!!.findViewById<TextView>(R.id.tv_offline_work),
            view!!.findViewById<TextView>(R.id.tv_user_account),
            view!!.findViewById<TextView>(R.id.tv_user_orders),
            view!!.findViewById<TextView>(R.id.tv_setting)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK refreshes the views, whatever the request code. Only the user info editor
        // is started for a result here, with code 1.
        when (resultCode) {
            Activity.RESULT_OK -> setUpViewInfo()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.tv_switch_video -> {
                // The switch is flipped before the request, so the new state is visible while the
                // loading dialog shows.
                val result =
                    changeSwitchTextStatus(this@MineFragment.view!!.findViewById<TextView>(R.id.tv_switch_video))
                mViewModel?.switchVideoCallStatus(result)
                showLoadingDialog()
            }
            R.id.tv_switch_service -> {
                val result =
                    changeSwitchTextStatus(this@MineFragment.view!!.findViewById<TextView>(R.id.tv_switch_service))
                mViewModel?.switchGuideServiceStatus(result)
                showLoadingDialog()
            }
            R.id.tv_offline_work -> {
                startActivity(Intent(context, OfflineProductListActivity::class.java))
            }
            R.id.tv_user_info -> {
                startActivityForResult(
                    Intent(context, UserInfoEditorActivity::class.java),
                    1
                )
            }
            R.id.tv_user_album -> {
                startActivity(Intent(context, UserMediaAlbumActivity::class.java))
            }
            R.id.tv_user_orders -> {
                startActivity(Intent(context, HistoryOrdersActivity::class.java))
            }
            R.id.tv_user_account->{
                startActivity(Intent(context,AccountActivity::class.java))
            }
        }
    }

    /**
     * User info is requested here rather than in lazyLoading, so it is fetched each time this
     * callback runs. Its completion refreshes the views through setUpViewInfo.
     */
    override fun onVisible() {
        StatusBarUtil.setColor(
            activity,
            resources.getColor(R.color.colorPrimary),
            112
        )
        mViewModel?.getGuideUserInfo()
    }
}
