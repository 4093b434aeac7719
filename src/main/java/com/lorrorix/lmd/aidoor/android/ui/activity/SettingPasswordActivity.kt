/*
 * Collects a new password twice, for either registration or a password change, then hands it to a
 * network call together with the phone number and verification code taken from the launching
 * intent. The type extra picks the flow: 1, the default, registers through userRegister, and 3
 * changes the password through modifyPassWord. Replies come back through onEvent as
 * RegisterResultBean or UpdatePasswordResultBean. Code 200 counts as success, which posts
 * RegisterCloseEvent on EventBus and closes this screen, while any other code shows the server's
 * message.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.RegisterCloseEvent
import com.lorrorix.lmd.aidoor.android.beans.response.RegisterResultBean
import com.lorrorix.lmd.aidoor.android.beans.response.UpdatePasswordResultBean
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyPassWord
import com.lorrorix.lmd.aidoor.android.http.demoApi.userRegister
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.MD5Utils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_setting_password.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor

/**
 * SettingPasswordActivity
 *
 * 设置密码界面
 */
class SettingPasswordActivity : BaseActivity() {
    override val title = ""

    override val layoutResId = R.layout.activity_setting_password

    override val isStatusBarTransient = true

    /**
     * Both must come from the intent, because the submit step asserts them with !!; a launch
     * without them throws once the passwords pass the checks.
     */
    var phoneNum: String? = null;
    var verificationCode: String? = null;
    /**
     * Only 1 and 3 lead to a request; any other value passes the checks and then sends nothing.
     */
    var type: Int = 1;

    override fun getIntentMessageData() {
        phoneNum = intent.getStringExtra("phoneNum")
        verificationCode = intent.getStringExtra("verificationCode")
        type = intent.getIntExtra("type", 1)

    }


    override fun initView() {
        // 3: 修改密码
        if (type == 3) {
            tv_register_submit.text = "确定修改"
        }

        tv_register_submit.clickThrottleFirst {
            val ed_Loginpwd: EditText = findViewById(R.id.ed_Loginpwd)
            // Trimming makes whitespace-only input count as empty and drops outer spaces, so " abc
            // " and "abc" are treated as the same password.
            val password: String = ed_Loginpwd.text.toString().trim()

            val ed_Loginpwd2: EditText = findViewById(R.id.ed_Loginpwd2)
            val password2: String = ed_Loginpwd2.text.toString().trim()

            if (TextUtils.isEmpty(password)) {
                val toast = Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT);
                toast.show()
                return@clickThrottleFirst
            }
            if (TextUtils.isEmpty(password2)) {
                val toast = Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT);
                toast.show()
                return@clickThrottleFirst

            }
            // Compared after trimming; only the first field is sent, and by this point it equals
            // the second.
            if (password != password2) {
                val toast = Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                toast.show()
                return@clickThrottleFirst

            }
            when (type) {
                // 注册
                1 -> {
                    // The password leaves this screen only as MD5Utils.digest output, not as the
                    // typed text.
                    userRegister(
                        phoneNum!!,
                        MD5Utils.digest(password),
                        verificationCode!!,
                        this
                    )
                }
                // 修改密码
                3 -> {
                    modifyPassWord(
                        phoneNum!!,
                        MD5Utils.digest(password),
                        verificationCode!!,
                        this
                    )
                }
            }


        }
    }

    override fun initData() {

    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is RegisterResultBean) {
            //注册成功
            if (event.code == 200) {
                val toast = Toast.makeText(this, "注册完成", Toast.LENGTH_SHORT);
                toast.show()

                EventBus.getDefault().post(RegisterCloseEvent())
                // Registration then opens the login screen, while a password change only finishes.
                this.startActivity(intentFor<LoginActivity>())
                finish()

            } else {
                // Failures keep the screen open, so the user can retry after seeing the server's
                // message.
                val toast = Toast.makeText(this, "${event.message}", Toast.LENGTH_SHORT);
                toast.show()
            }
        } else if (event is UpdatePasswordResultBean) {
            if (event.code == 200) {
                val toast = Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT);
                toast.show()
                EventBus.getDefault().post(RegisterCloseEvent())
                finish()

            } else {
                val toast = Toast.makeText(this, "${event.message}", Toast.LENGTH_SHORT);
                toast.show()
            }
        }
    }
}
