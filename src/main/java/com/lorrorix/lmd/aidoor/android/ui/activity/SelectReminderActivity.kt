/*
 * Shows two check boxes and returns their states: the next-step control packs them into a boolean
 * array extra on the launching intent and finishes with RESULT_OK, while back finishes without
 * setting a result.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_select_reminder.*

/**
 *  @description : 选择提醒方式
 */
class SelectReminderActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_select_reminder

    override fun getIntentMessageData() {
    }

    override fun initData() {

    }

    // Index 0 holds cb_note and index 1 holds cb_push; both start false and are overwritten on
    // each next-step press.
    private var choiceNotice:BooleanArray= booleanArrayOf(false,false)
    override fun initView() {
        iv_back.clickThrottleFirst {
            finish()
        }
        tv_next_step.clickThrottleFirst {
            choiceNotice[0]=cb_note.isChecked
            choiceNotice[1]=cb_push.isChecked
            setResult(RESULT_OK,intent.putExtra("choiceNotice",choiceNotice))
            finish()
        }
    }

    override val isStatusBarTransient: Boolean
        get() = true

}
