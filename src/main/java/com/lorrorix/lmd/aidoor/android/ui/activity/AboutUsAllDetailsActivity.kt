/*
 * Displays one article chosen by the "type" extra. getIntentMessageData reads the extra, initView
 * sends the matching request, and the reply arrives later in onEvent as an AboutUsResponse, whose
 * title and HTML body fill the toolbar and content views. initView reads type, so the extra must
 * be read before initView runs.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.os.Build
import android.text.Html
import android.widget.TextView
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.AboutUsResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.aboutUs
import com.lorrorix.lmd.aidoor.android.http.demoApi.afterSales
import com.lorrorix.lmd.aidoor.android.http.demoApi.privacyAgreement
import com.lorrorix.lmd.aidoor.android.http.demoApi.userAgreement
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

class AboutUsAllDetailsActivity:BaseActivity() {
    override val title: String
        get() = "关于我们"
    override val layoutResId: Int = R.layout.activity_about_us_alldetails

    override val isStatusBarTransient: Boolean = true

    /**
     * Defaults to 1, and getIntExtra also falls back to 1 when the extra is missing, so a launch
     * without it shows the about article.
     */
    var type = 1

    override fun getIntentMessageData() {
        type = intent.getIntExtra("type",1)
    }

    override fun initView() {
        when(type){
            1 ->  aboutUs(this)//关于我们
            2 ->  afterSales(this)//售后政策
            3 ->  userAgreement(this)//使用协议及条款
            4 ->  privacyAgreement(this)//隐私协议
        }
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        when(event){
            //关于我们 售后政策 使用协议及条款 隐私协议
            is AboutUsResponse ->{
                findViewById<TextView>(R.id.toolbar_title).text = event.result?.articleTitle
                // The overload that takes FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
                // older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(event.result?.articleContent,Html.FROM_HTML_MODE_LEGACY)
                } else {
                    findViewById<TextView>(R.id.tv_content).text  = Html.fromHtml(event.result?.articleContent)
                }
            }
        }
    }

    override fun initData() {
    }
}
