/*
 * Drives a control screen for one door or window device picked from a list passed in the intent,
 * with previous and next buttons to move through that list. Each button press sends an action code
 * through controlDevice and animates an indicator. It also posts a delayed Handler message that
 * turns the indicator green after 90 s, unless skylightResert removes it first. Device details
 * arrive as SubDeviceDetailsResponse and live status arrives as String messages from the bound
 * BackService, both through onEvent, and each one leads to showUI. allDevice and indexPostion are
 * the shared state: commands, reloads and token updates all read the entry at indexPostion.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import com.google.gson.Gson
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.AllClearEvent
import com.lorrorix.lmd.aidoor.android.beans.response.DeviceControlState
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.EditDeviceNickResponse
import com.lorrorix.lmd.aidoor.android.beans.response.SubDevice
import com.lorrorix.lmd.aidoor.android.beans.response.SubDeviceDetailsResponse
import com.lorrorix.lmd.aidoor.android.beans.response.SubDeviceResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.controlMinibox
import com.lorrorix.lmd.aidoor.android.http.demoApi.familyDeviceDetail
import com.lorrorix.lmd.aidoor.android.services.BackService
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_device_control.*

import net.idik.lib.slimadapter.SlimAdapter

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * sendDeviceCommand maps these codes to click helpers: 1 to 4 each pick their own helper, while 5
 * and any other number fall through to ScreenWindowClick.
 */
const val EVENT_LOCK = 1
const val EVENT_PUSH_PULL = 2
const val EVENT_CONTROL = 3
const val EVENT_SUNSHADE = 4
const val EVENT_SCREEN_WINDOW = 5
const val MODE_LOCKED = "00"

/**
 * Carries the activity into the click helpers that sendDeviceCommand builds; a fresh one is
 * created for each command.
 */
class ShowUiCallback(val activity: DeviceControlActivity)

/**
 * The activity is its own ServiceConnection for BackService, so the binder arrives in
 * onServiceConnected and the same object is passed to unbindService.
 */
class DeviceControlActivity : BaseActivity(), ServiceConnection {

    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_device_control
    override val isStatusBarTransient: Boolean
        get() = true
    /**
     * Sent with every detail request and every control command; it is read once from the intent
     * and never changed here.
     */
    var familyId: String? = null
    /**
     * Read from the intent, then replaced by aliiotId from each successful detail response. After
     * a device switch, controlDevice targets the new id only once that device's details have
     * arrived.
     */
    var iotId: String? = null
    /**
     * Only used at start, for the first detail request and to find the starting position in
     * allDevice; later switches read familyDeviceId from the list entries instead.
     */
    var familyDeviceId: String? = null
    var typeCode: String? = null
    /**
     * Handed to BackService in the bind intent; switching devices sends the new entry's tokens
     * through binder rather than changing this field.
     */
    var deviceTokens: String? = null
    var openAnimationDrawable: AnimationDrawable? = null
    var closeAnimationDrawable: AnimationDrawable? = null
    /**
     * The sunshade and screen drawables are recorded by the animated call of controlSunshade or
     * controlScreen, so a later non-animated call can stop them.
     */
    var sunshadeLeftAnimationDrawable: AnimationDrawable? = null
    var sunshadeRightAnimationDrawable: AnimationDrawable? = null
    var screenLeftAnimationDrawable: AnimationDrawable? = null
    var screenRightAnimationDrawable: AnimationDrawable? = null
    var userId: String? = null
    /**
     * Filled from R.array.icon in initData, which then reads entries 6 and 11, so the array needs
     * at least twelve items.
     */
    var iconList = arrayListOf<String>()
    var iconfont: Typeface? = null
    /**
     * The three sub-device lists are replaced wholesale by each detail response and become null
     * when it lacks them. The previous and next buttons clear them through safe calls before
     * reloading.
     */
    var header: ArrayList<SubDevice>? = arrayListOf()
    var middle: ArrayList<SubDevice>? = arrayListOf()
    var footer: ArrayList<SubDevice>? = arrayListOf()
    /**
     * Set to allDevice.size in initData; next_window stops at count - 1.
     */
    var count = 0
    /**
     * Position in allDevice of the device on screen. It is moved by the previous and next buttons
     * and never goes below 0 or above count - 1.
     */
    var indexPostion = 0
    /**
     * Becomes true on the first ControlStatus message and is never reset; the 999 watchdog checks
     * it once, three minutes after initView.
     */
    var isReceivedDeviceMessage = false
    /**
     * Starts true and every write here sets it true, so showUI runs after each detail response and
     * each status message.
     */
    var isLoadingComplete = true
    /**
     * Last status parsed from a ControlStatus message; showUI is requested right after it is set.
     */
    var deviceControlState: DeviceControlState? = null
    /**
     * Null until onServiceConnected. The navigation buttons push tokens through a safe call, so
     * switches made before the bind completes do not reach the service.
     */
    var binder: BackService.Binder? = null
    /**
     * Every device the user can step through, read from the intent's Serializable extra. It must
     * be non-empty, since initData reads allDevice[indexPostion] even when no entry matches.
     */
    var allDevice: ArrayList<DoorAndWindowBean> = arrayListOf()
    /**
     * On a successful EditDeviceNickResponse this value is copied into the current entry's
     * deviceNikeName and the title, so it must hold the new nickname before that response arrives.
     */
    var name: String = ""

