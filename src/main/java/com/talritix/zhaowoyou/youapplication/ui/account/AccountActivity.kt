/*
 * Shows the stored balance and handles the withdraw button. Both read the float under "amount" in
 * the app preferences, which defaults to 0. The balance is shown with two decimals and a yuan
 * sign. Withdrawing only opens an information dialog, and only when the amount is positive.
 */
package com.talritix.zhaowoyou.youapplication.ui.account

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.example.utilslib.PreferenceUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

import java.math.BigDecimal

class AccountActivity : BaseActivity<Any>(), View.OnClickListener {
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back->finish()
            R.id.btn_extract -> {
//                提现
                PreferenceUtils.getPreferences(this).getFloat("amount", 0f).let {
                    // A zero, negative or missing amount (default 0f) stops here with a toast and
                    // never reaches the dialog.
                    if (it <= 0) {
                        MediaUtils.showToast(this,"金额不足，不能提现")
                        return
                    }
                    CommonUtils.showDialog(this, "温馨提示", "提现请联系客服:010-55501234", "确认", null)
                }
            }
        }
    }

    override fun initView() {
        setOnClickListener(findViewById<ImageView>(R.id.img_back),findViewById<Button>(R.id.btn_extract))
        PreferenceUtils.getPreferences(this).getFloat("amount",0f).let {
            // The float is widened to double before rounding to two places, so 2.5f shows as ￥2.50
            // and 0.1f shows as ￥0.10.
            BigDecimal(it.toDouble()).setScale(2,BigDecimal.ROUND_HALF_DOWN).toString().let {
                findViewById<TextView>(R.id.tv_account).text = "￥$it"
            }
        }
    }

    private fun setOnClickListener(vararg views: View) {
        views.forEach { it ->
            it.setOnClickListener(this)
        }
    }
    override fun getContentView(): Int {
        return R.layout.activity_account
    }
}
