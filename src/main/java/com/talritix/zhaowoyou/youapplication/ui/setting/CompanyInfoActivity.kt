/*
 * Shows company details for the signed-in context. A failure observer and a company-info observer
 * are attached to UserInfoViewModel in initView. Each emission from getCompanyInfo copies five
 * fields of its data into the matching text views, and errors become a toast.
 */
package com.talritix.zhaowoyou.youapplication.ui.setting

import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

class CompanyInfoActivity : BaseActivity<Any>() {

    /**
     * The viewModels delegate builds the model on first access through ViewModelFactory. The same
     * instance is kept across configuration changes of this activity.
     */
    private val mViewModel: UserInfoViewModel by viewModels {
        ViewModelFactory()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        // The first element of the failure value is the message. When it is null, a fixed fallback
        // text is shown instead.
        mViewModel.requestFailedLiveData.observe(this, Observer {
            MediaUtils.showToast(this, it.first ?: "获取企业信息失败")
        })
        // The observer is tied to this activity's lifecycle. Each new value overwrites all five
        // fields.
        mViewModel.getCompanyInfo().observe(this, Observer {
            findViewById<TextView>(R.id.tv_company_name).text = it.data.companyName
            findViewById<TextView>(R.id.tv_company_simple_name).text = it.data.companyShortName
            findViewById<TextView>(R.id.tv_company_location).text = it.data.address
            findViewById<TextView>(R.id.tv_contact).text = it.data.linkMan
            findViewById<TextView>(R.id.tv_phone).text = it.data.linkTel
        })
    }

    override fun getContentView(): Int {
        return R.layout.activity_company_info
    }
}
