/*
 * Landing screen that offers two choices: creating a new account or signing in. Each choice opens
 * the matching activity, and this screen closes itself when a LoginCloseEvent reaches its onEvent
 * handler.
 */
package com.lorrorix.lmd.aidoor.android

import android.view.View
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.beans.event.LoginCloseEvent
import com.lorrorix.lmd.aidoor.android.ui.activity.LoginActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.RegisterActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_account_select.*
import org.jetbrains.anko.intentFor

class AccountSelectPageActivity : BaseActivity() {
    override val title by lazy { "" }
    override val layoutResId = R.layout.activity_account_select

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {}

    override fun initData() {

    }

    override fun initView() {
        tv_create_new_account.clickThrottleFirst {
            // Registration is opened with the extra "type" set to 1.
            startActivity(intentFor<RegisterActivity>("type" to 1))
        }
        tv_have_account_login.clickThrottleFirst {
            startActivity(intentFor<LoginActivity>())
        }
    }

    override fun onEvent(event: Any) {
        // The base handling runs first, before this screen reacts to the event.
        super.onEvent(event)
        when (event) {
            is LoginCloseEvent -> {
                // Removes this chooser from the back stack.
                finish()
            }
        }
    }
}
