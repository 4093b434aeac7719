/*
 * Screen for resetting a password with a phone number and an SMS code. The get-code button checks
 * the phone, sends the Base64-encoded number with type 3, makes itself unclickable and starts a
 * 60-second countdown whose finish restores it. Submit checks phone, code and two matching
 * passwords in turn, stopping at the first failure with a toast. It then shows a progress dialog
 * and sends the encoded phone, the digested password and the code. onEvent hides the dialog and
 * closes the screen when an UpdatePasswordResultBean carries code 200.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.UpdatePasswordResultBean
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyPassWord
import com.lorrorix.lmd.aidoor.android.http.demoApi.sendSmsCode
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.Base64
import com.lorrorix.lmd.aidoor.android.util.MD5Utils
import com.lorrorix.lmd.aidoor.android.util.RegexUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_modify_pass.*

class ModifyPasswordActivity : BaseActivity() {

    override val layoutResId: Int
        get() = R.layout.activity_modify_pass
    override val title: String
        get() = ""
    override val isStatusBarTransient: Boolean
        get() = true

    // Created in initView and used by the get-code click and onDestroy; nullable so the safe calls
    // do nothing before initView runs.
    private var countDownTimer: CountDownTimer? = null


    override fun getIntentMessageData() {
    }

    override fun initView() {

        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 42500 ms left shows 42.
                val sec: Long = millisUntilFinished / 1000
                tv_get_code.text = "${sec}秒后重发"
            }

            // Restores the text, clickability and background that the get-code click changed.
            override fun onFinish() {
                tv_get_code.text = "重新发送"
                tv_get_code.isClickable = true
                tv_get_code.background = ContextCompat.getDrawable(this@ModifyPasswordActivity, R.drawable.shape_000000_15)

            }
        }

        iv_back.clickThrottleFirst {
            finish()
        }

        tv_get_code.clickThrottleFirst {
            val loginPhone = et_phone.text.toString().trim()
            if (TextUtils.isEmpty(loginPhone)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            // Only a number that passes the simple mobile check sends a request; the button then
            // stays unclickable until onFinish restores it.
            if (RegexUtils.isMobileSimple(loginPhone)) {
                val encode = Base64.encode(loginPhone.toByteArray())
                sendSmsCode(encode, 3, this)
                tv_get_code.isClickable = false
                tv_get_code.background = ContextCompat.getDrawable(this, R.drawable.shape_cccccc_15)
                countDownTimer?.start()
            } else {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            }
        }


        tv_submit_phone.clickThrottleFirst {
            val loginPhone = et_phone.text.toString().trim()
            val code = et_code.text.toString().trim()
            if (TextUtils.isEmpty(loginPhone)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            if (!RegexUtils.isMobileSimple(loginPhone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            val pass = ed_Loginpwd.text.toString().trim()
            val passTwo = ed_Loginpwd2.text.toString().trim()
            if (TextUtils.isEmpty(pass)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            if (TextUtils.isEmpty(passTwo)) {
                Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            // Both values are trimmed, so leading or trailing spaces do not count as a mismatch.
            if (pass != passTwo) {
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            // The dialog stays up until onEvent hides it.
            showProgressBarDialog("数据提交中...")
            val phoneEnCode = Base64.encode(loginPhone.toByteArray())
            // Only the digest of the password is sent, never the plain text.
            val passEnCode = MD5Utils.digest(pass)
            modifyPassWord(phoneEnCode,passEnCode,code, this)

        }

    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        // Hidden on every event, not only on the password result.
        hideProgressBarDialog()
        when (event) {
            is UpdatePasswordResultBean -> {
                Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT).show()
                // Any other code keeps the screen open, with the message shown, so the user can
                // try again.
                if (event.code == 200) {
                    finish()
                }
            }

        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Cancelled first so pending ticks stop touching the views once the screen is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

}
