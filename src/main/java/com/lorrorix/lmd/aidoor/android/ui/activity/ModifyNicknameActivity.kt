/*
 * Lets the user change their nickname. The trimmed input is rejected if it is empty; otherwise a
 * progress dialog is shown and modifyInfoNick is called with the nickname and this activity. The
 * reply arrives through onEvent, which hides the dialog for any event. For a
 * ModifyUserInfoResponse it toasts the server message and finishes the screen only when the code
 * is 200.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.text.TextUtils
import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.ModifyUserInfoResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyInfoNick
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_modify_nickname.*

/**
 * 修改昵称
 */
class ModifyNicknameActivity : BaseActivity() {

    override val title = ""

    override val layoutResId = R.layout.activity_modify_nickname

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {

    }

    override fun initView() {
        iv_back.clickThrottleFirst {
            finish()
        }
        tv_save.clickThrottleFirst {
            // Trimming first means input made only of spaces counts as empty and gets the prompt
            // toast.
            val nickname = et_nickname.text.toString().trim()
            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            showProgressBarDialog("数据提交中...")
            modifyInfoNick(nickname, this)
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
                // Other codes keep the screen open with the typed nickname, so the user can edit
                // it and save again.
                if (event.code == 200) {
                    finish()
                }
            }
            else -> {
            }
        }
    }

}
