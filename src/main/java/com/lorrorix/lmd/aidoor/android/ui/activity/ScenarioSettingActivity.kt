/*
 * Lets the user build or edit a smart scene: a name, an icon, a home flag and an ordered list of
 * actions, which are delays, reminders and device open/close commands, and then sends it with
 * intelligenceEdit. When the launching intent carries an intelligenceId, initData requests the
 * scene detail, and onEvent fills the form and lists from the IntelligenceDetailResponse. New
 * actions come back from ScenarioSettingChooseActivity in onActivityResult and are appended to
 * allList, which the RecyclerView shows, and to checkedIDList, which is saved. Tapping a row sets
 * modifyScenesActions and opens a time picker or SelectOpenOrCloseActivity, whose answer is
 * written into that action. Row deletes and network replies reach onEvent through EventBus.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.DelayedTimeBean
import com.lorrorix.lmd.aidoor.android.beans.event.RemindWayBean
import com.lorrorix.lmd.aidoor.android.beans.event.UpdateItem
import com.lorrorix.lmd.aidoor.android.beans.request.IntelligenceRequest
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions
import com.lorrorix.lmd.aidoor.android.beans.response.AddIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.IntelligenceDetailResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceDetail
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceEdit
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView
import com.lorrorix.lmd.aidoor.android.util.DateUtils
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.torrilix.app.ui.base.BaseSidesLineListActivity

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_scenario_setting.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * mRecyclerView, iconListShow, getIconList and onEvent are used here without being declared in
 * this class, so they come from BaseSidesLineListActivity.
 */
class ScenarioSettingActivity : BaseSidesLineListActivity() {
    /**
     * The action whose row was tapped last. The picker callback and the results for request codes
     * 21 and 22 write into it, so each click handler sets it before opening anything.
     */
    var modifyScenesActions: ScenesActions? = null
    /**
     * Seconds of the delay as last computed while binding a DelayedTimeBean row. onActivityResult
     * declares its own local of the same name.
     */
    var totalTime = 0
    /**
     * SMS choice at index 0 and message choice at index 1. The whole array is replaced by the one
     * returned from the action chooser.
     */
    private var choiceNotice = booleanArrayOf(false, false)
    override val title = ""

    override val layoutResId = R.layout.activity_scenario_setting

