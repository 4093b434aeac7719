/*
 * Builds a rule of trigger conditions and actions, either new or loaded for editing, and submits
 * it with intelligenceEdit. Actions live in allList and checkedIDList and are shown by adapter;
 * conditions live in autoConditionsList and are shown by conditionsAdapter. Buttons open child
 * screens for a result, and onActivityResult appends rows or edits the row last tapped. A tapped
 * row is remembered in modifyScenesActions or modifyAutoConditions until its result arrives.
 * onEvent refreshes both lists, fills the form from a detail response, and closes the screen after
 * a successful save.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.UpdateItem
import com.lorrorix.lmd.aidoor.android.beans.request.AutoConditions
import com.lorrorix.lmd.aidoor.android.beans.request.IntelligenceRequest
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions
import com.lorrorix.lmd.aidoor.android.beans.response.AddIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.IntelligenceDetailResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceDetail
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceEdit
import com.lorrorix.lmd.aidoor.android.ui.widget.RlViewSlideForScrollView
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView
import com.lorrorix.lmd.aidoor.android.util.DateUtils
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.torrilix.app.ui.base.BaseSidesLineListActivity

import java.util.Calendar

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

class SmartSettingActivity : BaseSidesLineListActivity() {
    override val title = ""
    override val layoutResId = R.layout.activity_smart_setting
    override val isStatusBarTransient: Boolean = true

    /**
     * Request codes for the action and condition pickers; the setters are private, so only this
     * class can change them. The literal codes 21, 22 and 23 used for row edits, and
     * ScenarioSettingActivity.REQUESTICON, must stay distinct from these, because onActivityResult
     * dispatches on the code alone.
     */
    companion object {
        var REQUESTACTION = 10003
            private set
        var REQUESTAUTOCONDITION = 10004
            private set
    }

    /**
     * Holds the condition row last tapped, so the request-23 result knows which object to edit; it
     * stays set after the edit.
     */
    var modifyAutoConditions: AutoConditions? = null
    /**
     * Holds the action row last tapped, for the delay picker or for the results of requests 21 and
     * 22; it is overwritten by the next tap.
     */
    var modifyScenesActions: ScenesActions? = null
    var totalTime = 0
    /**
     * Two flags returned by the action picker: index 0 adds the SMS action and index 1 adds the
     * message action in onActivityResult.
     */
    private var choiceNotice = booleanArrayOf(false, false)
    /**
     * Actions that go into the save request; every add, delete and edit is applied here and to
     * allList together.
     */
    var checkedIDList = ArrayList<ScenesActions>()
    /**
     * Backing list of the action adapter; it holds the same action objects as checkedIDList, in
     * the same order, as long as both are updated together.
     */
    var allList = ArrayList<Any>()
    /**
     * Last delay string, either from the action picker or from the row time picker; it is split on
     * ":" into minutes and seconds.
     */
    var startTime = ""
    var intelligenceIco = ""
    /**
     * Icon value sent as intelligenceIco on save; an empty value blocks saving.
     */
    var iconStr = ""
    /**
     * Last condition map returned by the condition picker; its values are appended to
     * autoConditionsList.
     */
    var autoConditionsMap = hashMapOf<String, AutoConditions>()
    var intelligenceConditionList = arrayListOf<String>()
    var showMap = hashMapOf<String, String>()
    var keyList = arrayListOf<String>()
    /**
     * Condition mode sent on save: 1 when the first entry of intelligenceConditionList is chosen,
     * 0 for any other entry.
     */
    var intelligenceCondition = 1
    /**
     * Icon glyphs from R.array.icon; a position in iconListShow gives the glyph at the same
     * position here, so both lists must stay in the same order.
     */
    var iconList = ArrayList<String>()
    /**
     * Conditions sent on save and shown by conditionsAdapter.
     */
    var autoConditionsList = ArrayList<AutoConditions>()
    var intelligenceId = ""
    var familyId = ""

    /**
     * A non-empty intelligenceId puts the screen in edit mode: initData loads the details, and the
     * save request carries the id.
     */
    override fun getIntentMessageData() {
        intelligenceId = intent.getStringExtra("intelligenceId")
        familyId = intent.getStringExtra("familyId")
    }

    override fun initView() {
        // The safe calls leave a list without a layout manager when its view is missing from the
        // layout.
        findViewById<RlViewSlideForScrollView>(R.id.srecyler_view)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RlViewSlideForScrollView>(R.id.srecyler_view2)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst {
            finish()
        }
        findViewById<SupperTextView>(R.id.iv_icon).clickThrottleFirst {
            // The chosen icon comes back in onActivityResult under
            // ScenarioSettingActivity.REQUESTICON.
            startActivityForResult(intentFor<SelectIconActivity>(), ScenarioSettingActivity.REQUESTICON)
        }
        findViewById<TextView>(R.id.tv_select_condition).clickThrottleFirst {
            // The picker shows the two entries that initData puts into intelligenceConditionList.
            // Both the confirm and the scroll-change listeners map the choice the same way, so
            // scrolling alone already updates the field and the label.
            val pvOptions = OptionsPickerBuilder(this,
                    OnOptionsSelectListener { options1, option2, options3, v ->
                        intelligenceCondition = if (options1 == 0) {
                            1
                        } else {
                            0
                        }
                        val tx = findViewById<TextView>(R.id.tv_select_condition)
                        tx.text = intelligenceConditionList[options1]
                    })
                    .setTitleText("选择执行条件")
                    .setContentTextSize(16)
                    .setDividerColor(Color.LTGRAY)
                    .setSelectOptions(0, 0, 0)
                    .setBgColor(Color.WHITE)
                    .setTitleBgColor(Color.WHITE)
                    .setTitleColor(Color.LTGRAY)
                    .setCancelColor(ContextCompat.getColor(this, R.color.color_999999))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.color_333333))
                    .setTextColorCenter(Color.BLACK)
                    .isRestoreItem(true)
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideColor(Color.TRANSPARENT) //设置外部遮罩颜色
                    .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 ->

                        intelligenceCondition = if (options1 == 0) {
                            1
                        } else {
                            0
                        }
                        val tx = findViewById<TextView>(R.id.tv_select_condition)
                        tx.text = intelligenceConditionList[options1]
                    })
                    .build<Any>()
            pvOptions.setPicker(intelligenceConditionList)
            pvOptions.show()
        }
        /**
         * 选择一个动作
         */
        findViewById<ImageView>(R.id.iv_choose_action).clickThrottleFirst {
            // The picked actions, delay and notice flags come back under REQUESTACTION.
            startActivityForResult(intentFor<ScenarioSettingChooseActivity>(), REQUESTACTION)
        }
        /**
         * 选择一个条件
         */
        findViewById<ImageView>(R.id.iv_choose_weather).clickThrottleFirst {
            // The picked conditions come back under REQUESTAUTOCONDITION.
            startActivityForResult(intentFor<ChooseWeatherActivity>(), REQUESTAUTOCONDITION)
        }
        /**
         * 保存
         */
        findViewById<TextView>(R.id.tv_save).clickThrottleFirst {
            // Checks the name first and the icon second; either failure shows a toast and sends
            // nothing.
            val intelligenceRequest = IntelligenceRequest()
            val scenesActionsList = ArrayList<ScenesActions>()
            if (!TextUtils.isEmpty(intelligenceId)) {
                intelligenceRequest.intelligenceId = intelligenceId
            }
            // The type is always sent as 2.
            intelligenceRequest.intelligenceType = 2
            val enteredName = findViewById<EditText>(R.id.et_group_name).text.toString()
            // Surrounding spaces are trimmed, so a name made only of spaces is rejected.
            val name = enteredName.trim()
            if (TextUtils.isEmpty(name)) {
                toast("请输入名称")
                return@clickThrottleFirst
            }
            if (TextUtils.isEmpty(iconStr)) {
                toast("请选择图标")
                return@clickThrottleFirst
            }
            intelligenceRequest.intelligenceIco = iconStr
            intelligenceRequest.intelligenceName = name
            // Copies the actions into a new list, so later edits to checkedIDList do not change
            // the list held by this request.
            if (checkedIDList.isNotEmpty()) {
                scenesActionsList.addAll(checkedIDList)
            }
            intelligenceRequest.intelligenceCondition = intelligenceCondition
            intelligenceRequest.place = if (findViewById<CheckBox>(R.id.rb_is_home).isChecked) 1 else 0
            // With no conditions, autoConditions is left at the request's default value instead of
            // an empty list.
            if (autoConditionsList.isNotEmpty()) {
                intelligenceRequest.autoConditions = autoConditionsList
            }
            intelligenceRequest.scenesActions = scenesActionsList
            // The family id comes from the stored preference "lastFamilyId", not from the familyId
            // extra.
            intelligenceRequest.familyId = SPUtils.get(this, "lastFamilyId", "") as String
            intelligenceEdit(intelligenceRequest, this)
        }
    }

    /**
     * Built on first use and attached to srecyler_view then, so it must not be touched before the
     * layout is set. It binds each ScenesActions row by actionKey: "0" is a delay row edited with
     * a time picker, "1" is a notice row edited through request 21, and any other key is a device
     * row edited through request 22.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
                .register<ScenesActions>(R.layout.item_action_smart) { data, injector ->
                    injector.text(R.id.tv_equipment_number, data.actionDeviceId)
                    when {
                        "0" == data.actionKey -> {
                            injector.clicked(R.id.ll_device_set) {
                                modifyScenesActions = data
                                val calendar = Calendar.getInstance()
                                // The picker starts at the current time, not at the row's saved
                                // delay.
                                TimePickerBuilder(this@SmartSettingActivity, OnTimeSelectListener { date, v ->
                                    startTime = DateUtils.dateToStrLongHour(date)
                                    // The first part counts as minutes and the second as seconds.
                                    // For example, "02:30" gives 2*60 + 30 = 150, which is stored
                                    // as "150" and shown as the delay label with 02 and 30.
                                    val arr = startTime.split(":")
                                    val minutesInSeconds = if (!TextUtils.isEmpty(arr[0])) arr[0].toInt() * 60 else 0
                                    val seconds = if (!TextUtils.isEmpty(arr[1])) arr[1].toInt() else 0
                                    val delay = minutesInSeconds + seconds
                                    // The label is written right away through this row's injector;
                                    // the adapter is not refreshed here.
                                    injector.text(R.id.tv_action, "延时" + arr[0] + "分" + arr[1] + "秒")
                                    modifyScenesActions?.actionValue = delay.toString()
                                    // The edited row itself is written back.
                                    for ((index, item) in checkedIDList.withIndex()) {
                                        if (item === modifyScenesActions) {
                                            checkedIDList[index] = modifyScenesActions!!
                                            break
                                        }
                                    }
                                    for ((index, item) in allList.withIndex()) {
                                        if (item is ScenesActions) {
                                            if (item === modifyScenesActions) {
                                                allList[index] = modifyScenesActions!!
                                                break
                                            }
                                        }
                                    }
                                }).setType(booleanArrayOf(false, false, false, false, true, true))
                                        .setCancelText("取消")//取消按钮文字
                                        .setSubmitText("确定")//确认按钮文字
                                        .setContentTextSize(16)
                                        .setDate(calendar)
                                        .setTitleSize(18)//标题文字大小
                                        .setTitleText("设置延时")//标题文字
                                        .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                                        .isCyclic(false)//是否循环滚动
                                        .setLabel("", "", "", "", "分", "秒")
                                        .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                                        .isDialog(false)//是否显示为对话框样式
                                        .build().show()
                            }
                            injector.text(R.id.tv_equipment_name, data.actionName)
                            if (!TextUtils.isEmpty(data.actionValue)) {
                                // actionValue must be a whole number of seconds, or toInt throws.
                                // For example, "150" shows as 2 minutes and 30 seconds; an empty
                                // value leaves the label as the layout or an earlier bind set it.
                                val dateValue = data.actionValue!!.toInt()
                                val timeMinute = dateValue / 60
                                val timeSecond = dateValue % 60
                                injector.text(R.id.tv_action, "延时$timeMinute" + "分" + "$timeSecond" + "秒")
                            }

                        }
                        "1" == data.actionKey -> {
                            injector.text(R.id.tv_equipment_name, data.actionName)
                            // Only "0" and "1" produce text; any other value leaves the previous
                            // text.
                            data.actionValue?.let {
                                when (it) {
                                    "0" -> injector.text(R.id.tv_action, "不提醒")
                                    "1" -> injector.text(R.id.tv_action, "提醒")
                                    else -> {}
                                }
                            }
                            injector.clicked(R.id.ll_device_set) {
                                modifyScenesActions = data
                                // The reply under code 21 sets actionValue to "1" for 开 and to "0"
                                // otherwise.
                                startActivityForResult(intentFor<SelectOpenOrCloseActivity>("title" to "是否开启提醒"), 21)
                            }
                        }
                        else -> {
                            injector.clicked(R.id.ll_device_set) {
                                modifyScenesActions = data
                                // The reply under code 22 is turned into a device code by
                                // subActionName in onActivityResult.
                                startActivityForResult(intentFor<SelectOpenOrCloseActivity>("title" to data.subActionName.toString()), 22)
                            }
                            injector.text(R.id.tv_equipment_name, data.actionName + ":" + data.subActionName)
                            data.actionValue?.let {
                                when (it) {
                                    "01", "02", "03", "09" -> injector.text(R.id.tv_action, "关")
                                    "05", "07", "12", "13" -> injector.text(R.id.tv_action, "开")
                                    else -> {}
                                }
                            }
                        }
                    }
                    val tv = injector.findViewById<SupperTextView>(R.id.iv_in_or_out_icon)
                    // An icon that is not found in iconListShow leaves the glyph text as it was.
                    val index = iconListShow.indexOf(data.actionIco)
                    if (index != -1) {
                        tv.text = iconList[index]
                    }
                    // The icon font is loaded from assets on every bind.
                    val iconType = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")//设置字体
                    tv.typeface = iconType
                    tv.textSize = 28f

                    // Removes the row's action from both lists using equals, closes the open slide
                    // menu, and posts UpdateItem so onEvent refreshes both adapters.
                    injector.clicked(R.id.ll_delete) {
                        checkedIDList.remove(data)
                        allList.remove(data)
                        findViewById<RlViewSlideForScrollView>(R.id.srecyler_view)?.closeMenu()
                        EventBus.getDefault().post(UpdateItem())
                    }
                }
                .attachTo(findViewById<RlViewSlideForScrollView>(R.id.srecyler_view))
    }
    /**
     * Built lazily and attached to srecyler_view2. Every condition row opens the have/not picker
     * under code 23, whatever its key.
     */
    private val conditionsAdapter: SlimAdapter by lazy {
        SlimAdapter.create()
                .register<AutoConditions>(R.layout.item_action_smart) { data, injector ->
                    injector.clicked(R.id.ll_device_set) {
                        modifyAutoConditions = data
                        startActivityForResult(intentFor<SelectHaveOrNotActivity>("title" to data.conditionName), 23)
                    }
                    injector.text(R.id.tv_equipment_name, data.conditionName)

                    when {
                        // Keys 07 and 11 show the raw value; every other key shows 有 for "01" and
                        // 无 for any other value, including null.
                        data.conditionKey == "07" -> {
                            injector.text(R.id.tv_action, data.conditionValue)
                        }
                        data.conditionKey == "11" -> {
                            injector.text(R.id.tv_action, data.conditionValue)
                        }
                        else -> when {
                            data.conditionValue == "01" -> injector.text(R.id.tv_action, "有")
                            else -> injector.text(R.id.tv_action, "无")
                        }
                    }
                    val tv = injector.findViewById<SupperTextView>(R.id.iv_in_or_out_icon)
                    val index = iconListShow.indexOf(data.conditionIco)
                    if (index != -1) {
                        tv.text = iconList[index]
                    }
                    val iconType = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")//设置字体
                    tv.typeface = iconType
                    tv.textSize = 28f

                    // Removes the condition using equals, then refreshes both lists through
                    // UpdateItem and closes the slide menu.
                    injector.clicked(R.id.ll_delete) {
                        autoConditionsList.remove(data)
                        EventBus.getDefault().post(UpdateItem())
                        val recyclerview = findViewById<RlViewSlideForScrollView>(R.id.srecyler_view2)
                        recyclerview?.closeMenu()
                    }
                }
                .attachTo(findViewById<RlViewSlideForScrollView>(R.id.srecyler_view2))
    }

    /**
     * The detail request runs before the two picker entries are added below; onEvent reads
     * intelligenceConditionList when the reply arrives.
     */
    override fun initData() {
        if (!TextUtils.isEmpty(intelligenceId)) {
            intelligenceDetail(familyId, intelligenceId, this)
        }
        // The order matters: index 0 maps to condition value 1 and index 1 to 0, both in initView
        // and in onEvent.
        intelligenceConditionList.add("当满足任一条件时")
        intelligenceConditionList.add("当满足所有条件时")
        getIconList()
        // Fills iconList, which must line up position by position with iconListShow for the icon
        // lookups.
        val iconArray = resources.getStringArray(R.array.icon)
        for (i in iconArray.indices) {
            iconList.add(iconArray[i])
        }
    }

    /**
     * Each branch needs RESULT_OK and non-null data; otherwise the result is ignored. The edit
     * branches act on the row remembered in modifyScenesActions or modifyAutoConditions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            //添加一个动作
            (requestCode == REQUESTACTION) && (resultCode == Activity.RESULT_OK) -> {
                if (null != data) {
                    // Rows are appended after the existing ones in this order: the delay row, then
                    // SMS, then message, then the picked actions.
                    choiceNotice = data.getBooleanArrayExtra("choiceNotice")
                    val pickedActions = data.getSerializableExtra("checkedIDList") as ArrayList<ScenesActions>
                    //获取上个页面的开始时间
                    startTime = data.getStringExtra("startTime")
                    if (!TextUtils.isEmpty(startTime)) {
                        // Uses the same minutes and seconds split as the row picker. For example,
                        // "00:45" gives 45, which adds a delay row with value "45"; a total of 0
                        // adds no row.
                        val arr = startTime.split(":")
                        val minutesInSeconds = if (!TextUtils.isEmpty(arr[0])) arr[0].toInt() * 60 else 0
                        val seconds = if (!TextUtils.isEmpty(arr[1])) arr[1].toInt() else 0
                        val delay = minutesInSeconds + seconds
                        if (delay > 0) {//有延时时间
                            val scenesActions = ScenesActions()
                            scenesActions.actionKey = "0"
                            scenesActions.actionType = "0"
                            scenesActions.actionValue = delay.toString()
                            scenesActions.actionName = "延时"
                            // Positions 0, 2 and 3 of iconListShow are used as icons for the
                            // delay, SMS and message rows, so that list must have at least four
                            // entries.
                            scenesActions.actionIco = iconListShow[0]
                            allList.add(scenesActions)
                            checkedIDList.add(scenesActions)
                        }
                    }
                    if (choiceNotice.isNotEmpty()) {
                        if (choiceNotice[0]) {
                            val scenesActions = ScenesActions()
                            scenesActions.actionKey = "1"
                            scenesActions.actionType = "12"
                            scenesActions.actionValue = "1"
                            scenesActions.actionName = "短信"
                            scenesActions.actionIco = iconListShow[2]
                            // Only the SMS row sets isSubAction.
                            scenesActions.isSubAction = "1"
                            allList.add(scenesActions)
                            checkedIDList.add(scenesActions)
                        }
                        if (choiceNotice[1]) {
                            val scenesActions = ScenesActions()
                            scenesActions.actionKey = "1"
                            scenesActions.actionType = "11"
                            scenesActions.actionValue = "1"
                            scenesActions.actionName = "消息"
                            scenesActions.actionIco = iconListShow[3]
                            allList.add(scenesActions)
                            checkedIDList.add(scenesActions)
                        }
                    }
                    if (pickedActions.isNotEmpty()) {
                        allList.addAll(pickedActions)
                        checkedIDList.addAll(pickedActions)
                    }
                    // Refreshes only the action list; the condition list is untouched.
                    adapter.updateData(allList).notifyDataSetChanged()
                }
            }
            //选择图标
            (requestCode == ScenarioSettingActivity.REQUESTICON) && (resultCode == Activity.RESULT_OK) -> {
                if (null != data) {
                    // intelligenceIco is the glyph shown on the button, and iconStr is the value
                    // sent on save.
                    intelligenceIco = data.getStringExtra("icon")
                    iconStr = data.getStringExtra("iconStr")
                    val tv = findViewById<SupperTextView>(R.id.iv_icon)
                    tv.text = intelligenceIco
                    val iconType = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")//设置字体
                    findViewById<SupperTextView>(R.id.iv_icon).typeface = iconType
                    // Removing the background leaves only the glyph visible.
                    findViewById<SupperTextView>(R.id.iv_icon).background = null
                }
            }
            //添加一个条件
            (requestCode == REQUESTAUTOCONDITION) && (resultCode == Activity.RESULT_OK) -> {
                if (null != data) {
                    // keyList is cleared and refilled with the keys of showMap, so it reflects
                    // only the latest pick.
                    showMap = data.getSerializableExtra("showMap") as HashMap<String, String>
                    keyList.clear()
                    autoConditionsMap = data.getSerializableExtra("autoConditionsMap") as HashMap<String, AutoConditions>
                    if (autoConditionsMap.isNotEmpty()) {
                        // Conditions are appended, not replaced, so a condition picked again is
                        // added again. An empty map leaves the list and adapter as they were.
                        autoConditionsMap.onEach {
                            autoConditionsList.add(it.value)
                        }
                        conditionsAdapter.updateData(autoConditionsList).notifyDataSetChanged()
                    }
                    if (showMap.size > 0) {
                        showMap.onEach {
                            keyList.add(it.key)
                        }
                    }
                }
            }
            //选择开关动作
            (requestCode == 22) && (resultCode == Activity.RESULT_OK) -> {
                if (null != data) {
                    val selectValue = data.getStringExtra("humidity")
                    // Maps the 开/关 choice to a device code by subActionName. For example, 纱窗 with
                    // 开 gives "12" and otherwise "02". An unknown subActionName leaves actionValue
                    // unchanged, but the list is still refreshed.
                    when (modifyScenesActions?.subActionName) {
                        "窗" -> {
                            modifyScenesActions?.actionValue = if ("开" == selectValue) {
                                "05"
                            } else {
                                "01"
                            }
                        }
                        "纱窗" -> {
                            modifyScenesActions?.actionValue = if ("开" == selectValue) {
                                "12"
                            } else {
                                "02"
                            }
                        }
                        "遮阳" -> {
                            modifyScenesActions?.actionValue = if ("开" == selectValue) {
                                "13"
                            } else {
                                "03"
                            }
                        }
                        "儿童锁" -> {
                            modifyScenesActions?.actionValue = if ("开" == selectValue) {
                                "07"
                            } else {
                                "09"
                            }
                        }
                    }
                    // Matches by identity (===), so only the exact object that was tapped is
                    // found, never an equal copy.
                    for ((index, item) in checkedIDList.withIndex()) {
                        if (item === modifyScenesActions) {
                            checkedIDList[index] = modifyScenesActions!!
                            break
                        }
                    }
                    for ((index, item) in allList.withIndex()) {
                        if (item is ScenesActions) {
                            if (item === modifyScenesActions) {
                                allList[index] = modifyScenesActions!!
                                break
                            }
                        }
                    }
                    adapter.updateData(allList).notifyDataSetChanged()
                }
            }
            //提醒
            (requestCode == 21) && (resultCode == Activity.RESULT_OK) -> {
                if (null != data) {
                    val selectValue = data.getStringExtra("humidity")
                    // Any reply other than 开, including a missing one, stores "0".
                    modifyScenesActions?.actionValue = if ("开" == selectValue) {
                        "1"
                    } else {
                        "0"
                    }
                    for ((index, item) in checkedIDList.withIndex()) {
                        if (item === modifyScenesActions) {
                            checkedIDList[index] = modifyScenesActions!!
                            break
                        }
                    }
                    for ((index, item) in allList.withIndex()) {
                        if (item is ScenesActions) {
                            if (item === modifyScenesActions) {
                                allList[index] = modifyScenesActions!!
                                break
                            }
                        }
                    }
                    adapter.updateData(allList).notifyDataSetChanged()
                }
            }
            //选择条件有无
            (requestCode == 23) && (resultCode == Activity.RESULT_OK) -> {
                if (null != data) {
                    val selectValue = data.getStringExtra("humidity")
                    // Any reply other than 有 stores "00".
                    modifyAutoConditions?.conditionValue = if ("有" == selectValue) {
                        "01"
                    } else {
                        "00"
                    }
                    for ((index, item) in autoConditionsList.withIndex()) {
                        // The edited condition itself is written back.
                        if (item === modifyAutoConditions) {
                            autoConditionsList[index] = modifyAutoConditions!!
                            break
                        }
                    }
                    conditionsAdapter.updateData(autoConditionsList).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Events are delivered to this method; this class does not subscribe to them itself.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        when (event) {
            is UpdateItem -> {
                // UpdateItem is posted after each row delete and refreshes both lists from their
                // backing lists.
                adapter.updateData(allList).notifyDataSetChanged()
                conditionsAdapter.updateData(autoConditionsList).notifyDataSetChanged()
            }
            is AddIntelligenceResponse -> {
                toast(event.message.toString())
                // The reply message is always shown as a toast; only code 200 closes the screen.
                if (event.code == 200) {
                    finish()
                }
            }
            is IntelligenceDetailResponse -> {
                if (event.code == 200) {
                    val result = event.result
                    if (null != result) {
                        val list = result.scenesActions
                        if (list != null && list.isNotEmpty()) {
                            // checkedIDList becomes the response's list object itself, while
                            // allList gets the same items appended after whatever it already
                            // holds.
                            checkedIDList = list
                            allList.addAll(list)
                            adapter.updateData(allList).notifyDataSetChanged()
                        }
                        val autoConditionList = result.autoConditions
                        // An empty or missing condition list keeps the current autoConditionsList.
                        if (autoConditionList != null && autoConditionList.isNotEmpty()) {
                            autoConditionsList = autoConditionList
                            conditionsAdapter.updateData(autoConditionsList).notifyDataSetChanged()
                        }
                        findViewById<CheckBox>(R.id.rb_is_home).isChecked = result.place == 1
                        intelligenceCondition = result.intelligenceCondition
                        // The reverse of the picker mapping: value 1 shows entry 0 and any other
                        // value shows entry 1.
                        findViewById<TextView>(R.id.tv_select_condition).text = intelligenceConditionList[if (intelligenceCondition == 1) 0 else 1]
                        // A null icon becomes the text "null", which then counts as a chosen icon
                        // when saving.
                        iconStr = result.intelligenceIco.toString()
                        val index = iconListShow.indexOf(result.intelligenceIco)
                        if (index != -1) {
                            findViewById<SupperTextView>(R.id.iv_icon).text = iconList[index]
                        }
                        val iconType = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")//设置字体
                        findViewById<SupperTextView>(R.id.iv_icon).typeface = iconType
                        // The header icon uses size 30, while row icons use 28.
                        findViewById<SupperTextView>(R.id.iv_icon).textSize = 30f
                        findViewById<SupperTextView>(R.id.iv_icon).background = null
                        findViewById<EditText>(R.id.et_group_name).setText(result.intelligenceName)
                    }
                } else {
                    // On failure only the message is shown, and the form keeps its current values.
                    toast(event.message.toString())
                }
            }
        }
    }

}
