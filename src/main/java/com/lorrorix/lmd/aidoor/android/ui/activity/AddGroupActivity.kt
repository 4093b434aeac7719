/*
 * Runs one form in two modes, chosen by the "type" intent extra: creating a group in a family or
 * renaming an existing group. initView reads type and groupName to retitle the screen and prefill
 * the field, so it relies on getIntentMessageData having run first. Save calls userGroupEdit or
 * userGroupAdd, and onEvent handles the matching response. On code 200 it posts RefrshGroupEvent
 * on the default EventBus, returns the name and id to the caller with RESULT_OK, and finishes.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.RefrshGroupEvent
import com.lorrorix.lmd.aidoor.android.beans.response.AddGroupResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EditGroupResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.userGroupAdd
import com.lorrorix.lmd.aidoor.android.http.demoApi.userGroupEdit
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import org.greenrobot.eventbus.EventBus

class AddGroupActivity : BaseActivity() {

    override val title = ""
    override val layoutResId = R.layout.activity_add_group
    override val isStatusBarTransient = true

    /**
     * Used only when adding; renaming identifies the group by groupId instead.
     */
    var lastFamilyId: String? = null
    // 1: add a new group, 2: rename an existing group
    var type: Int = 1
    var groupName: String? = null
    var groupId: String? = null

    override fun getIntentMessageData() {
        lastFamilyId = intent.getStringExtra("lastFamilyId")
        groupName = intent.getStringExtra("groupName")
        groupId = intent.getStringExtra("groupId")
        // Any value other than 2 takes the add path, and that includes a missing extra, which
        // defaults to 1.
        type = intent.getIntExtra("type", 1)
    }

    override fun initView() {
        if (type == 2) {
            findViewById<TextView>(R.id.tv_title).text = "修改分组名称"
            findViewById<EditText>(R.id.et_group_name).setText(groupName)
        }
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst {
            finish()
        }
        findViewById<TextView>(R.id.tv_save).clickThrottleFirst {
            // This local shadows the groupName field, so the field keeps the name passed in
            // through the intent.
            val groupName = findViewById<EditText>(R.id.et_group_name).text.toString().trim()
            // A blank name sends no request and only shows a toast.
            if (!TextUtils.isEmpty(groupName)) {
                if (type == 2) {
                    userGroupEdit(groupId, groupName, this@AddGroupActivity)
                } else {
                    userGroupAdd(lastFamilyId, groupName, this@AddGroupActivity)
                }
            } else {
                Toast.makeText(this@AddGroupActivity, "请输入分组名称", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun initData() {

    }

    override fun onEvent(msg: Any) {
        super.onEvent(msg)
        when (msg) {
            is AddGroupResponse -> {
                if (msg.code == 200) {
                    // Posted before finishing, for any subscriber of RefrshGroupEvent on the
                    // default bus.
                    EventBus.getDefault().post(RefrshGroupEvent())
                    // The name is read again from the field rather than kept from the request, so
                    // it matches the sent value only if the field was not edited in between.
                    val groupName = findViewById<EditText>(R.id.et_group_name).text.toString().trim()
                    // The launching intent itself is reused as the result. Its original extras,
                    // such as type and lastFamilyId, therefore go back to the caller, while
                    // groupName and groupId are overwritten.
                    val result = intent
                    result.putExtra("groupName", groupName)
                    // The new id comes from the response and is null when the response carries no
                    // result.
                    result.putExtra("groupId", msg.result?.groupId)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                } else {
                    Toast.makeText(this, msg.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
            is EditGroupResponse -> {
                if (msg.code == 200) {
                    EventBus.getDefault().post(RefrshGroupEvent())
                    val groupName = findViewById<EditText>(R.id.et_group_name).text.toString().trim()
                    val result = intent
                    result.putExtra("groupName", groupName)
                    // Renaming keeps the same id, so the one received in the intent is returned.
                    result.putExtra("groupId", groupId)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                } else {
                    // On failure the screen stays open with the entered name, so save can be
                    // tapped again.
                    Toast.makeText(this, msg.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
