/*
 * Handles a tap on the first header button by animating iv_header01 and then sending a control
 * code chosen from the first header entry and the current state. When that entry's subdeviceId is
 * "10", the choice follows ChildLockStatus compared with MODE_LOCKED; otherwise it follows
 * lightStatus compared with "01". Each branch also posts handler message 444 or 333 after 90000 ms
 * (90 s).
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.ImageView
import com.lorrorix.lmd.aidoor.android.R

class HeaderOneClick(val owner: ShowUiCallback) :
        ((android.view.View) -> Unit) {
    override fun invoke(it: android.view.View) {
        val activity = owner.activity
        val imageView = activity.findViewById<ImageView>(R.id.iv_header01)
        activity.actionAnim(imageView)
        if (activity.header!![0].subdeviceId == "10") {
            if (activity.deviceControlState?.ChildLockStatus?.subunitValue == MODE_LOCKED) {
                activity.controlDevice("09")
                activity.handler.sendEmptyMessageDelayed(444, 90000L)
            } else {
                activity.handler.sendEmptyMessageDelayed(333, 90000L)
                activity.controlDevice("07")
            }

        } else {
            if (activity.deviceControlState?.lightStatus?.subunitValue == "01") {
                activity.controlDevice("20")
                activity.handler.sendEmptyMessageDelayed(444, 90000L)
            } else {
                activity.handler.sendEmptyMessageDelayed(333, 90000L)
                activity.controlDevice("21")
            }

        }
    }
}
