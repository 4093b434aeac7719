/*
 * Shows a static account security page titled 账号安全; every setup hook is empty, so the screen is
 * only its layout.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

/**
 * 帐号安全页面
 */
class AccountSecurityActivity:BaseActivity() {
    override val title: String
        get() = "账号安全"
    override val layoutResId: Int = R.layout.activity_account_security
    override val isStatusBarTransient: Boolean = true

    override fun getIntentMessageData() {
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
