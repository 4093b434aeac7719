/*
 * Shows one family member's name, account and admin flag, all taken from intent extras, and lets
 * the user remove that member. Tapping delete shows a progress dialog and calls familyMemberDel.
 * Its DeleteFamilyMemberResponse comes back through onEvent, which shows the server message and
 * closes the screen only on code 200.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.TextView
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteFamilyMemberResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.familyMemberDel
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

/**
 * 成员详情
 */
class FamilyMemberDetailsActivity : BaseActivity() {
    override val title = "成员详情"

    override val layoutResId = R.layout.activity_family_member_details

    override val isStatusBarTransient = true
    var familyId:String?=null
    var userId:String?=null
    var familyName:String?=null
    var mobile:String?=null
    var admin:Int?=0

    override fun getIntentMessageData() {
        familyId = intent.getStringExtra("familyId")
        userId = intent.getStringExtra("userId")
        familyName = intent.getStringExtra("familyName")
        mobile = intent.getStringExtra("mobile")
        // A missing extra reads as 0, so the member is then shown as not an admin.
        admin = intent.getIntExtra("admin",0) //是否为管理员


    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_member_name).setText(familyName)
        findViewById<TextView>(R.id.tv_account).setText(mobile)
        // Only the value 1 shows 是; 0 or any other number shows 否.
        if (admin != null && admin == 1) {
            findViewById<TextView>(R.id.switch_rose).setText("是")
        } else {
            findViewById<TextView>(R.id.switch_rose).setText("否")
        }

        //删除成员
        findViewById<TextView>(R.id.tv_delete_family_member).clickThrottleFirst {
            showProgressBarDialog("数据提交中...")
            familyMemberDel(familyId,userId,this)
        }

    }

    override fun initData() {
    }

    override fun onEvent(msg: Any) {
        super.onEvent(msg)
        // Dismissed for every event, before the type check.
        hideProgressBarDialog()
        if (msg is DeleteFamilyMemberResponse){
            Toast.makeText(this,""+msg.message ,Toast.LENGTH_SHORT).show()
            if (msg.code == 200) {
                // After a failed delete the screen stays open, so the user can try again.
                finish()
            }
        }

    }
}