    // Rows: device/delay/reminder actions, the picked delay time, and the reminder way
    private val adapter: SlimAdapter by lazy {
        // Each registered injector handles one data class and sets that row's text and taps.
        // Everything in these blocks runs again for each visible row whenever
        // updateData(...).notifyDataSetChanged() is called.
        SlimAdapter.create().register(R.layout.item_action_smart, SlimInjector<ScenesActions> { data, injector ->
            injector.text(R.id.tv_equipment_number, data.actionDeviceId)

            // actionKey "0" marks a delay, "1" marks a reminder, and any other key marks a device
            // command.
            if ("0" == data.actionKey) {
                injector.clicked(R.id.ll_device_set) {
                    modifyScenesActions = data
                    val calendar = Calendar.getInstance()
                    // The picker shows only the last two wheels, labelled minutes and seconds, and
                    // starts at the current time. Its callback also overwrites the shared
                    // startTime field, which DelayedTimeBean rows read when they are bound.
                    val pvTime = TimePickerBuilder(this,
                            OnTimeSelectListener { date, _ ->
                                startTime = DateUtils.dateToStrLongHour(date)
                                // The picked time is read as minutes before the first ':' and
                                // seconds after it, and is stored as a total count of seconds. For
                                // example, "02:30" becomes 2*60+30 = 150. There must be at least
                                // one ':' in the string, or parts[1] is out of range.
                                var parts = startTime.split(":")
                                // Starting from 0 means an empty minutes or seconds part counts as
                                // zero.
                                var seconds = 0
                                if (!TextUtils.isEmpty(parts[0])) {
                                    seconds = Integer.parseInt(parts[0]) * 60
                                }
                                if (!TextUtils.isEmpty(parts[1])) {
                                    seconds += Integer.parseInt(parts[1])
                                }
                                // Only this row's text view changes here, and the list is not
                                // redrawn. The label uses the same minutes-and-seconds form as the
                                // bound text below.
                                injector.text(R.id.tv_action, "延时" + parts[0] + "分" + parts[1] + "秒")
                                // The lists hold this same instance, so this single write changes
                                // the action that tv_save sends.
                                modifyScenesActions?.actionValue = seconds.toString()

                                // checkedIDList is what gets saved and allList is what gets shown,
                                // so the edited action has to be put back into both, at the edited
                                // row itself.
                                for (i in 0 until checkedIDList.size) {
                                    if (checkedIDList[i] === modifyScenesActions) {
                                        checkedIDList[i] = modifyScenesActions!!
                                        break
                                    }
                                }
                                for (i in 0 until allList.size) {
                                    if (allList[i] is ScenesActions){
                                        if (allList[i] === modifyScenesActions) {
                                            allList[i] = modifyScenesActions!!
                                            break
                                        }
                                    }
                                }
                            })
                            .setType(booleanArrayOf(false, false, false, false, true, true))
                            .setCancelText("取消")//取消按钮文字
                            .setSubmitText("确定")//确认按钮文字
                            .setContentTextSize(16)//滚轮文字大小
                            .setDate(calendar)
                            .setTitleSize(18)//标题文字大小
                            .setTitleText("设置延时")//标题文字
                            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                            .isCyclic(false)//是否循环滚动
                            .setLabel("", "", "", "", "分", "秒")
                            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                            .isDialog(false)//是否显示为对话框样式
                            .build()

                    pvTime.show()
                }
                injector.text(R.id.tv_equipment_name, data.actionName)
                // actionValue holds whole seconds, so "150" is shown as 延时2分30秒 (150/60 = 2,
                // 150%60 = 30).
                if (!TextUtils.isEmpty(data.actionValue)){
                    val time=Integer.parseInt(data.actionValue!!)
                    injector.text(R.id.tv_action, "延时" + time/60 + "分" + time%60+ "秒")
                }
            } else if("1" == data.actionKey){
                injector.clicked(R.id.ll_device_set) {
                    modifyScenesActions = data
                    // The reply comes back under request code 21, and onActivityResult maps it to
                    // "1" or "0".
                    var intent=AnkoInternals.createIntent(this@ScenarioSettingActivity,SelectOpenOrCloseActivity::class.java,arrayOf("title" to "是否开启提醒"))
                    startActivityForResult(intent, 21)
                }
                injector.text(R.id.tv_equipment_name, data.actionName)
                // Only "0" and "1" set a label. Any other value leaves tv_action as it is.
                when(data.actionValue){
                    "0"->{
                        injector.text(R.id.tv_action, "不提醒")

                    }
                    "1"->{
                        injector.text(R.id.tv_action, "提醒")
                    }
                }
            }else{
                injector.clicked(R.id.ll_device_set) {
                    modifyScenesActions = data
                    // The reply comes back under request code 22, where it is turned into a
                    // two-digit command chosen by subActionName.
                    var intent=AnkoInternals.createIntent(this@ScenarioSettingActivity,SelectOpenOrCloseActivity::class.java,arrayOf("title" to data.subActionName))
                    startActivityForResult(intent, 22)
                }
                injector.visible(R.id.tv_equipment_number)
                injector.text(R.id.tv_equipment_name, data.actionName+":"+data.subActionName)

                // These are the codes that onActivityResult writes for 窗, 纱窗, 遮阳 and 儿童锁: 05, 12,
                // 13 and 07 when opened, and 01, 02, 03 and 09 when closed.
                when (data.actionValue) {
                    "05" ,"07","12","13"-> {
                        injector.text(R.id.tv_action, "开")
                    }
                    "01","03","02","09" ->{
                        injector.text(R.id.tv_action, "关")
                    }
                }
            }

            val iconView = injector.findViewById<SupperTextView>(R.id.iv_add_icon)
            // iconListShow and iconList are read as parallel lists: the position of the stored
            // icon key in iconListShow picks the glyph string at the same position in iconList. A
            // key that is not found leaves the text unchanged.
            val index = iconListShow.indexOf(data.actionIco)
            if (index != -1) {
                iconView.text = iconList[index]
            }
            // The icon font is loaded from assets again on every bind.
            val iconfont = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
            iconView.typeface = iconfont
            iconView.textSize = 28f
            // Removing the action from both lists means it is neither shown nor saved. The
            // UpdateItem event makes onEvent redraw the list.
            injector.clicked(R.id.ll_delete) {
                checkedIDList.remove(data)
                allList.remove(data)
                mRecyclerView?.closeMenu()

                EventBus.getDefault().post(UpdateItem())
            }
        }).register(R.layout.item_action_smart,SlimInjector<DelayedTimeBean> { data, injector ->
            injector.text(R.id.tv_equipment_name, "延时")
            // This row reads the activity's startTime rather than its own data, and it recomputes
            // the totalTime field on every bind. Like the picker, it needs a ':' in startTime.
            var parts = startTime.split(":")
            if (!TextUtils.isEmpty(parts[0])) {
                totalTime = Integer.parseInt(parts[0]) * 60
            }
            if (!TextUtils.isEmpty(parts[1])) {
                totalTime += Integer.parseInt(parts[1])
            }
            injector.text(R.id.tv_action, "延时" + parts[0] + "分" + parts[1] + "秒")

            injector.clicked(R.id.ll_delete) {
                // This row is removed only from allList, because it is never put into
                // checkedIDList here.
                allList.remove(data)
                EventBus.getDefault().post(UpdateItem())
                mRecyclerView?.closeMenu()
            }
        }).register(R.layout.item_action, SlimInjector<RemindWayBean> { data, injector ->
            injector.text(R.id.tv_action_title, "提醒方式")
            // With both choices set the text is "短信 消息". With neither set it is empty.
            var noticeText=""
            if (choiceNotice[0]){
                noticeText="短信 "
            }
            if (choiceNotice[1]){
                noticeText+="消息"
            }
            injector.text(R.id.tv_action,noticeText)
            injector.clicked(R.id.ll_delete) {
                allList.remove(data)
                EventBus.getDefault().post(UpdateItem())
                mRecyclerView?.closeMenu()
            }
        }).attachTo(mRecyclerView)
    }
    /**
     * An empty intelligenceId is handled as a new scene: no detail is fetched and no id is put in
     * the request.
     */
    override fun getIntentMessageData() {
        intelligenceId = intent.getStringExtra("intelligenceId")
        familyId = intent.getStringExtra("familyId")
    }

