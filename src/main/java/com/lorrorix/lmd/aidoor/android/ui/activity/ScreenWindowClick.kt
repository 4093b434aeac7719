package com.lorrorix.lmd.aidoor.android.ui.activity

class ScreenWindowClick(val owner: ShowUiCallback) :
        ((android.view.View) -> Unit) {
    override fun invoke(it: android.view.View) {
        val activity = owner.activity
        // A null state takes the else branch and passes "12"; 9999 or 1111 is posted 90000 ms (90
        // s) later.
        if (activity.deviceControlState?.screenWindowStatus?.subunitValue == "01") {
            activity.controlDevice("02")
            activity.controlScreen(false, true)
            activity.handler.sendEmptyMessageDelayed(9999, 90000L)
        } else {
            activity.controlScreen(true, true)
            activity.handler.sendEmptyMessageDelayed(1111, 90000L)
            activity.controlDevice("12")
        }
    }
}
