/*
 * Collects seven weekly checkbox states and returns them to the calling screen. Save reads the
 * checkboxes into weekMap, puts the map on this activity's intent as the result with RESULT_OK,
 * and finishes. Back finishes without setting any result.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

class SelectEffectivePeriodActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_select_effective_period
    override val isStatusBarTransient: Boolean = true

    /**
     * Every save overwrites all seven keys, so values from an earlier save never linger.
     */
    var weekMap = hashMapOf<String, Boolean>()

    override fun getIntentMessageData() {}

    override fun initData() {
    }

    override fun initView() {
        //保存，返回上一个页面
        findViewById<TextView>(R.id.tv_save).clickThrottleFirst(){
            // Keys do not follow the checkbox numbers. rb_1 is stored under "7", and rb_2 through
            // rb_7 are stored under "1" through "6", so rb_4 lands under "3".
            weekMap["7"]= findViewById<CheckBox>(R.id.rb_1).isChecked
            weekMap["1"]= findViewById<CheckBox>(R.id.rb_2).isChecked
            weekMap["2"]= findViewById<CheckBox>(R.id.rb_3).isChecked
            weekMap["3"]= findViewById<CheckBox>(R.id.rb_4).isChecked
            weekMap["4"]= findViewById<CheckBox>(R.id.rb_5).isChecked
            weekMap["5"]= findViewById<CheckBox>(R.id.rb_6).isChecked
            weekMap["6"]= findViewById<CheckBox>(R.id.rb_7).isChecked

            // The map returns through the intent that started this activity, so the caller reads
            // weekMap from the result data.
            intent.putExtra("weekMap",weekMap)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst(){
            finish()
        }
    }

}