    override val isStatusBarTransient = true

    /**
     * The detail reply arrives later in onEvent. iconList is filled here, after getIconList, and
     * the row and header icon lookups depend on it lining up index for index with iconListShow.
     */
    override fun initData() {
        if (!TextUtils.isEmpty(intelligenceId)) {
            intelligenceDetail(familyId, intelligenceId, this)
        }
        getIconList()
        val typeIco = resources.getStringArray(R.array.icon)
        for (i in typeIco.indices) {
            iconList.add(typeIco[i])
        }
    }

    override fun initView() {
        iv_back.clickThrottleFirst {
            finish()
        }
        iv_icon.clickThrottleFirst {
            // The result comes back under REQUESTICON or REQUESTACTION and is handled in
            // onActivityResult.
            startActivityForResult<SelectIconActivity>(REQUESTICON)
        }
        iv_choose_action.clickThrottleFirst {
            startActivityForResult<ScenarioSettingChooseActivity>(REQUESTACTION)
        }
        // Validation stops at the first problem and shows a toast, checking the name first and
        // then the icon. The reply arrives as an AddIntelligenceResponse in onEvent.
        tv_save.clickThrottleFirst {
            var intelligenceRequest: IntelligenceRequest = IntelligenceRequest()
            var actionsList = ArrayList<ScenesActions>()
            if (!TextUtils.isEmpty(intelligenceId)) {
                intelligenceRequest.intelligenceId = intelligenceId
            }
            intelligenceRequest.intelligenceType = 1
            et_group_name.text.toString().trim().let {
                if (TextUtils.isEmpty(it)) {
                    toast("请输入名称")
                    return@clickThrottleFirst
                }
                if ( TextUtils.isEmpty(iconStr)){
                    toast("请选择图标")
                    return@clickThrottleFirst
                }
                // The value sent is iconStr, not the glyph shown in iv_icon.
                intelligenceRequest.intelligenceIco = iconStr
                intelligenceRequest.intelligenceName = it

            }

            // The actions are sent in checkedIDList order, which is the order they were added or
            // loaded in.
            if (checkedIDList.isNotEmpty()) {
                actionsList.addAll(checkedIDList)
            }
            // place is set only when the home option is checked; otherwise the request keeps its
            // own default.
            if (rb_is_home.isChecked) {
                intelligenceRequest.place = 1
            }
            intelligenceRequest.scenesActions = actionsList
            // The family comes from saved preferences under "lastFamilyId", not from the familyId
            // extra read at start.
            intelligenceRequest.familyId = SPUtils.get(this, "lastFamilyId", "") as String?
            intelligenceEdit(intelligenceRequest, this)
        }
    }

