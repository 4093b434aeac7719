/*
 * Asks the user to pick one of two fixed states with a radio group and returns the chosen label to
 * the caller. The screen title comes from the "title" extra.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_select_humidity.*

class SelectOpenOrCloseActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_select_humidity
    override val isStatusBarTransient: Boolean
        get() = true
    // Returned as is if Save is tapped before the radio group reports a change.
    var choice:String = "开"
    var titleName:String = ""

    override fun initView() {
        tv_title.text = titleName
        rb_1.text = "开"
        rb_2.text = "关"

        // Any checked id other than rb_1 or rb_2 leaves choice unchanged.
        rg_humidity.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_1 -> choice = "开"
                R.id.rb_2 -> choice = "关"

            }
        }

        tv_save.clickThrottleFirst {
            // Uses the same "humidity" result key as SelectO2Activity.
            intent.putExtra("humidity", choice)
            setResult(RESULT_OK, intent)
            finish()
        }
        iv_back.clickThrottleFirst {
            finish()
        }
    }

    override fun initData() {

    }

    override fun getIntentMessageData() {
        // initView copies titleName into tv_title, so this has to run before initView for the
        // title to appear.
        intent.getStringExtra("title").let {
            titleName = it
        }
    }
}