    override fun getIntentMessageData() {
        familyId = intent.getStringExtra("familyId")
        typeCode = intent.getStringExtra("typeCode")
        iotId = intent.getStringExtra("iotId")
        deviceTokens = intent.getStringExtra("deviceTokens")
        familyDeviceId = intent.getStringExtra("familyDeviceId")
        // The cast is to a non-null list, so a missing allDevice extra throws here.
        allDevice = intent.getSerializableExtra("allDevice") as ArrayList<DoorAndWindowBean>
    }

    override fun initView() {
        // Watchdog: after 180000 ms (three minutes), message 999 hides the progress dialog and
        // opens WarningActivity if no ControlStatus message has arrived. onDestroy removes it.
        handler.sendEmptyMessageDelayed(999, 180000)
        userId = "${SPUtils.get(this, "userId", "")}"
        // Two-column vertical staggered grid for the sub-device list in rlv_device.
        val layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        rlv_device.layoutManager = layoutManager
        iv_back.clickThrottleFirst {
            finish()
        }
        toolbar_title.clickThrottleFirst(ImeiDialogClick(this))
        ll_open.clickThrottleFirst {
            // skylightResert runs before the mark is posted because it removes message 111 among
            // others; posting first would cancel the new mark at once.
            skylightResert()
            iv_device_open.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action))
            iv_device_close.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
            iv_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
            openAnimationDrawable = iv_device_open.drawable as AnimationDrawable?
            openAnimationDrawable?.start()
            // Ninety seconds (90000 ms) later, message 111 marks "open" green without waiting for
            // a device report, unless a later command or onDestroy removes it.
            handler.sendEmptyMessageDelayed(111, 90000)
            controlDevice("05")
        }

        ll_close.clickThrottleFirst {
            skylightResert()
            iv_device_close.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action))
            iv_device_open.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
            iv_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
            // Mirrors the open button, with message 222 marking close green after 90000 ms. Every
            // mark is posted right after a reset, so at most one of the six 90 s marks is queued
            // at a time.
            handler.sendEmptyMessageDelayed(222, 90000)
            closeAnimationDrawable = iv_device_close.drawable as AnimationDrawable?
            closeAnimationDrawable?.start()
            // 关门
            controlDevice("01")
        }
        ll_stop.clickThrottleFirst {
            skylightResert()
            // Stop turns the centre green at once and posts no delayed mark. The reset above has
            // removed any pending mark, so an earlier open or close cannot overwrite it later.
            iv_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_green_point))
            iv_device_open.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
            iv_device_close.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
            //停止
            controlDevice("04")
        }
        last_window.clickThrottleFirst {
            // Example: at position 0 only a toast shows. At position 2 the lists are cleared, the
            // position becomes 1, and the title shows entry 1's nickname, or its deviceName when
            // the nickname is empty.
            if (indexPostion == 0) {
                Toast.makeText(this, "没有上一个了", LENGTH_SHORT).show()
            } else {
                footer?.clear()
                middle?.clear()
                header?.clear()
                indexPostion -= 1
                showProgressBarDialog("获取数据中...")
                if (TextUtils.isEmpty(allDevice[indexPostion].deviceNikeName)) {
                    toolbar_title.text = allDevice[indexPostion].deviceName
                } else {
                    toolbar_title.text = allDevice[indexPostion].deviceNikeName
                }
                // controlDevice and AllClearEvent read allDevice[indexPostion], so commands and
                // reloads follow the switch; the bound service gets the new tokens below.
                familyDeviceDetail(familyId, allDevice[indexPostion].familyDeviceId, this)

                // When the new entry has no tokens, the service keeps the previous device's
                // tokens.
                if (allDevice[indexPostion].deviceTokens != null) {
                    binder?.setData(allDevice[indexPostion].deviceTokens)
                }
            }


        }
        next_window.clickThrottleFirst {
            // Example: with count 3, position 2 is the last, so only a toast shows; from position
            // 1 the position moves to 2 and the same reload as last_window follows.
            if (indexPostion == count - 1) {
                Toast.makeText(this, "没有下一个了", LENGTH_SHORT).show()
            } else {
                footer?.clear()
                middle?.clear()
                header?.clear()
                indexPostion += 1
                showProgressBarDialog("获取设备状态中...")
                if (TextUtils.isEmpty(allDevice[indexPostion].deviceNikeName)) {
                    toolbar_title.text = allDevice[indexPostion].deviceName
                } else {
                    toolbar_title.text = allDevice[indexPostion].deviceNikeName
                }
                familyDeviceDetail(familyId, allDevice[indexPostion].familyDeviceId, this)
                if (allDevice[indexPostion].deviceTokens != null) {
                    binder?.setData(allDevice[indexPostion].deviceTokens)
                }

            }
        }
        iv_help.clickThrottleFirst {
            startActivity<HelpCenterListActivity>()
        }

        skylightAction()

    }

    override fun initData() {
        showProgressBarDialog("获取设备状态中...")
        // The first detail request uses familyDeviceId from the intent; its
        // SubDeviceDetailsResponse fills the lists and triggers showUI.
        familyDeviceDetail(familyId, familyDeviceId, this)
        resources.getStringArray(R.array.icon).forEach {
            iconList.add(it)
        }
        getIconList()
        // The open and close labels below draw iconList entries in this typeface at 25 sp.
        iconfont = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
        tv_device_open.typeface = iconfont
        tv_device_close.typeface = iconfont
        // 字体大小
        tv_device_open.textSize = 25f
        tv_device_close.textSize = 25f

        // 设置icon图标
        tv_device_open.text = iconList[11]
        tv_device_close.text = iconList[6]

        // Finds where familyDeviceId sits in allDevice; with no match, indexPostion stays 0 and
        // the first entry is shown and controlled.
        count = allDevice.size
        for (index in 0 until count) {
            if (familyDeviceId == allDevice[index].familyDeviceId) {
                indexPostion = index
                break
            }
        }
        // Same title rule as the navigation buttons: the nickname, or deviceName when it is empty.
        if (TextUtils.isEmpty(allDevice[indexPostion].deviceNikeName)) {
            toolbar_title.text = allDevice[indexPostion].deviceName
        } else {
            toolbar_title.text = allDevice[indexPostion].deviceNikeName
        }
    }

    /**
     * Each arrow sends its own code, animates itself and then posts its own 90 s mark, numbered
     * 2222 to 5555. The mark must be posted after skylightAnim, because skylightAnim resets and
     * removes all six marks.
     */
    fun skylightAction() {
        iv_left.clickThrottleFirst {
            controlDevice("25")
            skylightAnim(1)
            handler.sendEmptyMessageDelayed(2222, 90000)
        }
        iv_right.clickThrottleFirst {
            controlDevice("45")
            skylightAnim(2)
            handler.sendEmptyMessageDelayed(3333, 90000)
        }
        iv_top.clickThrottleFirst {
            controlDevice("15")
            skylightAnim(3)
            handler.sendEmptyMessageDelayed(4444, 90000)
        }
        iv_bottom.clickThrottleFirst {
            controlDevice("35")
            skylightAnim(4)
            handler.sendEmptyMessageDelayed(5555, 90000)
        }

    }

    /**
     * Types 1 to 4 pick left, right, top or bottom; any other value only resets the indicators.
     */
    fun skylightAnim(type: Int) {
        this.skylightResert()
        when (type) {
            1 -> {
                iv_left.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_left))
                (iv_left.drawable as AnimationDrawable).start()
            }
            2 -> {
                iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_right))
                (iv_right.drawable as AnimationDrawable).start()
            }
            3 -> {
                iv_top.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_top))
                (iv_top.drawable as AnimationDrawable).start()
            }
            4 -> {
                iv_bottom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_bottom))
                (iv_bottom.drawable as AnimationDrawable).start()
            }
        }
    }

    /**
     * Resets all four skylight arrows and the open, close and centre points to gray, and drops the
     * 90 s marks of earlier commands. Every skylight and door action calls it first so only one
     * indicator shows at a time.
     */
    fun skylightResert() {
        // These six ids are all the delayed marks the buttons post; 999 and the header, sunshade
        // and screen messages are left queued.
        intArrayOf(111, 222, 2222, 3333, 4444, 5555).forEach { handler.removeMessages(it) }
        iv_left.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.left_gray))
        iv_right.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.right_gray))
        iv_top.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.top_gray))
        iv_bottom.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bottom_gray))
        iv_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
        iv_device_open.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
        iv_device_close.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape_ffb9b9b9_point))
    }

    /**
     * Built on first access by DeviceControlAdapterFactory, which is given this activity.
     */
    val adapter: SlimAdapter by lazy(DeviceControlAdapterFactory(this))

    override fun onStart() {
        super.onStart()
        // 绑定服务
        var intent = Intent(this, BackService::class.java)
        intent.putExtra("deviceTokens", deviceTokens)
        intent.putExtra("userId", userId)
        // BIND_AUTO_CREATE creates BackService if it is not running; the service receives the
        // launching device's tokens and the user id.
        bindService(intent, this, Context.BIND_AUTO_CREATE)

    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(this)
        // Dropping every queued message, including the 999 watchdog and any 90 s mark, stops the
        // Handler from touching views of a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    fun controlDevice(actionCode: String) {
        // Tokens and typeCode come from the current list entry, while iotId is the field last set
        // by a detail response.
        showProgressBarDialog("指令发送中，请稍候")
        controlMinibox(iotId, familyId, actionCode, allDevice[indexPostion].deviceTokens, allDevice[indexPostion].typeCode, this)
    }

    /**
     * Runs the click helper that belongs to the event. The helper reads the same state the redraw
     * read to choose value, and sends its own action code.
     */
    fun sendDeviceCommand(event: Int, value: String) {
        // The when is an expression here: it yields a click helper, which is then invoked with
        // rlv_device.
        val owner = ShowUiCallback(this)
        when (event) {
            EVENT_LOCK -> HeaderOneClick(owner)
            EVENT_PUSH_PULL -> HeaderTwoClick(owner)
            EVENT_CONTROL -> HeaderOneControlClick(owner)
            EVENT_SUNSHADE -> SunshadeClick(owner)
            else -> ScreenWindowClick(owner)
        }.invoke(rlv_device)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        when (event) {
            is SubDeviceResponse -> {
                // An error in SubDeviceResponse only produces a toast; code 200 just closes the
                // dialog.
                hideProgressBarDialog()
                if (event.code != 200) {
                    Toast.makeText(this, "${event.message}", LENGTH_SHORT).show()
                }
            }

            is SubDeviceDetailsResponse -> {
                hideProgressBarDialog()
                if (event.code == 200) {
                    // A status of "0" opens WarningActivity, but the fields below are still filled
                    // and the screen is redrawn.
                    if (event.result?.status == "0") {
                        startActivity<WarningActivity>()
                    }
                    iotId = event.result?.aliiotId
                    header = event.result?.subDeviceDisplay?.header
                    middle = event.result?.subDeviceDisplay?.middle
                    footer = event.result?.subDeviceDisplay?.footer
                    // Picasso loads the device icon into iv_window and falls back to
                    // ic_device_rectangular if loading fails; with no icon URL the current image
                    // stays.
                    if (!TextUtils.isEmpty(event.result?.deviceIco)) {
                        Picasso.with(this)
                                .load(event.result?.deviceIco)
                                .error(R.mipmap.ic_device_rectangular)
                                .into(iv_window)
                    }

                    if (isLoadingComplete) {
                        runOnUiThread {
                            showUI()
                        }
                    }
                    isLoadingComplete = true
                } else {
                    Toast.makeText(this, "${event.message}", LENGTH_SHORT).show()
                }

            }
            is AllClearEvent -> {
                // AllClearEvent reloads the details of the entry at indexPostion, not the one from
                // the intent.
                familyDeviceDetail(familyId, allDevice[indexPostion].familyDeviceId, this)
            }
            is String -> {
                hideProgressBarDialog()
                Log.i("======String===", event.toString())
                // Any text containing ControlStatus is treated as a status report and parsed into
                // DeviceControlState; everything else is read as a JSON reply with code and msg.
                if (event.toString().contains("ControlStatus")) {
                    isReceivedDeviceMessage = true
                    deviceControlState = Gson().fromJson(event.toString(), DeviceControlState::class.java)
                    if (isLoadingComplete) {
                        runOnUiThread {
                            showUI()
                        }
                    }
                    isLoadingComplete = true

                } else {
                    if (!TextUtils.isEmpty(event)) {
                        try {
                            var json = JSONObject(event)
                            var code = json.getString("code")
                            var msg = json.getString("msg")
                            // Code "100" is only logged, and any other code opens WarningActivity.
                            // A body that is not JSON, or lacks code or msg, throws JSONException,
                            // which is printed and otherwise ignored.
                            if (code == "100") {
                                Log.i("======code===", "onMessage: success")
                            } else {
                                startActivity<WarningActivity>()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                }


            }

            is EditDeviceNickResponse -> {
                // Unlike the other responses, this one does not hide the progress dialog.
                if (event.code == 200) {
                    Toast.makeText(this, "修改成功", LENGTH_SHORT).show()
                    allDevice[indexPostion].deviceNikeName = name
                    toolbar_title.text = name
                } else {
                    Toast.makeText(this, "${event.message}", LENGTH_SHORT).show()

                }
            }
        }
    }

    /**
     * 根据设备状态刷新界面
     */
    fun showUI() {
        // The redraw itself is done by ShowUiRunnable, which is handed this activity.
        runOnUiThread(ShowUiRunnable(this))
    }

    /**
     * isOpen picks the open or close frame pair for both screen halves.
     */
    fun controlScreen(isOpen: Boolean, isShowAnim: Boolean) {
        if (isOpen) {
            iv_screen_open.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_open_left))
            iv_screen_close.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_open_right))
        } else {
            iv_screen_open.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_close_left))
            iv_screen_close.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_close_right))
        }
        // stop() acts on the drawables stored by an earlier animated call, not on the ones just
        // set above. Only ScreenWindowClick passes true; the redraws pass false, so they never
        // start the new drawables.
        if (isShowAnim) {
            screenLeftAnimationDrawable = iv_screen_open.drawable as AnimationDrawable?
            screenRightAnimationDrawable = iv_screen_close.drawable as AnimationDrawable?
            screenLeftAnimationDrawable?.start()
            screenRightAnimationDrawable?.start()
        } else {
            screenLeftAnimationDrawable?.stop()
            screenRightAnimationDrawable?.stop()
        }
    }

    /**
     * Same scheme as controlScreen for the two sunshade halves: only an animated call records and
     * starts the new drawables, and a non-animated call stops whatever the last animated call
     * recorded.
     */
    fun controlSunshade(isOpen: Boolean, isShowAnim: Boolean) {
        if (isOpen) {
            iv_sunshade_left.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_open_left))
            iv_sunshade_right.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_open_right))
        } else {
            iv_sunshade_left.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_close_left))
            iv_sunshade_right.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action_window_close_right))
        }
        if (isShowAnim) {

            sunshadeLeftAnimationDrawable = iv_sunshade_left.drawable as AnimationDrawable?
            sunshadeRightAnimationDrawable = iv_sunshade_right.drawable as AnimationDrawable?
            sunshadeLeftAnimationDrawable?.start()
            sunshadeRightAnimationDrawable?.start()
        } else {
            sunshadeLeftAnimationDrawable?.stop()
            sunshadeRightAnimationDrawable?.stop()
        }
    }

    /**
     * Shows the shared anim_action indicator on iv and starts it.
     */
    fun actionAnim(iv: ImageView) {
        iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_action))
        (iv.drawable as AnimationDrawable).start()
    }

    /**
     * Created during field initialisation, so the no-argument Handler binds to the Looper of the
     * thread that builds the activity, the main thread, which every branch needs because each one
     * changes views.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // The three-minute watchdog posted in initView; it fires once, and later status
                // messages do not postpone it.
                999 -> {
                    hideProgressBarDialog()
                    if (!isReceivedDeviceMessage) {
                        startActivity<WarningActivity>()
                    }
                }
                // 111 and 222 are the 90 s open and close marks; each turns its own point green
                // and grays the other two.
                111 -> {
                    iv_device_open.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_green_point))
                    iv_device_close.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_ffb9b9b9_point))
                    iv_center.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_ffb9b9b9_point))
                }
                222 -> {
                    iv_device_close.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_green_point))
                    iv_device_open.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_ffb9b9b9_point))
                    iv_center.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_ffb9b9b9_point))
                }
                // 333 to 666 set the two header points: 333 and 666 turn iv_header01 and
                // iv_header02 green, while 444 and 555 gray them. skylightResert does not remove
                // any of these.
                333 -> {
                    iv_header01.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_green_point))
                }
                444 -> {
                    iv_header01.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_ffb9b9b9_point))
                }
                555 -> {
                    iv_header02.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_ffb9b9b9_point))
                }
                666 -> {
                    iv_header02.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.drawable.shape_green_point))
                }
                // 777 and 888 swap the two curtain images between the sunshade halves; 9999 and
                // 1111 do the same for the screen arrows.
                777 -> {
                    iv_sunshade_left.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_curtain_left))
                    iv_sunshade_right.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_curtain_right))
                }
                888 -> {
                    iv_sunshade_left.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_curtain_right))
                    iv_sunshade_right.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_curtain_left))
                }
                9999 -> {
                    iv_screen_close.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_device_left_arrow))
                    iv_screen_open.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_device_right_arrow))
                }
                1111 -> {
                    iv_screen_close.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_device_right_arrow))
                    iv_screen_open.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.ic_device_left_arrow))
                }
                // Each skylight mark first resets, which also grays the door points and removes
                // the other pending marks, then turns its own arrow green.
                2222 -> {
                    skylightResert()
                    iv_left.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.left_green))
                }
                3333 -> {
                    skylightResert()
                    iv_right.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.right_green))
                }
                4444 -> {
                    skylightResert()
                    iv_top.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.top_green))
                }
                5555 -> {
                    skylightResert()
                    iv_bottom.setImageDrawable(ContextCompat.getDrawable(this@DeviceControlActivity, R.mipmap.bottom_green))
                }
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast assumes BackService returns its Binder; the navigation buttons use it to push
        // the new device's tokens.
        binder = service as BackService.Binder?
    }

}
