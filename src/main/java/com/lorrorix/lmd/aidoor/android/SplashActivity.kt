/*
 * Shows a splash screen that waits 2000 ms and then opens account selection when no stored token
 * exists, or the main screen otherwise. initView reads the token and posts a delayed message, the
 * inner handler picks the screen and finishes the activity, and onDestroy clears pending messages.
 */
package com.lorrorix.lmd.aidoor.android

import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.lorrorix.lmd.aidoor.android.beans.event.LoginCloseEvent
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.SPUtils

import org.jetbrains.anko.startActivity

/*
* 用户进入app的闪屏页
* */
class SplashActivity : BaseActivity() {

    var token: String? = null
    private val handler = MyHandler()


    override val title by lazy { "" }

    override val layoutResId = R.layout.activity_splash

    override val isStatusBarTransient = true

    override fun initView() {

        // The stored value must be a String; when no token is saved, the default "" is returned.
        token = SPUtils.get(this, "token", "") as String
        //等待2000ms进入下一个页面
        handler.sendEmptyMessageDelayed(GO_HOME, WAITTIME.toLong())
    }


    override fun initData() {
    }

    override fun onDestroy() {
        // A splash left before its 2000 ms opens no next screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    override fun getIntentMessageData() {

    }
    override fun onEvent(event: Any) {
        super.onEvent(event)
        // Finishing here also runs onDestroy, which removes the pending message, so neither screen
        // opens.
        if (event is LoginCloseEvent){
            finish()
        }
    }

    companion object {

        private const val GO_HOME = 1000
        private const val WAITTIME = 2000
    }

    private inner class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // For example, a token of "" opens AccountSelectPageActivity, while any non-empty
            // token opens MainActivity.
            if (TextUtils.isEmpty(token)) {
                startActivity<AccountSelectPageActivity>()
            } else {
                startActivity<MainActivity>()
            }
            finish()
        }
    }

}
