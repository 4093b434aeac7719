/*
 * Handles a tap on the second header button by animating iv_header02. It then sends "06" and posts
 * message 555 when ControlStatus is "01"; otherwise it sends "08" and posts 666. Either message is
 * delivered after 90 s.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.ImageView
import com.lorrorix.lmd.aidoor.android.R

class HeaderTwoClick(val owner: ShowUiCallback) :
        ((android.view.View) -> Unit) {
    override fun invoke(it: android.view.View) {
        val activity = owner.activity
        val imageView = activity.findViewById<ImageView>(R.id.iv_header02)
        activity.actionAnim(imageView)
        if (activity.deviceControlState?.ControlStatus?.subunitValue == "01") {
            activity.handler.sendEmptyMessageDelayed(555, 90000L)
            activity.controlDevice("06")
        } else {
            activity.handler.sendEmptyMessageDelayed(666, 90000L)
            activity.controlDevice("08")
        }
    }
}
