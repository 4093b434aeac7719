/*
 * Runs the sign-in screen. The login button checks the agreement box, the phone number and the
 * password in turn, then hands the encoded credentials to userLoginByAccount with this activity as
 * the receiver. The reply comes back as a LoginResultBean through onEvent, which BaseActivity
 * forwards. On success, onEvent stores the session fields with SPUtils, opens MainActivity, posts
 * close events for the login and register screens, and finishes.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.graphics.Paint
import android.text.TextUtils
import android.util.Log

import com.lorrorix.lmd.aidoor.android.MainActivity
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.LoginCloseEvent
import com.lorrorix.lmd.aidoor.android.beans.event.RegisterCloseEvent
import com.lorrorix.lmd.aidoor.android.beans.response.LoginResultBean
import com.lorrorix.lmd.aidoor.android.http.demoApi.userLoginByAccount
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.Base64
import com.lorrorix.lmd.aidoor.android.util.MD5Utils
import com.lorrorix.lmd.aidoor.android.util.RegexUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.lorrorix.lmd.aidoor.android.util.SPUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_login

    override fun getIntentMessageData() {}
    override fun initData() {}
    override val isStatusBarTransient = true
    override fun initView() {

        // The type extra selects how RegisterActivity behaves; the country-code label and the
        // forgot-password link open it with different values.
        tv_country_code_login.clickThrottleFirst {
            startActivity<RegisterActivity>("type" to 2)
        }
        tv_forget_password.clickThrottleFirst {
            startActivity<RegisterActivity>("type" to 3)
        }
        tv_login.clickThrottleFirst { login() }
        // Underlines the service-agreement and privacy links, each of which opens
        // AboutUsAllDetailsActivity with its own type value.
        tvFuwu.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_privacy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvFuwu.clickThrottleFirst {
            startActivity<AboutUsAllDetailsActivity>("type" to 3)
        }
        tv_privacy.clickThrottleFirst {
            startActivity<AboutUsAllDetailsActivity>("type" to 4)
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows a toast and returns
     * without a request. An unticked agreement box is reported before any input problem. The phone
     * number and password are trimmed, so a password of only spaces counts as empty.
     */
    private fun login() {
        if (!cb_agree.isChecked) {
            toast("请阅读勾选用户协议和隐私协议")
            return
        }
        val phoneNumber = et_phone.text.toString().trim()
        if (!RegexUtils.isMobileSimple(phoneNumber)) {
            toast("请输入正确的手机号")
            return
        }
        val password = et_password.text.toString().trim()
        if (TextUtils.isEmpty(password)) {
            toast("请输入密码")
            return
        }
        //手机号Base64编码，密码MD5摘要
        userLoginByAccount(Base64.encode(phoneNumber.toByteArray()), MD5Utils.digest(password), this)
    }

    /**
     * A result with code 200 counts as success; any other code shows the server's message.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        Log.i("==", "onEvent: " + event.javaClass.simpleName)
        if (event is LoginResultBean) {
            if (event.code == 200) {
                // The token is saved before lastFamilyId is checked, so a reply with no family
                // still leaves the token stored while nothing else is.
                SPUtils.put(this, "token", event.result?.token.toString())
                if (TextUtils.isEmpty(event.result?.userInfo?.lastFamilyId)){
                    toast("数据错误请联系管理员")
                    return
                }
                SPUtils.put(this, "lastFamilyId", event.result?.userInfo?.lastFamilyId.toString())
                SPUtils.put(this, "userId", event.result?.userInfo?.userId.toString())
                SPUtils.put(this, "lastFamilyName", event.result?.userInfo?.lastFamilyName.toString())
                // A user name is written only when it is non-empty, so an empty one leaves any
                // earlier stored name in place.
                if (!TextUtils.isEmpty(event.result?.userInfo?.userName)) {
                    SPUtils.put(this, "userName", event.result?.userInfo?.userName.toString())
                }
                SPUtils.put(this, "isOpenPush", event.result?.userInfo?.isOpenPush as Boolean)
                startActivity<MainActivity>()
                // These events let other open screens close themselves before this one finishes.
                EventBus.getDefault().post(LoginCloseEvent())
                EventBus.getDefault().post(RegisterCloseEvent())
                finish()
            } else{
                toast(event.message.toString())
            }

        }
        else if (event is LoginCloseEvent) {
            finish()
        }
    }
}
