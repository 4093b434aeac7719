/*
 * Handles a tap on the first header control button: after animating iv_header01, it sends "06"
 * when ControlStatus is "01" and "08" otherwise, including when no state has arrived yet.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.ImageView
import com.lorrorix.lmd.aidoor.android.R

class HeaderOneControlClick(val owner: ShowUiCallback) :
        ((android.view.View) -> Unit) {
    override fun invoke(it: android.view.View) {
        val activity = owner.activity
        val imageView = activity.findViewById<ImageView>(R.id.iv_header01)
        activity.actionAnim(imageView)
        if (activity.deviceControlState?.ControlStatus?.subunitValue == "01") {
            activity.controlDevice("06")
        } else {
            activity.controlDevice("08")
        }
    }
}
