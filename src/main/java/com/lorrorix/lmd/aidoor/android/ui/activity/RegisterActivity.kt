/*
 * Runs one phone-number and SMS-code screen in three modes chosen by the intent's "type" extra,
 * which defaults to 1. Types 1 and 3 pass the number and code on to SettingPasswordActivity, and
 * type 2 shows the agreement row and logs in directly. initView reads type, so it sees the intent
 * value only if getIntentMessageData has already run. Requesting a code starts a 60-second
 * countdown, and onEvent handles the send result (SendCodeBean) and closes the screen on
 * RegisterCloseEvent.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.RegisterCloseEvent
import com.lorrorix.lmd.aidoor.android.beans.response.SendCodeBean
import com.lorrorix.lmd.aidoor.android.http.demoApi.sendSmsCode
import com.lorrorix.lmd.aidoor.android.http.demoApi.userLoginByMobile
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.Base64
import com.lorrorix.lmd.aidoor.android.util.RegexUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_register.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RegisterActivity : BaseActivity() {

    /**
     * Screen mode. With any value other than 1, 2 or 3, the layout texts stay unchanged and
     * nextStep stops after validation.
     */
    var type = 1


    override val title: String = ""
    override val layoutResId: Int = R.layout.activity_register
    override val isStatusBarTransient: Boolean = true

    /**
     * Created in initView and cancelled in onDestroy, so no tick or finish callback runs after the
     * activity is gone.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getIntentMessageData() {
        type = intent.getIntExtra("type", 1)
    }

    override fun initView() {
        // Counts 60000 ms in 1000 ms steps, and each tick shows the whole seconds left; for
        // example, 59400 ms shows 59. onFinish restores the label and clickability that getCode
        // removed.
        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_get_code.text = "${millisUntilFinished / 1000}秒后重发"
            }

            override fun onFinish() {
                tv_get_code.text = "重新发送"
                tv_get_code.isClickable = true
            }
        }
        tv_next_step.clickThrottleFirst {
            nextStep()
        }

        tvFuwu.clickThrottleFirst {
            startActivity<AboutUsAllDetailsActivity>("type" to 3)
        }
        tv_privacy.clickThrottleFirst {
            startActivity<AboutUsAllDetailsActivity>("type" to 4)
        }
        // Only types 2 and 3 relabel the screen. Type 1 keeps the layout's own texts.
        when (type) {
            2 -> {
                ll_agreement.visibility = View.VISIBLE
                tv_title.text = "欢迎登录"
                tv_next_step.text = "登录"
            }
            3 -> {
                tv_title.text = "忘记密码"
            }
        }
        tv_get_code.clickThrottleFirst {
            getCode()
        }
    }

    private fun nextStep() {
        // The agreement check applies only in login mode, the one mode where initView shows its
        // row.
        if (type == 2) {
            if (!cb_agree.isChecked) {
                toast("请阅读勾选用户协议和隐私协议")
                return
            }
        }
        val phoneNum = et_phone.text.toString().trim()
        // Checks run in order (agreement, phone, code), and the first failure shows a toast and
        // returns.
        if (!RegexUtils.isMobileSimple(phoneNum)) {
            toast("请输入正确的手机号")
            return
        }
        val verificationCode = et_verification_code.text.toString().trim()
        if (TextUtils.isEmpty(verificationCode)) {
            toast("请输入验证码")
            return
        }
        when (type) {
            1 -> {
                startActivity<SettingPasswordActivity>("phoneNum" to phoneNum, "verificationCode" to verificationCode)
            }

            2 -> {
                // The phone number is sent Base64-encoded
                val sPhoneNum = Base64.encode(phoneNum.toByteArray())
                userLoginByMobile(sPhoneNum, verificationCode, this)
            }

            3 -> {
                // Unlike type 1, this also passes type 3 to the next screen.
                startActivity<SettingPasswordActivity>(
                    "phoneNum" to phoneNum,
                    "verificationCode" to verificationCode,
                    "type" to type
                )

            }

        }


    }


    private fun getCode() {
        val phoneNum = et_phone.text.toString().trim()
        // The button is disabled and the countdown started as soon as the request is issued,
        // without waiting for the SendCodeBean reply.
        if (RegexUtils.isMobileSimple(phoneNum)) {
            val sPhoneNum = Base64.encode(phoneNum.toByteArray())
            sendSmsCode(sPhoneNum, type, this)
            tv_get_code.isClickable = false
            countDownTimer?.start()
        } else {
            toast("请输入正确的手机号")
        }
    }


    /**
     * POSTING runs the handler on the posting thread. super.onEvent sees every event first.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    override fun onEvent(event: Any) {
        super.onEvent(event)
        when (event) {
            is SendCodeBean -> {
                // A code of 200 counts as sent; any other code shows the returned message.
                if (event.code == 200) {
                    toast("发送验证码成功")
                } else {
                    toast(event.message.toString())
                }
            }

            is RegisterCloseEvent -> {
                finish()
            }
        }
    }


    override fun initData() {

    }

    override fun onDestroy() {
        // Cancels the timer before super.onDestroy.
        countDownTimer?.cancel()
        super.onDestroy()
    }


}
