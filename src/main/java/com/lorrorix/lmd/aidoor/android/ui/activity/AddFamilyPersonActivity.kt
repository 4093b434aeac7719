/*
 * Collects a name and a mobile number for a new family member, checks both when save is tapped,
 * and submits them with the family id from the launching intent. getIntentMessageData reads that
 * id, and initView wires the back and save buttons. The reply comes back through onEvent, which
 * closes the progress dialog opened before the request. It then finishes the screen on code 200 or
 * shows the returned message.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.AddFamilyMemberResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.familyMemberAdd
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.RegexUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

class AddFamilyPersonActivity : BaseActivity() {

    override val title = ""
    override val layoutResId = R.layout.activity_add_family_person
    override val isStatusBarTransient = true

    /**
     * Null when the intent has no "familyId" extra, and passed on unchanged to familyMemberAdd.
     */
    var familyId: String? = null

    companion object {}


    override fun getIntentMessageData() {
        familyId = intent.getStringExtra("familyId")
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst {
            finish()
        }
        findViewById<TextView>(R.id.tv_save).clickThrottleFirst {
            // Both fields are trimmed first, so input made only of spaces counts as empty and
            // fails the checks below.
            val familyName = findViewById<EditText>(R.id.et_family_name).text.toString().trim()
            val mobile = findViewById<EditText>(R.id.et_mobile).text.toString().trim()
            if (TextUtils.isEmpty(familyName)){
                Toast.makeText(this@AddFamilyPersonActivity, "请输入家庭成员名称", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            if (TextUtils.isEmpty(mobile)){
                Toast.makeText(this@AddFamilyPersonActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }else if(!RegexUtils.isMobileSimple(mobile)){
                Toast.makeText(this@AddFamilyPersonActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }
            // The switch marks the new member as administrator (1) or not (0)
            val isRose = findViewById<Switch>(R.id.switch_rose).isChecked
            val isAdministrator = if (isRose) 1 else 0
            // The dialog opened here is closed in onEvent.
            showProgressBarDialog("数据提交中...")
            familyMemberAdd(familyId, mobile, familyName, isAdministrator, this@AddFamilyPersonActivity)
        }
    }

    override fun initData() {

    }

    override fun onEvent(msg: Any) {
        super.onEvent(msg)
        // Hidden for every incoming event, before the message type is checked, so an unrelated
        // event also closes the dialog.
        hideProgressBarDialog()
        when (msg) {
            is AddFamilyMemberResponse -> {
                // Only code 200 closes the screen. Any other code keeps the form filled so the
                // user can correct it and save again.
                if (msg.code == 200){
                    Toast.makeText(this, "添加家庭成员完成", Toast.LENGTH_SHORT).show()
                    finish()
                }else{
                    Toast.makeText(this, msg.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
