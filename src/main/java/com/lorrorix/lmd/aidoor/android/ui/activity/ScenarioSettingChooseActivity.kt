/*
 * Lets the user assemble the actions of a scenario and hands them back to the calling screen as an
 * activity result. A lazily built SlimAdapter shows checkedIDList in mRecyclerView and turns each
 * action's key and value codes into a caption and an icon-font glyph. Items are added through
 * ArrayList events in onEvent and removed by each row's delete button, which posts UpdateItem so
 * the list is redrawn. A row's open/close state is edited through SelectOpenOrCloseActivity, and
 * onActivityResult maps the answer back to a code. Reminder choices and a minute/second delay are
 * kept alongside, and the save button returns all three as extras.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.UpdateItem
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView
import com.lorrorix.lmd.aidoor.android.util.DateUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.torrilix.app.ui.base.BaseSidesLineListActivity
import net.idik.lib.slimadapter.SlimAdapter
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor
import java.util.Calendar

class ScenarioSettingChooseActivity : BaseSidesLineListActivity() {
    companion object {
        /**
         * Request code for SelectReminderActivity, whose result fills choiceNotice. The setters
         * are private, so other classes can read these codes but not change them.
         */
        var REQUESRCODE = 1000
            private set
        var REQUESRCODEEQUIPMENT = 1001
            private set
        var REQUESRCODEEDEVICESET = 1002
            private set
        var REQUESRCODEEDEVICESET2 = 10022
            private set
    }

    override val isStatusBarTransient = true

    override val title = ""
    override val layoutResId = R.layout.activity_scenario_setting_choose

    /**
     * Flags returned as choiceNotice: index 0 adds SMS (短信) to the notice label and index 1 adds
     * message (消息). Both start off.
     */
    private var choiceNotice = booleanArrayOf(false, false)
    /**
     * Actions shown in the list and returned on save. The delete handler removes rows by object
     * equality, and an edited action replaces its entry in place.
     */
    var checkedIDList = arrayListOf<ScenesActions>()
    /**
     * The action whose row opened SelectOpenOrCloseActivity. It is set just before that launch so
     * the request-22 result knows which item to change.
     */
    var modifyScenesActions :ScenesActions? =null

    /**
     * Delay text from the time picker, returned on save. It stays empty if the picker was never
     * confirmed.
     */
    var startTime: String = ""

    /**
     * Glyph strings for the icon font, filled from R.array.icon in initData. The adapter indexes
     * it in step with iconListShow.
     */
    var iconList = ArrayList<String>()


    /**
     * Built on first use and attached to mRecyclerView at that moment, so mRecyclerView must
     * already exist when onEvent or onActivityResult first touches the adapter.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
                .register<ScenesActions>(R.layout.item_action_smart) { data, injector ->
                    injector.text(R.id.tv_equipment_number, data.actionDeviceId)
                    // actionKey "0" is a delay step shown in seconds; for example, actionValue
                    // "30" reads 延时30秒.
                    if ("0" == data.actionKey) {
                        injector.text(R.id.tv_equipment_name, data.actionName)
                        injector.text(R.id.tv_action, "延时${data.actionValue}秒")
                    } else if ("1" == data.actionKey) {
                        injector.text(R.id.tv_equipment_name, data.actionName)
                        // actionKey "1" is a reminder: value "1" shows 提醒 and "0" shows 不提醒.
                        when (data.actionValue) {
                            "0" -> {
                                injector.text(R.id.tv_action, "不提醒")
                            }
                            "1" -> {
                                injector.text(R.id.tv_action, "提醒")
                            }
                        }
                    } else {
                        injector.text(R.id.tv_equipment_name, data.actionName+":"+data.subActionName)
                        // Any other key is a device sub-action. These codes mirror the ones
                        // onActivityResult writes, so 05, 07, 13 and 12 read as on (开) and 01, 09,
                        // 03 and 02 read as off (关). A value outside both lists leaves tv_action
                        // as it was.
                        when (data.actionValue) {
                            "09", "02", "01", "03" -> {
                                injector.text(R.id.tv_action, "关")

                            }

                            "12", "13", "05", "07" -> {
                                injector.text(R.id.tv_action, "开")
                            }
                        }
                    }
                    val supperTextView = injector.findViewById(R.id.iv_icon) as SupperTextView
                    // The glyph comes from iconList at the position that actionIco has in
                    // iconListShow. When actionIco is not found, the text is left untouched.
                    val index = iconListShow.indexOf(data.actionIco)
                    if (index != -1) {
                        supperTextView.text = iconList[index]
                    }
                    // The typeface is loaded from assets again on every bind.
                    val iconFont = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
                    supperTextView.setTypeface(iconFont)
                    supperTextView.setTextSize(28f)
                    // The row is removed before UpdateItem is posted, because onEvent checks the
                    // list size to choose between the list and the empty layout.
                    injector.clicked(R.id.ll_delete) {
                        checkedIDList.remove(data)
                        mRecyclerView?.closeMenu()
                        EventBus.getDefault().post(UpdateItem())

                    }
                    injector.clicked(R.id.ll_device_set) {
                        // Remember the row so that the result with request code 22 can rewrite its
                        // actionValue.
                        modifyScenesActions=data
                        startActivityForResult(intentFor<SelectOpenOrCloseActivity>("title" to data.subActionName), 22)
                    }

                }
                .attachTo(mRecyclerView as RecyclerView)
    }


    /**
     * Wires the header buttons and the delay row, and every click goes through clickThrottleFirst.
     */
    override fun initView() {
        getIconList()
        val tvDone = findViewById<TextView>(R.id.tv_save)
        tvDone.clickThrottleFirst {
            // The result reuses the intent that started this activity, so its original extras go
            // back together with these three.
            intent.putExtra("choiceNotice", choiceNotice)
            intent.putExtra("checkedIDList", checkedIDList)
            intent.putExtra("startTime", startTime)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.clickThrottleFirst {
            finish()
        }

        val rlSelectNotice = findViewById<RelativeLayout>(R.id.rl_select_notice)
        rlSelectNotice.clickThrottleFirst {
            startActivityForResult(intentFor<SelectReminderActivity>(), REQUESRCODE)
        }

        val ivAddDev = findViewById<ImageView>(R.id.iv_add_dev)
        ivAddDev.clickThrottleFirst {
            startActivityForResult(intentFor<SelectEquipmentActivity>(), REQUESRCODEEQUIPMENT)
        }

        val rlSetDelay = findViewById<RelativeLayout>(R.id.rl_set_delay)
        rlSetDelay.clickThrottleFirst {
            val calendar = Calendar.getInstance()
            // On confirm, the chosen time is stored in startTime and written into tv_time_delay as
            // minutes and seconds.
            val pvTime = TimePickerBuilder(this) { date, v ->//选中事件回调
                startTime = DateUtils.dateToStrLongHour (date)
                val parts  = startTime.split(":")
                if(!TextUtils.isEmpty(parts[0])){
                   Integer.parseInt(parts[0])
                }
                if(!TextUtils.isEmpty(parts[1])) {
                   Integer.parseInt(parts[1])
                }
                val tvTimeDelay = findViewById<TextView>(R.id.tv_time_delay)
                // The first two colon-separated fields of startTime are shown as minutes and
                // seconds, so startTime must contain at least one colon or parts[1] throws.
                tvTimeDelay.text ="延时${parts[0]}分${parts[1]}秒"

            }
                    .setType(booleanArrayOf(false, false, false, false, true, true))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setContentTextSize(16)
                    .setDate(calendar)
                    .setTitleSize(18)
                    .setTitleText("设置延时")
                    .setOutSideCancelable(false)
                    .isCyclic(false)
                    .setLabel("", "","", "", "分", "秒")
                    .isCenterLabel(false)
                    .isDialog(false)
                    .build()
            // The builder enables only the last two columns, minutes and seconds labelled 分 and 秒.
            // It opens at the current time and cannot be cancelled by tapping outside.
            pvTime.show()
        }
    }


    override fun initData() {
        // Copies the glyph strings in resource order, which the adapter's position lookup depends
        // on.
        val iconArray = resources.getStringArray(R.array.icon)
        for (element in iconArray) {
            iconList.add(element)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
        requestCode == REQUESRCODE && resultCode == Activity.RESULT_OK -> if (data != null) {
            // Rebuilds the notice label from the two flags: both on gives "短信 消息", only the second
            // gives "消息", and neither gives an empty label.
            choiceNotice = data.getBooleanArrayExtra("choiceNotice")
            var noticeText = ""
            if (choiceNotice[0])
                noticeText += "短信 "
            if (choiceNotice[1])
                noticeText += "消息"
            val tvSelectNotice = findViewById<TextView>(R.id.tv_notice)
            tvSelectNotice.text = noticeText


        }
        // 22 is the literal request code used by each row's device-set button.
        requestCode == 22 && resultCode == Activity.RESULT_OK -> if (data != null) {
            // selectValue is compared with 开, and anything else counts as off. A subActionName
            // outside the four cases below leaves actionValue unchanged. For example, 遮阳 with 开
            // sets 13, which the adapter then shows as 开.
            val   selectValue = data.getStringExtra("humidity")
                    // map the chosen open/close state to the action code of the sub-action
                    when(modifyScenesActions?.subActionName){
                        "窗"->{
                            if("开"==selectValue){
                                modifyScenesActions?.actionValue="05"
                            }else{
                                modifyScenesActions?.actionValue="01"
                            }
                        }
                        "儿童锁"->{
                            if("开"==selectValue){
                                modifyScenesActions?.actionValue="07"
                            }else{
                                modifyScenesActions?.actionValue="09"
                            }
                        }
                        "遮阳"-> {
                            if("开"==selectValue){
                                modifyScenesActions?.actionValue="13"
                            }else{
                                modifyScenesActions?.actionValue="03"
                            }
                        }
                        "纱窗"-> {
                            if("开"==selectValue){
                                modifyScenesActions?.actionValue="12"
                            }else{
                                modifyScenesActions?.actionValue="02"
                            }
                        }
                    }

            // Puts the edited action back at the first entry with the same device id and
            // sub-action name and stops there. If nothing matches, the list is left as it is.
            loop@ for (i in 0 until checkedIDList.size) {
                if (checkedIDList[i].actionDeviceId == modifyScenesActions?.actionDeviceId&&checkedIDList[i].subActionName==modifyScenesActions?.subActionName){
                    checkedIDList[i]=modifyScenesActions!!
                    break@loop
                }

            }
            adapter.updateData(checkedIDList).notifyDataSetChanged()


        }
    }

    }


    /**
     * UpdateItem redraws the list and switches between it and the empty layout; an ArrayList
     * event adds the chosen device's actions after those in checkedIDList.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is UpdateItem) {
            if (checkedIDList == null|| checkedIDList.size == 0) {
                val emptyLayout = findViewById<RelativeLayout>(R.id.empty_layout)
                emptyLayout.visibility = View.VISIBLE
                adapter.updateData(checkedIDList).notifyDataSetChanged()
            } else {
                val emptyLayout = findViewById<RelativeLayout>(R.id.empty_layout)
                emptyLayout.visibility = View.GONE
                adapter.updateData(checkedIDList).notifyDataSetChanged()

            }
        }else if(event is ArrayList <*>){
            @Suppress("UNCHECKED_CAST")
            checkedIDList.addAll(event as ArrayList<ScenesActions>)
            if ( checkedIDList!=null&& checkedIDList.isNotEmpty()) {
                adapter.updateData(checkedIDList).notifyDataSetChanged()
            }
        }
    }

    /**
     * Nothing is read from the starting intent. checkedIDList begins empty and grows only through
     * onEvent.
     */
    override fun getIntentMessageData() {

    }
}
