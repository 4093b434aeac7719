/*
 * Shows one feedback record taken from the "status", "feedDesc" and "updatedTime" extras. initView
 * uses the fields that getIntentMessageData fills, so those fields must be set before initView
 * runs.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feedback_record_details.*

class FeedbackRecordDetailsActivity : BaseActivity() {

    override val title = "问题反馈"
    override val layoutResId = R.layout.activity_feedback_record_details
    override val isStatusBarTransient = true
    // The value -1 is used when the extra is missing, and initView treats it as processed.
    var status = -1
    var feedDesc: String? = null
    var updatedTime: String? = null

    override fun getIntentMessageData() {
        status = intent.getIntExtra("status", -1)
        feedDesc = intent.getStringExtra("feedDesc")
        updatedTime = intent.getStringExtra("updatedTime")
    }

    override fun initData() {

    }

    override fun initView() {
        // Any status other than 1 counts as processed, and only that case also copies the
        // description into tv_notice.
        if (status != 1) {
            tv_notice.text = feedDesc
            tv_state.text = "已处理"
        } else {
            tv_state.text = "待处理"
        }
        tv_title.text = feedDesc
        tv_time.text = updatedTime
    }
}
