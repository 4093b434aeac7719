/*
 * Lets the user set the conditions of an automation: each row opens a selector screen with its own
 * request code, and onActivityResult turns the answer into an AutoConditions entry and a display
 * string. Entries go into autoConditionsMap and display text into showMap, both keyed by the
 * condition name, so choosing a row again replaces its earlier entry. The next-step button sends
 * both maps back to the caller as an OK result. initData fills the row icons from a string array
 * and an icon font loaded from assets.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.request.AutoConditions
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_choose_weather.*

import org.jetbrains.anko.startActivityForResult

/**
 * @description 选择天气
 */

class ChooseWeatherActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_choose_weather
    override val isStatusBarTransient: Boolean
        get() = true
    /**
     * Maps a condition name to the AutoConditions built for it; returned to the caller under the
     * extra "autoConditionsMap".
     */
    var autoConditionsMap = HashMap<String, AutoConditions>()
    var autoConditionsList = ArrayList<AutoConditions>()
    /**
     * Maps a condition name to the text shown in its row; returned under "showMap".
     */
    var showMap = HashMap<String, String>()
    private var iconList = ArrayList<String>()
    /**
     * Holds the timing answer from request 105. The hour stays in 12-hour form here and is only
     * shifted to 24-hour form when the condition value is built.
     */
    var weekStr: String? = null
    var isAm = true
    var hour = "0"
    var minute = "0"


    override fun initView() {
        iv_back.clickThrottleFirst { finish() }
        // Reuses the intent that started this screen as the result, so any extras it arrived with
        // go back too. Leaving through the back arrow gives no OK result, so the caller gets
        // neither map.
        tv_next_step.clickThrottleFirst {
            intent.putExtra("showMap", showMap)
            intent.putExtra("autoConditionsMap", autoConditionsMap)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // The request code, not the view that was clicked, decides which branch of
        // onActivityResult handles the answer. Each code must stay paired with the same branch
        // there.
        rl_temperature.clickThrottleFirst {
            startActivityForResult<SelectHaveOrNotActivity>(99, "title" to "CO")
        }
        rl_humidity.clickThrottleFirst {
            startActivityForResult<SelectHaveOrNotActivity>(100, "title" to "CH4")
        }

        rl_weather.clickThrottleFirst {
            startActivityForResult<SelectHaveOrNotActivity>(101, "title" to "烟雾")
        }
        rl_pm25.clickThrottleFirst {
            startActivityForResult<SelectHaveOrNotActivity>(102, "title" to "雨")
        }
        rl_air_quality.clickThrottleFirst {
            startActivityForResult<SelectHaveOrNotActivity>(103, "title" to "风")
        }
        rl_sunrise_and_sunset.clickThrottleFirst {
            startActivityForResult<SelectHaveOrNotActivity>(104, "title" to "触发防夹")
        }
        rl_timing.clickThrottleFirst {
            startActivityForResult<SelectTimingActivity>(105, "title" to "定时")
        }
        // The O2 selector is started without a title. Its answer is stored as given rather than
        // mapped to 01 or 00.
        rl_equipment.clickThrottleFirst {
            startActivityForResult<SelectO2Activity>(106)
        }

    }

    override fun initData() {

        val list = resources.getStringArray(R.array.icon)
        // Copies the array into iconList so each row can pick its icon by index.
        list.forEach { iconList.add(it) }
        //自动化选项对应的icon图标
        getIconList()
        // Each row's index here matches the index used for its conditionIco in onActivityResult
        // (60 for CO, 62 for timing and so on). A change to one must be made in the other too.
        tv_co_logo.text = iconList[60]
        tv_ch4_logo.text = iconList[59]
        tv_smog_logo.text = iconList[53]
        tv_rain_logo.text = iconList[22]
        tv_wind_logo.text = iconList[24]
        tv_trigger_logo.text = iconList[21]
        tv_o2_logo.text = iconList[58]
        tv_timing_logo.text = iconList[62]

        // The label strings are drawn as icons only in this font. Without it they appear in the
        // default font.
        val fromAsset = Typeface.createFromAsset(this.assets, "iconfont/iconfont.ttf")
        tv_co_logo.typeface = fromAsset
        tv_ch4_logo.typeface = fromAsset
        tv_smog_logo.typeface = fromAsset
        tv_rain_logo.typeface = fromAsset
        tv_wind_logo.typeface = fromAsset
        tv_trigger_logo.typeface = fromAsset
        tv_o2_logo.typeface = fromAsset
        tv_timing_logo.typeface = fromAsset

    }


    override fun getIntentMessageData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one with no data, leaves the maps and rows unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Every selector answers under the key "humidity". "有" becomes "01" and "无" becomes
            // "00". Any other text leaves conditionValue unset unless a later branch sets it.
            val value = data.getStringExtra("humidity")
            val autoConditions = AutoConditions()
            when (value) {
                "有" -> autoConditions.conditionValue = "01"
                "无" -> autoConditions.conditionValue = "00"
            }
            // Each branch fills in the key, name and icon for one condition. It then overwrites
            // that name's earlier entry in both maps.
            when (requestCode) {
                99 -> {
                    autoConditions.conditionKey = "01"
                    autoConditions.conditionName = "CO"
                    autoConditions.conditionIco = iconListShow[60]

                    autoConditionsMap["CO"] = autoConditions
                    //界面显示
                    tv_co.text = value
                    showMap["CO"] = value
                }

                100 -> {
                    autoConditions.conditionKey = "02"
                    autoConditions.conditionName = "CH4"
                    autoConditions.conditionIco = iconListShow[59]
                    autoConditionsMap["CH4"] = autoConditions
                    //界面显示
                    tv_ch4.text = value
                    showMap["CH4"] = value
                }
                101 -> {
                    autoConditions.conditionKey = "03"
                    autoConditions.conditionName = "烟雾"
                    autoConditions.conditionIco = iconListShow[53]
                    autoConditionsMap["烟雾"] = autoConditions
                    //界面显示
                    tv_smog.text = value
                    showMap["烟雾"] = value
                }
                102 -> {
                    autoConditions.conditionKey = "04"
                    autoConditions.conditionName = "雨"
                    autoConditions.conditionIco = iconListShow[22]
                    autoConditionsMap["雨"] = autoConditions
                    //界面显示
                    tv_rain.text = value
                    showMap["雨"] = value
                }
                103 -> {
                    autoConditions.conditionKey = "05"
                    autoConditions.conditionName = "风"
                    autoConditions.conditionIco = iconListShow[24]
                    autoConditionsMap["风"] = autoConditions
                    //界面显示
                    tv_wind.text = value
                    showMap["风"] = value
                }
                104 -> {
                    autoConditions.conditionKey = "06"
                    autoConditions.conditionName = "触发防夹"
                    autoConditions.conditionIco = iconListShow[21]
                    autoConditionsMap["触发防夹"] = autoConditions
                    //界面显示
                    tv_trigger.text = value
                    showMap["触发防夹"] = value
                }
                105 -> {
                    // Unlike the other branches, this one ignores the "humidity" answer. It builds
                    // its value from the week, hour and minute extras instead.
                    weekStr = data.getStringExtra("weekStr")
                    hour = data.getStringExtra("hour")
                    minute = data.getStringExtra("minute")
                    isAm = data.getBooleanExtra("isAm", true)
                    val time: String
                    val period: String
                    if (isAm) {
                        time = "* $minute $hour ** $weekStr"
                        period = "上午"
                    } else {
                        // Afternoon hours get 12 added in the value only. For example, hour "3",
                        // minute "30", weekStr "1" gives "* 30 15 ** 1", while the row text reads
                        // "每周1下午3:30". A non-numeric hour makes toInt throw.
                        time = "* $minute ${hour.toInt() + 12} ** $weekStr"
                        period = "下午"
                    }
                    tv_timing.text = "每周$weekStr$period$hour:$minute"
                    showMap["定时"] = "每周$weekStr$period$hour:$minute"
                    autoConditions.conditionKey = "11"
                    autoConditions.conditionName = "定时"
                    autoConditions.conditionIco = iconListShow[62]
                    autoConditions.conditionValue = time
                    autoConditionsMap["定时"] = autoConditions
                }
                106 -> {

                    // Stores the raw answer as the value, replacing any 01 or 00 set above.
                    autoConditions.conditionValue = value
                    autoConditions.conditionKey = "07"
                    autoConditions.conditionName = "氧气"
                    autoConditions.conditionIco = iconListShow[58]
                    autoConditionsMap["氧气"] = autoConditions

                    tv_o2.text = value
                    showMap["氧气"] = value
                }
            }
        }
    }
}
