/*
 * Shows an about screen with a version label and four clickable rows. Each row opens
 * AboutUsAllDetailsActivity with an integer "type" extra from 1 to 4, and that screen uses the
 * number to pick which article request to send. Setup goes through the BaseActivity overrides, and
 * only initView does any work here.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

/**
 * 关于我们：展示版本号、关于我们、售后政策、使用协议及条款以及隐私协议
 */
class AboutUsActivity: BaseActivity() {
    override val title: String
        get() = "关于我们"
    override val layoutResId: Int = R.layout.activity_about_us

    override val isStatusBarTransient: Boolean = true

    override fun getIntentMessageData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_version).text = "1.0.0"

        // Clicks go through clickThrottleFirst. The type numbers 1 to 4 must match the when
        // branches in AboutUsAllDetailsActivity.initView, or the details page sends no request.
        findViewById<RelativeLayout>(R.id.rl_about).clickThrottleFirst {
            startActivity(Intent(this,AboutUsAllDetailsActivity::class.java)
                .putExtra("type",1))
        }

        findViewById<RelativeLayout>(R.id.rl_after_sales_policy).clickThrottleFirst {
            startActivity(Intent(this,AboutUsAllDetailsActivity::class.java)
                .putExtra("type",2))
        }

        findViewById<RelativeLayout>(R.id.rl_use).clickThrottleFirst {
            startActivity(Intent(this,AboutUsAllDetailsActivity::class.java)
                .putExtra("type",3))
        }

        findViewById<RelativeLayout>(R.id.rl_privacy).clickThrottleFirst {
            startActivity(Intent(this,AboutUsAllDetailsActivity::class.java)
                .putExtra("type",4))
        }

    }

    override fun initData() {
    }
}
