/*
 * Shows a single help question and its answer from the "helpTitle" and "helpContent" extras that
 * HelpCenterListActivity puts on the intent. If an extra is missing, the field stays null and its
 * text view gets null. The feedback row opens FeedBackActivity through clickThrottleFirst.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_help_center_details.*
import org.jetbrains.anko.startActivity

// 常见问题详情
class HelpCenterDetailsActivity : BaseActivity() {

    override val title = "常见问题"
    override val layoutResId = R.layout.activity_help_center_details
    override val isStatusBarTransient = true
    var helpTitle: String? = null
    var helpContent: String? = null

    override fun getIntentMessageData() {
        helpTitle = intent.getStringExtra("helpTitle")
        helpContent = intent.getStringExtra("helpContent")
    }

    override fun initView() {
        tv_problem_title.text = helpTitle
        tv_problem_content.text = helpContent
        ll_feedback.clickThrottleFirst {
            startActivity<FeedBackActivity>()
        }
    }

    override fun initData() {

    }
}
