/*
 * Shows a two-option radio group under a caller-supplied title and returns the picked value. The
 * listener keeps choice in step with rb_1 or rb_2; save puts it on the launching intent as
 * "humidity" and finishes with RESULT_OK, while back finishes without setting a result.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_select_humidity.*

class SelectHaveOrNotActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int = R.layout.activity_select_humidity
    override val isStatusBarTransient = true
    // Returned as is if the group's selection never changes.
    var choice = "有"
    var titleName = ""

    override fun getIntentMessageData() {
        // Throws when the caller does not pass a "title" extra.
        titleName = intent.getStringExtra("title")!!
    }

    override fun initView() {
        tv_title.text = titleName
        rg_humidity.setOnCheckedChangeListener { radioGroup, checkId ->
            when (checkId) {
                R.id.rb_1 -> {
                    choice = "有"
                }
                R.id.rb_2 -> {
                    choice = "无"
                }
            }
        }
        clickThrottleFirst(tv_save) {
            intent.putExtra("humidity",choice)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        clickThrottleFirst(iv_back) {
            finish()
        }
    }

    override fun initData() {

    }
}
