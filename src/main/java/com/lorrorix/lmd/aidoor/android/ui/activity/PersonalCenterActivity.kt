/*
 * Shows the user's profile and lets them edit it, sign out, or request and cancel account
 * deregistration. getIntentMessageData may supply a UserInfoBean; initData then asks for the
 * deregistration status and, only when no bean was passed, fetches user info. Each demoApi call is
 * answered by a response object handled in onEvent, which updates the labels and the shared sex
 * and isLogot fields. The click handlers in initView read those fields, so they act on whatever
 * the last response set.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.AccountSelectPageActivity
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.CancelLogoutResponse
import com.lorrorix.lmd.aidoor.android.beans.response.LogotStatusBean
import com.lorrorix.lmd.aidoor.android.beans.response.LogoutResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ModifyUserInfoResponse
import com.lorrorix.lmd.aidoor.android.beans.response.UserInfoBean
import com.lorrorix.lmd.aidoor.android.beans.response.UserInfoResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.closeStatus
import com.lorrorix.lmd.aidoor.android.http.demoApi.logout
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyInfoSex
import com.lorrorix.lmd.aidoor.android.http.demoApi.unLogout
import com.lorrorix.lmd.aidoor.android.http.demoApi.userInfo
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.lorrorix.lmd.aidoor.android.util.SPUtils

import kotlinx.android.synthetic.main.activity_personal_center.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * 个人中心
 */
class PersonalCenterActivity : BaseActivity() {

    override val title = "个人信息"

    override val layoutResId = R.layout.activity_personal_center

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {
        // The nullable cast yields null when the extra is absent, and initData then fetches the
        // profile from the server instead.
        userBean = intent.getSerializableExtra("userBean") as UserInfoBean?
    }

    override fun initView() {
        tv_exit.clickThrottleFirst {
            // Wipes stored preferences before returning to account selection, which starts a fresh
            // task so the signed-out MainActivity below goes too.
            SPUtils.clear<String>(this)
            startActivity(intentFor<AccountSelectPageActivity>().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        rl_modify_nick.clickThrottleFirst {
            startActivity<ModifyNicknameActivity>()
        }
        rl_modify_phone.clickThrottleFirst {
            startActivity<ModifyMobilePhoneActivity>()
        }
        rl_select_sex.clickThrottleFirst {
            showSexChooseDialog()
        }
        rl_modify_password.clickThrottleFirst {
            startActivity<ModifyPasswordActivity>()
        }
        tv_logout.clickThrottleFirst {
            // isLogot true means a deregistration is pending (status 1), so the button cancels it;
            // otherwise it requests one.
            if (isLogot) {
                unLogout(this)
            } else {
                logout(this)
            }
        }
    }
    /**
     * Holds the sex code 0, 1 or 2, which is also the dialog's preselected index into sexArry.
     */
    var sex: Int = 0
    private val sexArry = arrayOf("保密","男","女")
    /**
     * 选择性别
     */
    fun showSexChooseDialog() {
        val builder = AlertDialog.Builder(this)
        // which is the tapped index, sent as the sex code, so sexArry's order must match the 0/1/2
        // labels used in initData and onEvent; sex itself is only updated by the follow-up
        // userInfo response.
        builder.setSingleChoiceItems(sexArry,sex,
                DialogInterface.OnClickListener { dialog, which ->
                    modifyInfoSex(which,this)
                    dialog.dismiss()
                })
        builder.show()
    }
    /**
     * Starts true, so a tap that arrives before the status response calls unLogout.
     */
    var isLogot: Boolean = true

    override fun initData() {
        // Requested on every start, whether or not a bean was passed, so the button text always
        // comes from the server.
        closeStatus(this)
        when (userBean) {
            null -> userInfo(this)
            else -> {
                // A missing sex keeps the default 0; a code outside 0 to 2 is stored but leaves
                // tv_sex unchanged.
                if (userBean?.sex != null) sex = userBean?.sex!!
                tv_nickname.text = userBean?.userName
                when (userBean?.sex) {
                    0 -> tv_sex.text = "保密"
                    1 -> tv_sex.text = "男"
                    2 -> tv_sex.text = "女"
                }
            }
        }
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        when (event) {
            is UserInfoResponse -> {
                // Non-200 replies are ignored, leaving the previous labels in place.
                if (event.code == 200) {
                    tv_nickname.text = event.result?.userName
                    if (event.result?.sex != null) sex = event.result?.sex!!
                    when (event.result?.sex) {
                        0 -> tv_sex.text = "保密"
                        1 -> tv_sex.text = "男"
                        2 -> tv_sex.text = "女"
                    }
                }
            }
            is ModifyUserInfoResponse -> {
                if (event.code == 200) {
                   // Re-fetches the profile so both tv_sex and sex reflect what the server saved,
                   // e.g. picking 男 (index 1) shows 男 once this returns.
                   userInfo(this)
                }
            }
            is LogoutResponse -> {
                // Re-queries the status so isLogot and the button text flip to match the new
                // state.
                closeStatus(this)
                val toast =Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            is CancelLogoutResponse -> {
                closeStatus(this)
                val toast =Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
            is LogotStatusBean -> {
                if (event.code == 200) {
                    // A null result or a status other than 0 or 1 leaves isLogot and the button
                    // text unchanged.
                    when (event.result?.staus) {
                        0 -> {
                            isLogot=false
                            tv_logout.text = "注销"
                        }
                        1 -> {
                            isLogot=true
                            tv_logout.text = "撤销注销"
                        }
                    }
                }else{
                    val toast =Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
        }
    }

    /**
     * Only read when the screen starts; later responses update the views and sex but not this
     * bean.
     */
    var userBean: UserInfoBean? = null

}
