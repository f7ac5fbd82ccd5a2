/*
 * Routes taps on the settings screen to agreement pages, company info, password change and logout.
 * initView gives one shared click handler to six views, caches MineViewModel's agreement list in
 * map by type, then requests the list. Agreement taps read only from map, so they do nothing until
 * the list arrives. Logout asks for confirmation, removes the stored agreement entry, clears the
 * login flag, closes Home and opens Login.
 */
package com.talritix.zhaowoyou.youapplication.ui.setting

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.example.utilslib.AppManager
import com.example.utilslib.PreferenceUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.activity.LoginActivity
import com.talritix.zhaowoyou.youapplication.activity.PwdActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.model.response.AppAgreementModel
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineViewModel

import java.util.HashMap

class SettingActivity : BaseActivity<Any>(), View.OnClickListener {


    private val mineViewModel: MineViewModel by viewModels {
        ViewModelFactory()
    }
    /**
     * Holds the latest agreement model for each type. A later list entry with the same type
     * replaces an earlier one.
     */
    private val map: MutableMap<Int, AppAgreementModel> = HashMap()

    /**
     * Does nothing when no model exists for the type, for example before the data has loaded.
     */
    private fun jumpToAgreement(agreementType: Int) {
        val appAgreementModel = map[agreementType]
        appAgreementModel?.let {
            AppAgreementActivity.start(this, it.content, it.typeName)
        }
    }

    /**
     * This activity is itself the listener, so every registered view reaches onClick and is told
     * apart by its id.
     */
    private fun setOnClickListener(vararg views: View) {
        views.forEach {
            it.setOnClickListener(this)
        }
    }

    override fun initView() {
        setOnClickListener(
            findViewById(R.id.img_back),
            findViewById(R.id.tv_company_info),
            findViewById(R.id.tv_change_password),
            findViewById(R.id.tv_logout),
            findViewById(R.id.tvPrivacyAgreement),
            findViewById(R.id.tvUserAgreement)
        )

        // The map is cleared first so that types missing from a newer list stop opening old
        // content. For example, a list with types 1 and 2 leaves exactly keys 1 and 2.
        mineViewModel.appAgreementData.observe(this, Observer {
            map.clear()
            it.forEach {
                map[it.type] = it
            }
        })

        // The observer is already attached above when this request is made.
        mineViewModel.getAppAgreement()

    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            // The user-agreement view opens the type 2 entry, and the privacy view opens type 1.
            R.id.tvUserAgreement -> {
                jumpToAgreement(2)
            }

            R.id.tvPrivacyAgreement -> {
                jumpToAgreement(1)
            }
            R.id.img_back -> {
                finish()
            }
            R.id.tv_company_info -> {
                startActivity(Intent(this, CompanyInfoActivity::class.java))

            }
            R.id.tv_change_password -> {
                startActivity(Intent(this, PwdActivity::class.java))

            }
            R.id.tv_logout -> {
                //确认退出
                CommonUtils.showDialog(this, "系统提示", "是否退出登录账号?", "取消", null, "确定", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // commit writes synchronously, so the agreement entry is gone before the login
                    // flag is cleared.
                    val edit: SharedPreferences.Editor =
                        PreferenceUtils.getPreferences(this).edit()
                    edit.remove("APP_AGREEMENT")
                    edit.commit()
                    PreferenceUtils.putBoolean(this, "is_login", false)
                    // Home is closed first, then Login starts, and only after that does this
                    // screen finish itself through AppManager.
                    AppManager.getInstance().finishActivitiesOfClass(HomeActivity::class.java)
                    startActivity(Intent(this, LoginActivity::class.java))
                    AppManager.getInstance().finishActivity(this)
                })
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_setting
    }
}
