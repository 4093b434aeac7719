/*
 * Toggles the sunshade. When sunshade reads "01", it calls controlSunshade with false, sends "03"
 * and posts message 777. Otherwise, including when no state is present, it calls controlSunshade
 * with true, sends "13" and posts 888. Either message is posted 90000 ms (90 s) later.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

class SunshadeClick(val owner: ShowUiCallback) :
        ((android.view.View) -> Unit) {
    override fun invoke(it: android.view.View) {
        val activity = owner.activity
        if (activity.deviceControlState?.sunshade?.subunitValue == "01") {
            activity.controlSunshade(false, true)
            activity.controlDevice("03")
            activity.handler.sendEmptyMessageDelayed(777, 90000L)
        } else {
            activity.controlSunshade(true, true)
            activity.handler.sendEmptyMessageDelayed(888, 90000L)
            activity.controlDevice("13")
        }
    }
}
