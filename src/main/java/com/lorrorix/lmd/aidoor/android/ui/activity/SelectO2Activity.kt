/*
 * Lets the user build an oxygen-concentration condition from a comparison label and a percentage,
 * and returns it to the caller as a single string. The comparison comes from headList and the
 * percentage from valueList. Either the inline wheels or the popup pickers can set them, and both
 * write the same lowStr and topStr fields, so the last choice made wins. Saving joins the two
 * fields and finishes with RESULT_OK.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.graphics.Color
import android.support.v4.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_air_quality.*

class SelectO2Activity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_air_quality
    override val isStatusBarTransient: Boolean
        get() = true
    var lowValue:Int = -1
    var topValue:Int = -1
    // Default comparison, matching headList index 0, so saving without touching anything gives
    // "小于0%".
    var lowStr:String = "小于"
    var topStr:String = "0%"
    var o2Value:String = ""
    // initData fills this with 101 labels; a selected index n maps straight to "n%".
    var valueList:ArrayList<String> = ArrayList()
    var headList:ArrayList<String> = ArrayList()
    override fun initView() {
        headList.add("小于")
        headList.add("等于")
        headList.add("大于")

        //比较方式滚轮
        startTimeView.setCyclic(false)
        startTimeView.adapter = ArrayWheelAdapter<String>(headList)

        // The wheel index maps straight into headList; this path updates lowStr but not tv_low.
        startTimeView.setOnItemSelectedListener { index ->
                lowStr = headList[index]
        }


        endTimeView.adapter = ArrayWheelAdapter<String>(valueList)
        // The wheel index maps into valueList; this path updates topStr but not tv_top.
        endTimeView.setOnItemSelectedListener { index ->
                topStr = valueList[index]
        }

        tv_save.clickThrottleFirst{
            // For example, choosing headList[2] and valueList[21] gives "大于21%".
            o2Value = lowStr + topStr
            // The result goes back on the intent that started this screen, under the same
            // "humidity" key that SelectOpenOrCloseActivity uses.
            intent.putExtra("humidity", o2Value)
            setResult(RESULT_OK, intent)
            finish()
        }

        iv_back.clickThrottleFirst {

            finish()
        }

        rl_select_top.clickThrottleFirst {
            // A new picker is built on every click and starts on item 0. Both the confirm listener
            // and the scroll-change listener write topStr and tv_top, so the value follows the
            // wheel as it scrolls.
            val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, view ->
                topStr = valueList[options1]
                tv_top.text = valueList[options1]
                //返回的分别是三个级别的选中位置
            })
                    .setTitleText("氧气浓度")//标题
                    .setContentTextSize(16)//设置滚轮文字大小
                    .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                    .setSelectOptions(0, 0, 0)//默认选中项
                    .setBgColor(Color.WHITE)
                    .setTitleBgColor(Color.WHITE)
                    .setTitleColor(Color.LTGRAY)
                    .setCancelColor(ContextCompat.getColor(this, R.color.color_999999))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.color_333333))
                    .setTextColorCenter(Color.BLACK)
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideColor(Color.TRANSPARENT) //设置外部遮罩颜色
                    .setOptionsSelectChangeListener { options1, option2, options3 ->

                        topStr = valueList[options1]
                        tv_top.text = valueList[options1]

                    }.build<String>()

            // There is only one level of options, so option2 and options3 in the listeners carry
            // nothing used here.
            pvOptions.setPicker(valueList)
            pvOptions.show()
        }

        // Same picker setup as the percentage one, but it indexes headList and writes lowStr and
        // tv_low.
        rl_select_low.clickThrottleFirst {
            val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, view ->
                lowStr = headList[options1]
                tv_low.text = headList[options1]
                //返回的分别是三个级别的选中位置
            })
                    .setTitleText("氧气浓度")//标题
                    .setContentTextSize(16)//设置滚轮文字大小
                    .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                    .setSelectOptions(0, 0, 0)//默认选中项
                    .setBgColor(Color.WHITE)
                    .setTitleBgColor(Color.WHITE)
                    .setTitleColor(Color.LTGRAY)
                    .setCancelColor(ContextCompat.getColor(this, R.color.color_999999))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.color_333333))
                    .setTextColorCenter(Color.BLACK)
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideColor(Color.TRANSPARENT) //设置外部遮罩颜色
                    .setOptionsSelectChangeListener { options1, option2, options3 ->

                        lowStr = headList[options1]
                        tv_low.text = headList[options1]

                    }.build<String>()

            pvOptions.setPicker(headList)
            pvOptions.show()
        }


    }

    override fun initData() {
        (0..100).forEach{
            valueList.add("$it%")
        }
    }

    override fun getIntentMessageData() {

    }
}
