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
    /**
     * hour holds a 12-hour wheel value from "0" to "12"; isAm carries the half of the day
     * separately.
     */
    var humidity = ""
    var valueList1: ArrayList<String> = ArrayList()
    var valueList2: ArrayList<String> = ArrayList()
    var valueList3: ArrayList<String> = ArrayList()
    var isAm = true
    /**
     * hour and minute stay "0" until their wheel listener fires, so saving without touching the
     * wheels hits the midnight check below.
     */
    var hour:String="0"
    var minute:String ="0"
    override fun initView() {

        tv_save.clickThrottleFirst {
           if (TextUtils.isEmpty(weekStr)){
               Toast.makeText(this,"请选择重复日期",Toast.LENGTH_SHORT).show()
               return@clickThrottleFirst
           }
            // These checks compare only hour and minute, not isAm. For example, "0":"0" and
            // "12":"0" are rejected whether morning or afternoon is selected.
            if (hour.equals("0")&&minute.equals("0")){
                Toast.makeText(this,"请选择时间,零点整和12点整不可选择",Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            if (hour.equals("12")&&minute.equals("0")){
                Toast.makeText(this,"请选择时间,零点整和12点整不可选择",Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            // The launching intent is reused as the result. hour and minute go back as the wheel
            // strings, not as numbers.
            intent.putExtra("weekStr", weekStr)
            intent.putExtra("hour", hour)
            intent.putExtra("minute", minute)
            intent.putExtra("isAm", isAm)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
        rl_select_week.clickThrottleFirst {
            // The request code must match the check in onActivityResult, or the chosen days are
            // ignored.
            this@SelectTimingActivity.startActivityForResult<SelectEffectivePeriodActivity>(WEEKDAYREQUEST)
        }
        iv_back.clickThrottleFirst {
            finish()
        }
    }

    /**
     * Stays null until the weekday screen returns RESULT_OK, so save refuses until then.
     */
    var weekStr: String? = null

    override fun initData() {
        valueList1.add("上午")
        valueList1.add("下午")
        valueList2.add("0")
        valueList2.add("1")
        valueList2.add("2")
        valueList2.add("3")
        valueList2.add("4")
        valueList2.add("5")
        valueList2.add("6")
        valueList2.add("7")
        valueList2.add("8")
        valueList2.add("9")
        valueList2.add("10")
        valueList2.add("11")
        valueList2.add("12")

        valueList3.add("0")
        valueList3.add("1")
        valueList3.add("2")
        valueList3.add("3")
        valueList3.add("4")
        valueList3.add("5")
        valueList3.add("6")
        valueList3.add("7")
        valueList3.add("8")
        valueList3.add("9")
        valueList3.add("10")
        valueList3.add("11")
        valueList3.add("12")
        valueList3.add("13")
        valueList3.add("14")
        valueList3.add("15")
        valueList3.add("16")
        valueList3.add("17")
        valueList3.add("18")
        valueList3.add("19")
        valueList3.add("20")
        valueList3.add("21")
        valueList3.add("22")
        valueList3.add("23")
        valueList3.add("24")
        valueList3.add("25")
        valueList3.add("26")
        valueList3.add("27")
        valueList3.add("28")
        valueList3.add("29")
        valueList3.add("30")
        valueList3.add("31")
        valueList3.add("32")
        valueList3.add("33")
        valueList3.add("34")
        valueList3.add("35")
        valueList3.add("36")
        valueList3.add("37")
        valueList3.add("38")
        valueList3.add("39")
        valueList3.add("40")
        valueList3.add("41")
        valueList3.add("42")
        valueList3.add("43")
        valueList3.add("44")
        valueList3.add("45")
        valueList3.add("46")
        valueList3.add("47")
        valueList3.add("48")
        valueList3.add("49")
        valueList3.add("50")
        valueList3.add("51")
        valueList3.add("52")
        valueList3.add("53")
        valueList3.add("54")
        valueList3.add("55")
        valueList3.add("56")
        valueList3.add("57")
        valueList3.add("58")
        valueList3.add("59")
        wheelview1.setCyclic(false)
        wheelview1.adapter = ArrayWheelAdapter<String>(valueList1)
        wheelview1.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                isAm = index == 0
            }

        })
        wheelview2.setCyclic(false)
        wheelview2.adapter = ArrayWheelAdapter<String>(valueList2)
        wheelview2.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                hour = valueList2[index]
            }

        })
        // Minute values run 0 to 59 and are unpadded, so 5 minutes is sent as "5".
        wheelview3.setCyclic(false)
        wheelview3.adapter = ArrayWheelAdapter<String>(valueList3)
        wheelview3.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                minute = valueList3[index]
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (WEEKDAYREQUEST == requestCode) {
                // The old selection is cleared before the null check, so an OK result without data
                // empties weekStr and save is refused. The label is left unchanged.
                weekStr=""
                if (data == null) {
                    return
                }
                val weekMap = data.getSerializableExtra("weekMap") as HashMap<String, Boolean>
                if (weekMap != null) {
                    val entries = weekMap.entries;
                    for (entry: MutableMap.MutableEntry<String, Boolean> in entries) {
                        // Only days marked true are joined, with commas. For example, keys A=true,
                        // B=false, C=true give "A,C", or "C,A", because HashMap iteration order is
                        // not fixed.
                        if (entry.value){
                            if (TextUtils.isEmpty(weekStr)){
                                weekStr=entry.key
                            }else{
                                weekStr+=",${entry.key}"
                            }
                        }
                    }
                    val tv_week = findViewById<TextView>(R.id.tv_date)
                    // If no day was marked true, weekStr stays empty and the label shows only
                    // "每周".
                    tv_week.text="每周$weekStr"
                }

            }

        }
    }
    companion object {
        val WEEKDAYREQUEST = 2000
    }

}