    var startTime = ""
    var intelligenceIco = ""
    var iconStr = ""
    var intelligenceId = ""
    var familyId = ""
    /**
     * The actions to be saved. They are the same objects that appear in allList.
     */
    var checkedIDList = ArrayList<ScenesActions>()
    /**
     * The rows shown, which can be any of the three types registered on the adapter.
     */
    var allList = ArrayList<Any>()
    /**
     * Icon glyph strings from R.array.icon, indexed in parallel with iconListShow.
     */
    var iconList = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // New items are appended after any existing ones, each into both lists, in this order:
        // delay, SMS, message, then the chosen device actions. Choosing again adds further items.
        if (requestCode == REQUESTACTION && resultCode == Activity.RESULT_OK) {
            data?.let {
                    choiceNotice =  it.getBooleanArrayExtra("choiceNotice")
                    var tempList = it.getSerializableExtra("checkedIDList") as ArrayList<ScenesActions>
                    startTime = it.getStringExtra("startTime")
                    if (!TextUtils.isEmpty(startTime)) {
                        // For example, "01:30" gives 1*60+30 = 90 and adds a delay action with
                        // actionValue "90", while "00:00" gives 0 and adds nothing.
                        var time = startTime.split(":")
                        var totalTime = 0
                        if (!TextUtils.isEmpty(time[0])) {
                            totalTime = Integer.parseInt(time[0]) * 60
                        }
                        if (!TextUtils.isEmpty(time[1])) {
                            totalTime += Integer.parseInt(time[1])
                        }
                        if (totalTime>0){
                            var delayedTime=ScenesActions()
                            // actionKey "0" makes the row bind as a delay, with a tap opening the
                            // time picker.
                            delayedTime.actionKey="0"
                            delayedTime.actionType="0"
                            delayedTime.actionValue=totalTime.toString()
                            delayedTime.actionName="延时"
                            delayedTime.actionIco=iconListShow.get(0)
                            allList.add(delayedTime)
                            checkedIDList.add(delayedTime)
                        }

                    }
                    // Both reminder entries use actionKey "1" and actionValue "1", so they show as
                    // 提醒. SMS is actionType "12" with isSubAction "1", and message is actionType
                    // "11".
                    if (choiceNotice.isNotEmpty()){
                        if (choiceNotice[0]){
                           var message= ScenesActions()
                            message.actionKey="1"
                            message.actionType="12"
                            message.actionValue="1"
                            message.actionName="短信"
                            message.actionIco=iconListShow.get(2)
                            message.isSubAction="1"
                            allList.add(message)
                            checkedIDList.add(message)
                        }
                        if (choiceNotice[1]){
                            var message= ScenesActions()
                            message.actionKey="1"
                            message.actionType="11"
                            message.actionValue="1"
                            message.actionName="消息"
                            message.actionIco=iconListShow.get(3)
                            allList.add(message)
                            checkedIDList.add(message)
                        }
                    }
                    if (tempList.isNotEmpty()) {
                        allList.addAll(tempList)
                        checkedIDList.addAll(tempList)

                    }
                    adapter.updateData(allList).notifyDataSetChanged()
                }

        } else if (requestCode == REQUESTICON && resultCode == Activity.RESULT_OK) {
            data?.let {
                intelligenceIco = it.getStringExtra("icon")
                iconStr = it.getStringExtra("iconStr")
                // The glyph is put on screen, while iconStr is kept for saving.
                iv_icon.text = intelligenceIco
                val iconTypeFace = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
                iv_icon.typeface = iconTypeFace
                iv_icon.textSize = 30f
                iv_icon.background = null
            }

        }else if (requestCode==22 &&resultCode==Activity.RESULT_OK){
            data?.let {
                val selectValue = it.getStringExtra("humidity")
                // Any other subActionName leaves actionValue unchanged.
                when(modifyScenesActions?.subActionName){

                    "窗"->{
                        if ("开"==selectValue){
                            modifyScenesActions?.actionValue="05"
                        }else{
                            modifyScenesActions?.actionValue="01"
                        }
                    }
                    "纱窗"->{
                        if ("开"==selectValue){
                            modifyScenesActions?.actionValue="12"
                        }else{
                            modifyScenesActions?.actionValue="02"
                        }
                    }
                    "遮阳"->{
                        if ("开"==selectValue){
                            modifyScenesActions?.actionValue="13"
                        }else{
                            modifyScenesActions?.actionValue="03"
                        }
                    }
                    "儿童锁"->{
                        if ("开"==selectValue){
                            modifyScenesActions?.actionValue="07"
                        }else{
                            modifyScenesActions?.actionValue="09"
                        }
                    }
                }
                for (i in 0 until checkedIDList.size) {
                    if (checkedIDList[i] === modifyScenesActions) {
                        checkedIDList[i] = modifyScenesActions!!
                        break
                    }
                }
                for (i in 0 until allList.size) {
                    if (allList[i] is ScenesActions) {
                        if (allList[i] === modifyScenesActions) {
                            allList[i] = modifyScenesActions!!
                            break
                        }
                    }
                }
                adapter.updateData(allList).notifyDataSetChanged()
            }
        }else if (requestCode==21 &&resultCode==Activity.RESULT_OK){
            data?.let {
                val remind = it.getStringExtra("humidity")
                // Any answer other than "开" is stored as "0".
                if ("开"==remind){
                    modifyScenesActions?.actionValue="1"
                }else{
                    modifyScenesActions?.actionValue="0"
                }
                for (i in 0 until checkedIDList.size) {
                    if (checkedIDList[i] === modifyScenesActions) {
                        checkedIDList[i] = modifyScenesActions!!
                        break
                    }
                }
                for (i in 0 until allList.size) {
                    if (allList[i] is ScenesActions) {
                        if (allList[i] === modifyScenesActions) {
                            allList[i] = modifyScenesActions!!
                            break
                        }
                    }
                }
                adapter.updateData(allList).notifyDataSetChanged()
            }
        }
    }

    /**
     * Events arrive here from row deletes and from the intelligenceDetail and intelligenceEdit
     * calls.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is UpdateItem) {
            // The list is redrawn, empty too, so a deleted last row goes.
            adapter.updateData(allList).notifyDataSetChanged()
        } else if (event is AddIntelligenceResponse) {
            toast(event.message.toString())
            // The reply message is shown whatever the code, and only code 200 closes the screen.
            if (event.code == 200) {
                finish()
            }
        } else if (event is IntelligenceDetailResponse) {
            if (event.code==200){
                if (event.result?.scenesActions != null && event.result?.scenesActions!!.isNotEmpty()) {
                    // checkedIDList becomes the response's own list, and its elements are appended
                    // to allList, so both lists share each action object. An empty or missing list
                    // leaves both lists unchanged.
                    checkedIDList = event.result?.scenesActions!!
                    allList.addAll(event.result?.scenesActions!!)
                    adapter.updateData(allList).notifyDataSetChanged()
                }
                if (event.result != null) {
                    // A place of 1 checks the home option; any other value unchecks it.
                    rb_is_home.isChecked = event.result != null && event.result!!.place == 1
                    iconStr = event.result?.intelligenceIco.toString()
                    // The header icon uses the same parallel-list lookup as the rows.
                    val index = iconListShow.indexOf(event.result?.intelligenceIco)
                    if (index != -1) {
                        iv_icon.text = iconList[index]
                    }
                    val iconTypeFace = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
                    iv_icon.typeface = iconTypeFace
                    iv_icon.textSize = 30f
                    iv_icon.background = null
                    et_group_name.setText(event.result?.intelligenceName)

                }
            }else{
                toast(event.message.toString())
            }

        }
    }

    companion object {
        /**
         * Request codes for the action chooser and the icon picker. Row edits use 21 and 22
         * directly.
         */
        val REQUESTACTION = 10000
        val REQUESTICON = 10001
    }
}
