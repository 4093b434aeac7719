/*
 * Displays a fixed-title screen from activity_service_address with a transient status bar; it
 * reads no intent data and wires no views or listeners.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

/**
 *  @description : 服务地址
 */
class ServiceAdressActivity : BaseActivity() {
    override val title: String
        get() ="服务地址"
    override val layoutResId: Int
        get() = R.layout.activity_service_address

    override fun getIntentMessageData() {
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override val isStatusBarTransient: Boolean
        get() = true
}
