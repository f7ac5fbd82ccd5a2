/*
 * Shows a titled page of HTML text handed over through the launching intent. start or jump stores
 * the content and title as extras, and initView reads them back, sets the title and renders the
 * content as styled text. The back icon closes the page.
 */
package com.talritix.zhaowoyou.youapplication.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity

class AppAgreementActivity : BaseActivity<Any>() {

    companion object {

        /**
         * The extra keys "content" and "title" must match the ones initView reads. Any other
         * caller has to use these same keys.
         */
        fun start(context: Context, content: String, title: String) {
            val intent = Intent(context, AppAgreementActivity::class.java)
            intent.putExtra("content", content)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        @JvmStatic
        fun jump(context: Context, content: String, title: String) {
            start(context, content, title)

        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = intent.getStringExtra("title")
        // From API 24 the overload with flags is used. FROM_HTML_MODE_COMPACT puts a single line
        // break between block elements. Older devices fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            val htmlTextView = findViewById<TextView>(R.id.tvContent)
            htmlTextView.text =
                Html.fromHtml(intent.getStringExtra("content"), Html.FROM_HTML_MODE_COMPACT)
        } else {
            val htmlTextView = findViewById<TextView>(R.id.tvContent)
            htmlTextView.text = Html.fromHtml(intent.getStringExtra("content"))
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_app_agreement
    }


}
