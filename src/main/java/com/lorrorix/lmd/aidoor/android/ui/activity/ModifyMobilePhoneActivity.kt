/*
 * Lets the user change the account's phone number. The typed number is checked and Base64-encoded,
 * then either sent to request an SMS code or sent with the typed code to submit the change. After
 * a code request, the send-code button is disabled and greyed out while a 60-second countdown
 * runs. The timer is built in initView and kept in a field; its onFinish re-enables the button,
 * and onDestroy cancels it. Replies come back through onEvent, which hides the progress dialog,
 * shows the server message as a toast, and closes the screen on code 200.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.ModifyUserInfoResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyMobile
import com.lorrorix.lmd.aidoor.android.http.demoApi.sendSmsCode
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.Base64
import com.lorrorix.lmd.aidoor.android.util.RegexUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_modify_phone.*

/**
 * 修改手机号
 */
class ModifyMobilePhoneActivity : BaseActivity() {

    override val title = ""

    override val layoutResId = R.layout.activity_modify_phone

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {

    }

    override fun initView() {

        // Ticks once a second for 60 s, and the label shows whole seconds left: 59999 ms / 1000
        // gives 59.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_get_code.text = "${millisUntilFinished / 1000}秒后重发"
            }

            override fun onFinish() {
                // Restores the clickable state and the original drawable that the send-code
                // handler removed.
                tv_get_code.text = "重新发送"
                tv_get_code.isClickable = true
                tv_get_code.background = ContextCompat.getDrawable(
                    this@ModifyMobilePhoneActivity,
                    R.drawable.shape_000000_15
                )
            }

        }

        iv_back.clickThrottleFirst {
            finish()
        }

        tv_get_code.clickThrottleFirst {

            val phone = et_phone.text.toString().trim()
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            // The send-code handler and the submit handler run the same empty and format checks,
            // so a malformed number never reaches either request.
            if (!RegexUtils.isMobileSimple(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            // The phone number is Base64-encoded in both requests; the SMS code in the submit
            // request is sent as typed.
            val mPhone = Base64.encode(phone.toByteArray())
            sendSmsCode(mPhone, 4, this)

            // The button is disabled right after the request is sent, whatever its result, so
            // repeat taps are blocked until the countdown's onFinish.
            tv_get_code.isClickable = false
            tv_get_code.background =
                ContextCompat.getDrawable(this, R.drawable.shape_cccccc_15)
            countDownTimer?.start()

        }

        tv_submit_phone.clickThrottleFirst {
            val phone = et_phone.text.toString().trim()
            val code = et_code.text.toString().trim()

            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            if (!RegexUtils.isMobileSimple(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            // No dialog is shown for the SMS request, but onEvent hides the dialog for every event
            // anyway.
            showProgressBarDialog("数据提交中...")
            val mPhone = Base64.encode(phone.toByteArray())
            modifyMobile(mPhone, code, this)

        }

    }

    override fun initData() {

    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        hideProgressBarDialog()

        when (event) {
            is ModifyUserInfoResponse -> {
                Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT).show()
                // Only code 200 closes the screen; any other code leaves the inputs in place so
                // the user can retry after reading the toast.
                if (event.code == 200) {
                    finish()
                }
            }
            else -> {
            }
        }
    }

    // Nullable because it is only created in initView; cancelling it in onDestroy stops onTick and
    // onFinish from touching views after the activity is gone.
    private var countDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

}
