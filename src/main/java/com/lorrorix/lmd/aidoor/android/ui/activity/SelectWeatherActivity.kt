/*
 * Tracks which weather option is checked in a radio group and shows it on save. The group listener
 * maps each known button id to a fixed label in the weather field; the save control only toasts
 * that label, and back finishes the screen.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_select_weather.*

/**
 *  @description : 选择天气
 */
class SelectWeatherActivity : BaseActivity() {
    override fun getIntentMessageData() {
    }

    override val title: String
        get() = ""

    override fun initData() {

    }

    override fun initView() {
        // An id not listed here leaves weather unchanged.
        rg_weather.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.rb_cloudy -> {
                    weather = "阴天"

                }
                R.id.rb_rain -> {
                    weather = "雨天"
                }
                R.id.rb_sunny -> {
                    weather = "晴天"

                }
                R.id.rb_foggy -> {
                    weather = "雾霾天"

                }
                R.id.rb_snowy -> {
                    weather = "雪天"

                }
            }
        }
        // No result is set here, so the caller receives nothing from a save.
        tv_save.clickThrottleFirst {
            Toast.makeText(this, weather, Toast.LENGTH_SHORT).show()
        }
        iv_back.clickThrottleFirst {
            finish()
        }
    }

    override val isStatusBarTransient: Boolean
        get() = true

    // Starts as the same label rb_sunny sets, so saving before any change shows it even if no
    // button is checked.
    var weather = "晴天"
    override val layoutResId: Int
        get() = R.layout.activity_select_weather
}
