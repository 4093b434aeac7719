/*
 * Rebuilds the device control screen of a DeviceControlActivity from the activity's subunit lists
 * and its latest deviceControlState. Work goes top to bottom: header drives the one or two top
 * buttons, middle the curtain panels, footer the bubble list, and runStatus the centre indicators.
 * Each section draws icons and green or grey dots from the current state values. It also attaches
 * click handlers that read deviceControlState again when tapped, so the command sent depends on
 * the state at tap time rather than at run time. Because it sets view properties directly, run
 * must execute on the thread that owns the activity's views.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

/**
 * Holds only the activity. Everything it reads lives on that activity: header, middle, footer,
 * deviceControlState, iconList, iconfont, the animation drawables and the adapter. All of it is
 * read fresh on every run, so running it again after the state changes redraws the screen from the
 * new values.
 */
internal class ShowUiRunnable(private val activity: DeviceControlActivity) : Runnable {

    override fun run() {
        //根据子单元显示上方控制按钮
        Log.i("=====", "showUI: ${activity.header?.size}")

        // A null header is treated like an empty one. Both go to the else branch, which shows only
        // the first top slot and binds it to EVENT_CONTROL instead of building the two-slot layout
        // below.
        if (activity.header?.isNotEmpty() == true) {
            // Both rows are set visible on every run because the else branch may have made the
            // second row INVISIBLE on an earlier run.
            activity.findViewById<android.widget.LinearLayout>(R.id.ll_header01).visibility =
                android.view.View.VISIBLE
            activity.findViewById<android.widget.LinearLayout>(R.id.ll_header02).visibility =
                android.view.View.VISIBLE
            // The top glyphs are drawn as text in the activity's icon font at size 25, so the icon
            // chosen later is a string taken from iconList, not a drawable.
            activity.findViewById<SupperTextView>(R.id.tv_img01).typeface = activity.iconfont
            activity.findViewById<SupperTextView>(R.id.tv_img02).typeface = activity.iconfont
            activity.findViewById<SupperTextView>(R.id.tv_img01).textSize = 25F
            activity.findViewById<SupperTextView>(R.id.tv_img02).textSize = 25F

            // Only the first header entry decides the first slot. With subdeviceId "10" it becomes
            // the child-lock indicator using iconList[19]. Any other id, including a null one,
            // makes it the light indicator using iconList[12].
            if (activity.header?.get(0)?.subdeviceId == "10") {
                activity.findViewById<SupperTextView>(R.id.tv_img01).text =
                    activity.iconList[19]
                // When the status object is null the dot keeps whatever drawable it already had,
                // so a missing status leaves the indicator unchanged.
                if (activity.deviceControlState?.ChildLockStatus != null) {
                    val subunitValue = activity.deviceControlState?.ChildLockStatus?.subunitValue
                    // The child-lock dot is green only when the value equals MODE_LOCKED. Any
                    // other value, including a null subunitValue, shows grey.
                    if (MODE_LOCKED == subunitValue) {
                        activity.findViewById<android.widget.ImageView>(R.id.iv_header01)
                            .setImageDrawable(
                                ContextCompat.getDrawable(activity, R.drawable.shape_green_point)
                            )
                    } else {
                        activity.findViewById<android.widget.ImageView>(R.id.iv_header01)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    activity,
                                    R.drawable.shape_ffb9b9b9_point
                                )
                            )
                    }
                }

            } else {
                activity.findViewById<SupperTextView>(R.id.tv_img01).text =
                    activity.iconList[12]
                // The light check runs the other way round from the others: only "00" gives grey.
                // Every other value, including a null subunitValue inside a non-null lightStatus,
                // gives green.
                if (activity.deviceControlState?.lightStatus != null) {
                    val subunitValue = activity.deviceControlState?.lightStatus?.subunitValue
                    if ("00" == subunitValue) {
                        activity.findViewById<android.widget.ImageView>(R.id.iv_header01)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    activity,
                                    R.drawable.shape_ffb9b9b9_point
                                )
                            )
                    } else {
                        activity.findViewById<android.widget.ImageView>(R.id.iv_header01)
                            .setImageDrawable(
                                ContextCompat.getDrawable(activity, R.drawable.shape_green_point)
                            )
                    }
                }

            }
            // Index 14 of iconList is the glyph for the ControlStatus button here. The single-slot
            // else branch below uses it too.
            activity.findViewById<SupperTextView>(R.id.tv_img02).text =
                activity.iconList[14]
            // "01" turns the second dot green and any other value turns it grey. A null
            // ControlStatus leaves the dot untouched.
            if (activity.deviceControlState?.ControlStatus != null) {
                val subunitValue = activity.deviceControlState?.ControlStatus?.subunitValue
                if ("01" == subunitValue) {
                    activity.findViewById<android.widget.ImageView>(R.id.iv_header02).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.shape_green_point)
                    )
                } else {
                    activity.findViewById<android.widget.ImageView>(R.id.iv_header02).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.shape_ffb9b9b9_point)
                    )
                }
            }
            // The handler reads doorLock and ChildLockStatus at tap time. tv_img01 gets this
            // door-lock handler in the two-slot layout whichever icon the first slot shows.
            activity.findViewById<SupperTextView>(R.id.tv_img01).clickThrottleFirst {
                val doorLock = activity.deviceControlState?.doorLock
                val childLockStatus = activity.deviceControlState?.ChildLockStatus

                // Cases in order: door MODE_LOCKED with child lock MODE_LOCKED only shows a toast,
                // and door "01" with child lock MODE_LOCKED only shows a toast. Otherwise door
                // MODE_LOCKED shows a toast and sends nothing, while door "01" sends EVENT_LOCK
                // with MODE_LOCKED. For example, door "01" with a null child lock reaches the
                // send. A null deviceControlState matches no comparison and does nothing.
                if (doorLock?.subunitValue == MODE_LOCKED && childLockStatus?.subunitValue == MODE_LOCKED) {
                    Toast.makeText(activity, "请打开童锁", Toast.LENGTH_SHORT).show()
                } else {
                    if (doorLock?.subunitValue == "01" && childLockStatus?.subunitValue == MODE_LOCKED) {
                        //开锁优先于童锁
                        Toast.makeText(activity, "锁已打开", Toast.LENGTH_SHORT).show()

                    } else {
                        //开锁或者锁已经打开
                        if (doorLock?.subunitValue == MODE_LOCKED) {
                            Toast.makeText(activity, "门锁在开锁", Toast.LENGTH_SHORT).show()
                        }
                        // Sending EVENT_LOCK is the only path in this handler that reaches the
                        // device; every other branch just shows a toast.
                        if (doorLock?.subunitValue == "01") {
                            activity.sendDeviceCommand(EVENT_LOCK, MODE_LOCKED)
                        }
                    }
                }
            }

            activity.findViewById<SupperTextView>(R.id.tv_img02).clickThrottleFirst {
                val controlStatus = activity.deviceControlState?.ControlStatus
                // Toggle rule: a current value of "01" sends "03", and anything else sends "01",
                // including a null ControlStatus. The same pattern repeats below for
                // EVENT_CONTROL, the sunshade and the screen window.
                if (controlStatus?.subunitValue == "01") {
                    activity.sendDeviceCommand(EVENT_PUSH_PULL, "03")
                } else {
                    activity.sendDeviceCommand(EVENT_PUSH_PULL, "01")
                }
            }
        } else {
            // Without header subunits the second slot is hidden with INVISIBLE, not GONE, so it
            // keeps its layout space and the first slot stays where it is.
            activity.findViewById<SupperTextView>(R.id.tv_img01).typeface = activity.iconfont
            activity.findViewById<android.widget.LinearLayout>(R.id.ll_header01).visibility =
                android.view.View.VISIBLE
            activity.findViewById<android.widget.LinearLayout>(R.id.ll_header02).visibility =
                android.view.View.INVISIBLE
            activity.findViewById<SupperTextView>(R.id.tv_img01).typeface = activity.iconfont
            activity.findViewById<SupperTextView>(R.id.tv_img01).textSize = 25F
            activity.findViewById<SupperTextView>(R.id.tv_img01).text =
                activity.iconList[14]
            // Same colour rule as the two-slot layout, but the dot drawn is iv_header01, because
            // the ControlStatus button moves into the first slot here.
            if (activity.deviceControlState?.ControlStatus != null) {
                val subunitValue = activity.deviceControlState?.ControlStatus?.subunitValue
                if ("01" == subunitValue) {
                    activity.findViewById<android.widget.ImageView>(R.id.iv_header01).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.shape_green_point)
                    )
                } else {
                    activity.findViewById<android.widget.ImageView>(R.id.iv_header01).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.shape_ffb9b9b9_point)
                    )
                }
            }

            // Same toggle as tv_img02 in the two-slot layout, but it sends EVENT_CONTROL instead
            // of EVENT_PUSH_PULL.
            activity.findViewById<SupperTextView>(R.id.tv_img01).clickThrottleFirst {
                val controlStatus = activity.deviceControlState?.ControlStatus
                if (controlStatus?.subunitValue == "01") {
                    activity.sendDeviceCommand(EVENT_CONTROL, "03")
                } else {
                    activity.sendDeviceCommand(EVENT_CONTROL, "01")
                }
            }
        }
        //隐藏窗帘按钮
        activity.findViewById<RelativeLayout>(R.id.rl_sunshade_switch).visibility =
            View.GONE
        activity.findViewById<RelativeLayout>(R.id.rl_screen_switch).visibility =
            View.GONE

        //根据子单元显示中间控制按钮
        activity.middle.let {
            if (it?.isNotEmpty() == true) {
                // controlScreen and controlSunshade are called with false, false only when middle
                // has entries, and before any panel is made visible in the loop.
                activity.controlScreen(false, false)
                activity.controlSunshade(false, false)
                activity.middle?.forEach {
                    // Entries with a null subdeviceId are skipped by returning from this forEach
                    // lambda only, so the loop continues. Ids other than "14", "1" and "2" match
                    // no branch and change nothing.
                    when (it.subdeviceId ?: return@forEach) {
                        "14" -> {
                            // This runnable only ever makes rl_skylight visible; it has no step
                            // that hides it again.
                            activity.findViewById<RelativeLayout>(R.id.rl_skylight).visibility =
                                View.VISIBLE
                        }
                        "1" -> {
                            activity.findViewById<RelativeLayout>(R.id.rl_sunshade_switch).visibility =
                                View.VISIBLE
                            // There is no null check on sunshade. A null state or value falls to
                            // the else branch and draws the swapped arrows.
                            val subunitValue =
                                activity.deviceControlState?.sunshade?.subunitValue
                            // "01" puts the left arrow on iv_sunshade_left and the right arrow on
                            // iv_sunshade_right. Every other value swaps them.
                            if (subunitValue == "01") {
                                activity.findViewById<android.widget.ImageView>(R.id.iv_sunshade_left)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_left_arrow
                                        )
                                    )
                                activity.findViewById<android.widget.ImageView>(R.id.iv_sunshade_right)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_right_arrow
                                        )
                                    )
                            } else {
                                activity.findViewById<android.widget.ImageView>(R.id.iv_sunshade_left)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_right_arrow
                                        )
                                    )
                                activity.findViewById<android.widget.ImageView>(R.id.iv_sunshade_right)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_left_arrow
                                        )
                                    )
                            }

                            // The handler reads sunshade at tap time. "01" sends EVENT_SUNSHADE
                            // with "03" and anything else sends "01", so repeated taps alternate
                            // as the state updates.
                            activity.findViewById<RelativeLayout>(R.id.rl_sunshade_switch)
                                .clickThrottleFirst {
                                    val sunshade = activity.deviceControlState?.sunshade
                                    if (sunshade?.subunitValue == "01") {
                                        activity.sendDeviceCommand(
                                            EVENT_SUNSHADE,
                                            "03"
                                        )
                                    } else {
                                        activity.sendDeviceCommand(
                                            EVENT_SUNSHADE,
                                            "01"
                                        )
                                    }
                                }
                        }
                        "2" -> {
                            activity.findViewById<RelativeLayout>(R.id.rl_screen_switch).visibility =
                                View.VISIBLE
                            // Mirrors the sunshade case with screenWindowStatus. "01" draws the
                            // left arrow on iv_screen_close and the right arrow on iv_screen_open,
                            // and anything else swaps them. A null state counts as not "01".
                            val subunitValue =
                                activity.deviceControlState?.screenWindowStatus?.subunitValue
                            if (subunitValue == "01") {
                                activity.findViewById<android.widget.ImageView>(R.id.iv_screen_close)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_left_arrow
                                        )
                                    )
                                activity.findViewById<android.widget.ImageView>(R.id.iv_screen_open)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_right_arrow
                                        )
                                    )
                            } else {
                                activity.findViewById<android.widget.ImageView>(R.id.iv_screen_close)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_right_arrow
                                        )
                                    )
                                activity.findViewById<android.widget.ImageView>(R.id.iv_screen_open)
                                    .setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.mipmap.ic_device_left_arrow
                                        )
                                    )
                            }
                            activity.findViewById<RelativeLayout>(R.id.rl_screen_switch)
                                .clickThrottleFirst {
                                    val screenWindowStatus =
                                        activity.deviceControlState?.screenWindowStatus
                                    // Read at tap time: "01" sends EVENT_SCREEN_WINDOW with "03",
                                    // otherwise it sends "01".
                                    if (screenWindowStatus?.subunitValue == "01") {
                                        activity.sendDeviceCommand(EVENT_SCREEN_WINDOW, "03")
                                    } else {
                                        activity.sendDeviceCommand(EVENT_SCREEN_WINDOW, "01")
                                    }
                                }
                        }
                    }
                }
            }
        }

        //根据子单元显示底部气泡按钮
        activity.footer.let {
            // An empty or null footer skips the update, so the adapter keeps the list from the
            // previous run rather than being cleared.
            if (it?.isNotEmpty() == true) {
                // updateData returns the object on which notifyDataSetChanged is then called, so
                // the list redraws with the new entries. The check above already rules out null
                // for the !!.
                activity.adapter.updateData(it!!).notifyDataSetChanged()
            }
        }

        //根据运行状态显示正中间的控制
        if (activity.deviceControlState != null) {
            // A null runStatus, or a value outside the seven listed cases, leaves every centre
            // indicator and skylight arrow as it was. A null deviceControlState skips the whole
            // block.
            val runStatus = activity.deviceControlState?.runStatus?.subunitValue
            when (runStatus) {
                "01" -> {
                    // "01" stops the open animation if it is running and calls skylightResert. It
                    // then lights only iv_device_close green, with iv_center and iv_device_open
                    // grey.
                    if (activity.openAnimationDrawable != null && activity.openAnimationDrawable!!.isRunning) {
                        activity.openAnimationDrawable?.stop()
                    }
                    activity.skylightResert()
                    activity.findViewById<android.widget.ImageView>(R.id.iv_center).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.shape_ffb9b9b9_point)
                    )
                    activity.findViewById<android.widget.ImageView>(R.id.iv_device_open)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.shape_ffb9b9b9_point
                            )
                        )
                    activity.findViewById<android.widget.ImageView>(R.id.iv_device_close)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.shape_green_point
                            )
                        )
                }
                "03" -> {
                    // "03" stops only the close animation and does not call skylightResert. It
                    // lights only iv_device_open green.
                    if (activity.closeAnimationDrawable != null && activity.closeAnimationDrawable!!.isRunning) {
                        activity.closeAnimationDrawable?.stop()
                    }
                    activity.findViewById<android.widget.ImageView>(R.id.iv_center).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.shape_ffb9b9b9_point
                        )
                    )
                    activity.findViewById<android.widget.ImageView>(R.id.iv_device_open)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.shape_green_point
                            )
                        )
                    activity.findViewById<android.widget.ImageView>(R.id.iv_device_close)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.shape_ffb9b9b9_point
                            )
                        )
                }
                "05" -> {
                    // "05" stops whichever of the two animations is running and lights only
                    // iv_center green, greying both device dots.
                    if (activity.closeAnimationDrawable != null && activity.closeAnimationDrawable!!.isRunning) {
                        activity.closeAnimationDrawable?.stop()
                    }
                    if (activity.openAnimationDrawable != null && activity.openAnimationDrawable!!.isRunning) {
                        activity.openAnimationDrawable?.stop()
                    }
                    activity.findViewById<android.widget.ImageView>(R.id.iv_center).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.shape_green_point
                        )
                    )
                    activity.findViewById<android.widget.ImageView>(R.id.iv_device_open)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.shape_ffb9b9b9_point
                            )
                        )
                    activity.findViewById<android.widget.ImageView>(R.id.iv_device_close)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.shape_ffb9b9b9_point
                            )
                        )
                }
                "13" -> {
                    // Values "13", "23", "33" and "43" each call skylightResert first and then set
                    // one skylight arrow green: top, left, bottom and right respectively. These
                    // four cases leave the three centre dots and both animations alone.
                    activity.skylightResert()
                    activity.findViewById<ImageView>(R.id.iv_top).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.mipmap.top_green
                        )
                    )
                }
                "23" -> {
                    activity.skylightResert()
                    activity.findViewById<ImageView>(R.id.iv_left).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.mipmap.left_green
                        )
                    )
                }
                "33" -> {
                    activity.skylightResert()
                    activity.findViewById<ImageView>(R.id.iv_bottom).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.mipmap.bottom_green
                        )
                    )
                }
                "43" -> {
                    activity.skylightResert()
                    activity.findViewById<ImageView>(R.id.iv_right).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.mipmap.right_green
                        )
                    )
                }
            }
        }
    }
}
