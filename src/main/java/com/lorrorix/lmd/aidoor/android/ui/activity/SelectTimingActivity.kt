/*
 * Lets the user pick a repeat schedule and a 12-hour time, then hands them back to the caller.
 * Three wheels write the period flag, hour and minute fields as items are selected. The week row
 * launches SelectEffectivePeriodActivity, and onActivityResult turns its returned map into the
 * comma-joined weekStr. Saving checks those fields, copies them as extras onto the launching
 * intent and finishes with RESULT_OK. Because the fields start at hour "0", minute "0" and a null
 * weekStr, a save before any selection is rejected.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_sunrise_sunset.*
import org.jetbrains.anko.startActivityForResult

/**
 *  @description :  选择定时
 */

class  SelectTimingActivity: BaseActivity(){
    override val title: String
        get() = ""

    override val layoutResId: Int
        get() = R.layout.activity_sunrise_sunset


    override fun getIntentMessageData() {

    }

    override val isStatusBarTransient: Boolean
        get() = true
    var humidity = ""
    var periodList: ArrayList<String> = ArrayList()
    var hourList: ArrayList<String> = ArrayList()
    var minuteList: ArrayList<String> = ArrayList()
    /**
     * These mirror the current wheel choices and change only through the wheel listeners, so they
     * keep these defaults until the user scrolls a wheel.
     */
    var isAm = true
    var hour:String="0"
    var minute:String ="0"
    override fun initView() {

        tv_save.clickThrottleFirst {
           // weekStr is null until a schedule comes back and empty when the returned map had no
           // true entry; both block saving.
           if (TextUtils.isEmpty(weekStr)){
               Toast.makeText(this,"请选择重复日期",Toast.LENGTH_SHORT).show()
               return@clickThrottleFirst
           }
            // Hour 0 or 12 with minute 0 is refused whatever the period, so neither can be saved
            // in either half of the day; hour "12" with minute "5" passes.
            if (hour.equals("0")&&minute.equals("0")){
                Toast.makeText(this,"请选择时间,零点整和12点整不可选择",Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            if (hour.equals("12")&&minute.equals("0")){
                Toast.makeText(this,"请选择时间,零点整和12点整不可选择",Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            // Extras go on the intent that started this screen, and that same intent is returned
            // as the result.
            intent.putExtra("weekStr", weekStr)
            intent.putExtra("hour", hour)
            intent.putExtra("minute", minute)
            intent.putExtra("isAm", isAm)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
        rl_select_week.clickThrottleFirst {
            // The request code lets onActivityResult recognise the schedule screen's reply.
            this@SelectTimingActivity.startActivityForResult<SelectEffectivePeriodActivity>(WEEKDAYREQUEST)
        }
        iv_back.clickThrottleFirst {
            finish()
        }
    }

    var weekStr: String? = null

    /**
     * The hour wheel lists 0 through 12 and the minute wheel 0 through 59, both as strings and
     * non-cyclic.
     */
    override fun initData() {
        periodList.add("上午")
        periodList.add("下午")
        hourList.add("0")
        hourList.add("1")
        hourList.add("2")
        hourList.add("3")
        hourList.add("4")
        hourList.add("5")
        hourList.add("6")
        hourList.add("7")
        hourList.add("8")
        hourList.add("9")
        hourList.add("10")
        hourList.add("11")
        hourList.add("12")

        minuteList.add("0")
        minuteList.add("1")
        minuteList.add("2")
        minuteList.add("3")
        minuteList.add("4")
        minuteList.add("5")
        minuteList.add("6")
        minuteList.add("7")
        minuteList.add("8")
        minuteList.add("9")
        minuteList.add("10")
        minuteList.add("11")
        minuteList.add("12")
        minuteList.add("13")
        minuteList.add("14")
        minuteList.add("15")
        minuteList.add("16")
        minuteList.add("17")
        minuteList.add("18")
        minuteList.add("19")
        minuteList.add("20")
        minuteList.add("21")
        minuteList.add("22")
        minuteList.add("23")
        minuteList.add("24")
        minuteList.add("25")
        minuteList.add("26")
        minuteList.add("27")
        minuteList.add("28")
        minuteList.add("29")
        minuteList.add("30")
        minuteList.add("31")
        minuteList.add("32")
        minuteList.add("33")
        minuteList.add("34")
        minuteList.add("35")
        minuteList.add("36")
        minuteList.add("37")
        minuteList.add("38")
        minuteList.add("39")
        minuteList.add("40")
        minuteList.add("41")
        minuteList.add("42")
        minuteList.add("43")
        minuteList.add("44")
        minuteList.add("45")
        minuteList.add("46")
        minuteList.add("47")
        minuteList.add("48")
        minuteList.add("49")
        minuteList.add("50")
        minuteList.add("51")
        minuteList.add("52")
        minuteList.add("53")
        minuteList.add("54")
        minuteList.add("55")
        minuteList.add("56")
        minuteList.add("57")
        minuteList.add("58")
        minuteList.add("59")
        wheelview1.setCyclic(false)
        wheelview1.adapter = ArrayWheelAdapter<String>(periodList)
        wheelview1.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Index 0 is the first period entry, so any other index marks the time as not AM.
                isAm = index == 0
            }

        })
        wheelview2.setCyclic(false)
        wheelview2.adapter = ArrayWheelAdapter<String>(hourList)
        wheelview2.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // The index points into the same list the adapter shows, so hour holds the visible
                // label; index 7 gives "7".
                hour = hourList[index]
            }

        })
        wheelview3.setCyclic(false)
        wheelview3.adapter = ArrayWheelAdapter<String>(minuteList)
        wheelview3.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                minute = minuteList[index]
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (WEEKDAYREQUEST == requestCode) {
                // weekStr is reset before parsing, so a reply with no data leaves it empty and
                // blocks saving.
                weekStr=""
                if (data == null) {
                    return
                }
                val weekMap = data.getSerializableExtra("weekMap") as HashMap<String, Boolean>
                if (weekMap != null) {
                    // Days whose value is true are joined with commas in the map's iteration
                    // order; two true keys A and B give "A,B", and false entries are skipped.
                    for (entry: MutableMap.MutableEntry<String, Boolean> in weekMap.entries) {
                        if (entry.value){
                            if (TextUtils.isEmpty(weekStr)){
                                weekStr=entry.key
                            }else{
                                weekStr+=",${entry.key}"
                            }
                        }
                    }
                    val tvDate = findViewById<TextView>(R.id.tv_date)
                    // The label shows the joined days after a fixed prefix.
                    tvDate.text="每周$weekStr"
                }

            }

        }
    }
    companion object {
        /**
         * Request code matched against requestCode in onActivityResult.
         */
        val WEEKDAYREQUEST = 2000
    }

}
