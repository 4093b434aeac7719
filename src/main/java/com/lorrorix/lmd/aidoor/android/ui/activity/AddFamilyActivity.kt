/*
 * Lets the user create a family or, when launched with type 1, edit an existing one. The name
 * comes from the text field. The address and coordinates are kept in fields that start from the
 * launching intent and are replaced by the result of UserAdressSelectActivity. Saving checks the
 * name and familyAimension, shows a progress dialog and sends an add or edit request. The reply
 * arrives in onEvent, which hides the dialog and closes the page on code 200.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.AddFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EditFamilyResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyAdd
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyedit
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

/**
 * 添加家庭
 */
class AddFamilyActivity:BaseActivity() {



    override val title: String = ""
    override val layoutResId: Int = R.layout.activity_add_family
    override val isStatusBarTransient: Boolean = true

    /**
     * 0 means add and 1 means edit; any other value behaves as add, because only type == 1 is
     * checked.
     */
    var type = 0

    /**
     * Filled from the intent when editing and overwritten by the picker result; familyId is sent
     * only with the edit request.
     */
    var familyAddress: String? = null
    var familyAimension: String? = null
    var familyLongitude: String? = null
    var familyId: String? = null

    override fun getIntentMessageData() {
        type = intent.getIntExtra("type",0)
        familyAddress = intent.getStringExtra("familyAddress")
        familyAimension = intent.getStringExtra("familyAimension")
        familyLongitude = intent.getStringExtra("familyLongitude")
        familyId = intent.getStringExtra("familyId")
    }

    override fun initView() {
        if(type == 1){
            findViewById<TextView>(R.id.tv_title).text = "编辑家庭"

            findViewById<TextView>(R.id.tv_address).text = familyAddress

        }
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst { finish() }
        findViewById<TextView>(R.id.tv_save).clickThrottleFirst {
            val editFamilyName = findViewById<EditText>(R.id.et_family_name).text.toString().trim()

            // The name is trimmed first, so a name made only of spaces counts as empty.
            if(TextUtils.isEmpty(editFamilyName)){
                Toast.makeText(this,"请输入家庭名称",Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            // Only familyAimension is checked here; familyAddress and familyLongitude are passed
            // on without a check.
            if(TextUtils.isEmpty(familyAimension)){
                Toast.makeText(this,"请设定地理位置",Toast.LENGTH_SHORT).show()
                return@clickThrottleFirst
            }

            // The dialog stays up until onEvent hides it, which happens for any event that reaches
            // this page.
            showProgressBarDialog("数据提交中...")

            if(type == 1){
                //编辑
                userFamilyedit(familyId,
                    familyAddress,
                    editFamilyName,
                    familyAimension,
                    familyLongitude,
                    this)
            }else{
                userFamilyAdd(familyAddress,
                editFamilyName,
                familyAimension,
                familyLongitude,
                this)
            }

        }
        findViewById<TextView>(R.id.tv_address).clickThrottleFirst {
            startActivityForResult(Intent(this,UserAdressSelectActivity::class.java),
                POSITIONRESULT)
        }
    }

    @SuppressLint("LogNotTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to this request code counts, so a cancelled pick keeps the
        // earlier location values.
        if (requestCode == POSITIONRESULT && resultCode == Activity.RESULT_OK) {
            familyAddress = data?.getStringExtra("familyAddress")
            familyAimension = data?.getStringExtra("familyAimension")
            familyLongitude = data?.getStringExtra("familyLongitude")

            //设置显示
            findViewById<TextView>(R.id.tv_address).text = familyAddress

            Log.d("====","onActivityResult: $familyAddress =familyAimension= $familyAimension  =familyLongitude=$familyLongitude")
        }
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        hideProgressBarDialog()
        // Add shows a fixed success message on code 200 and the server message otherwise. Edit
        // always shows the server message and closes only on code 200.
        when(event){
            //添加家庭返回
            is AddFamilyResponse ->{
                if(event.code == 200){
                    Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show()
                    finish()
                }else{
                    Toast.makeText(this,(event.message).toString(),Toast.LENGTH_SHORT).show()
                }
            }
            //编辑家庭返回
            is EditFamilyResponse ->{
                Toast.makeText(this,(event.message).toString(),Toast.LENGTH_SHORT).show()
                if(event.code == 200){
                    finish()
                }
            }
        }
    }

    override fun initData() {
    }

    companion object{
        /**
         * Request code for the location picker, matched in onActivityResult; other code can read
         * it, but only this class can set it.
         */
        var POSITIONRESULT = 1001
            private set
    }
}
