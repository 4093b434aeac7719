/*
 * Lets the user pick open or closed for four parts of one device (window, screen window, child
 * lock and sunshade) and returns the picks as scene actions. The device bean arrives in the
 * launching intent. initData fills the title and the four icon glyphs, and each row opens
 * SelectOpenOrCloseActivity with its own request code. onActivityResult turns each confirmed
 * choice into a ScenesActions entry in deviceActionList and shows the choice on the row. The
 * finish button puts that list into the launching intent and returns it with RESULT_OK, while the
 * back button finishes without setting a result.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_device_setting.*
import org.jetbrains.anko.startActivityForResult

/**
 * 设备设置界面
 */
class DeviceSettingActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_device_setting
    override val isStatusBarTransient: Boolean
        get() = true

    /**
     * Set once from the intent. When the extra is missing it stays null, and every action built
     * later then carries null name, device id and type through the safe calls.
     */
    var familyDeviceBean: DoorAndWindowBean? = null
    /**
     * Every confirmed choice appends a new entry after dropping the one picked before for the same
     * row, so the list holds at most one action per row.
     */
    var deviceActionList = ArrayList<ScenesActions>()
    /**
     * Filled in initData from the icon string array so the four row logos can be picked by fixed
     * index.
     */
    var iconList= ArrayList<String>()

    override fun getIntentMessageData() {
        // Cast to the nullable type, so a missing extra gives null rather than an exception.
        familyDeviceBean = intent.getSerializableExtra("familyDeviceBean") as DoorAndWindowBean?

    }


    override fun initView() {
        //返回按钮
        clickThrottleFirst(iv_back) {
            finish()
        }
        //窗户------设置
        clickThrottleFirst(rl_window) {
            // Request codes 200 to 203 are how onActivityResult tells which row answered; the
            // title extra carries the row's label to the picker.
            startActivityForResult<SelectOpenOrCloseActivity>(200, "title" to "窗")
        }
        //纱窗------设置
        clickThrottleFirst(rl_screen_window) {
            startActivityForResult<SelectOpenOrCloseActivity>(201, "title" to "纱窗")
        }
        //儿童锁------设置
        clickThrottleFirst(rl_child_lock) {
            startActivityForResult<SelectOpenOrCloseActivity>(202, "title" to "儿童锁")
        }
        //遮阳------设置
        clickThrottleFirst(rl_sunshade) {
            startActivityForResult<SelectOpenOrCloseActivity>(203, "title" to "遮阳")
        }

        //完成
        clickThrottleFirst(tv_next_step) {
            // The activity's own launching intent is reused as the result, so the caller gets back
            // the extras it sent plus the list; if no row was chosen, the list goes back empty.
            intent.putExtra("deviceActionList", deviceActionList)
            setResult(Activity.RESULT_OK, intent);
            finish()
        }

    }

    override fun initData() {
        //设备名
        tv_title.text = familyDeviceBean?.deviceName
        // Every entry is copied in order. The reads below at indices 19, 25, 26 and 27 need the
        // array to hold at least 28 items, or they throw.
        var allIco= resources.getStringArray(R.array.icon);
        for (i in allIco.indices) {
            iconList.add(allIco[i])
        }

        getIconList()

        //窗户icon
        tv_window_logo.text = iconList[25]
        //设置iconfont为窗户
        var iconfont = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
        tv_window_logo.typeface = iconfont
        //纱窗icon
        tv_screen_window_logo.text = iconList[26]
        //设置iconfont为纱窗
        tv_screen_window_logo.typeface = iconfont
        //儿童锁icon
        tv_child_lock_logo.text = iconList[19]
        //设置iconfont为儿童锁
        tv_child_lock_logo.typeface = iconfont
        //遮阳 icon
        tv_sunshade_logo.text = iconList[27]
        //设置iconfont为遮阳
        tv_sunshade_logo.typeface = iconfont


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with a non-null intent is handled; a cancelled or empty result leaves the
        // list and the row labels as they were.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null) {
                    // The choice is read from the extra named "humidity"; any value other than
                    // "开", null included, goes to the closed branch.
                    var result = data.getStringExtra("humidity")
                    when(requestCode) {
                        // Each branch builds a fresh action for its row. The four branches differ
                        // only in row name, icon index, the two actionValue codes and the label
                        // they update.
                        200-> {
                            //窗
                            var scenesActions = ScenesActions()
                            // The row name is set first because the removeAll below matches old
                            // entries by it.
                            scenesActions.subActionName="窗"
                            deviceActionList.removeAll { it.subActionName == scenesActions.subActionName }
                            scenesActions.actionName = familyDeviceBean?.deviceName
                            // Icon taken from iconListShow at the same index used for the window
                            // logo in initData.
                            scenesActions.actionIco = iconListShow[25]
                            scenesActions.actionDeviceId = familyDeviceBean?.deviceTokens
                            scenesActions.isSubAction = "1"
                            // For example, picking "开" adds an entry with actionKey "2" and
                            // actionValue "05", and anything else adds one with actionValue "01".
                            // Choosing again replaces the earlier entry instead of adding a
                            // second.
                            if ("开" == result) {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "05"
                                deviceActionList.add(scenesActions)
                            } else {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "01"
                                deviceActionList.add(scenesActions)
                            }
                            // The row shows the returned text as is, so a null result leaves the
                            // label empty.
                            tv_window.text = result
                        }
                        201-> {
                            //纱窗
                            var scenesActions = ScenesActions()
                            scenesActions.subActionName="纱窗"
                            deviceActionList.removeAll { it.subActionName == scenesActions.subActionName }
                            scenesActions.actionName = familyDeviceBean?.deviceName
                            scenesActions.actionIco = iconListShow[26]
                            scenesActions.actionDeviceId = familyDeviceBean?.deviceTokens
                            scenesActions.isSubAction = "1"
                            // Here "开" maps to actionValue "12" and any other result to "02".
                            if ("开" == result) {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "12"
                                deviceActionList.add(scenesActions)
                            } else {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "02"
                                deviceActionList.add(scenesActions)
                            }
                            tv_screen_window.text = result
                        }
                        202-> {
                            //儿童锁
                            var scenesActions = ScenesActions()
                            scenesActions.subActionName="儿童锁"
                            deviceActionList.removeAll { it.subActionName == scenesActions.subActionName }
                            scenesActions.actionName = familyDeviceBean?.deviceName
                            scenesActions.actionIco = iconListShow[19]
                            scenesActions.actionDeviceId = familyDeviceBean?.deviceTokens
                            scenesActions.isSubAction = "1"
                            // Here "开" maps to actionValue "07" and any other result to "09".
                            if ("开" == result) {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "07"
                                deviceActionList.add(scenesActions)
                            } else {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "09"
                                deviceActionList.add(scenesActions)
                            }
                            tv_child_lock.text = result
                        }
                        203-> {
                            //遮阳
                            var scenesActions = ScenesActions()
                            scenesActions.subActionName="遮阳"
                            deviceActionList.removeAll { it.subActionName == scenesActions.subActionName }
                            scenesActions.actionName = familyDeviceBean?.deviceName
                            scenesActions.actionIco = iconListShow[27]
                            scenesActions.actionDeviceId = familyDeviceBean?.deviceTokens
                            scenesActions.isSubAction = "1"
                            // Here "开" maps to actionValue "13" and any other result to "03".
                            if ("开" == result) {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "13"
                                deviceActionList.add(scenesActions)
                            } else {
                                scenesActions.actionKey = "2"
                                scenesActions.actionType = familyDeviceBean?.familyDeviceId
                                scenesActions.actionValue = "03"
                                deviceActionList.add(scenesActions)
                            }
                            tv_sunshade.text = result
                        }
                    }



                }
            }

        }
    }


}
