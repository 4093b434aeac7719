/*
 * Shows one family's name and address and lists its members, and lets the user delete or edit the
 * family or add a member. Intent extras are read into the family fields first, initView binds the
 * views and stores the RecyclerView, and initData asks for the member list. Each request gets this
 * activity as a second argument, and its result comes back through onEvent. There, every result
 * hides the progress dialog. A member list response fills allList, member changes clear the list
 * and ask for it again, and a successful family delete or edit closes the screen.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.BottomLayoutBean
import com.lorrorix.lmd.aidoor.android.beans.response.AddFamilyMemberResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteFamilyMemberResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EditFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyBean
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.familyMemberList
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyDel
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_family_setting.*

import net.idik.lib.slimadapter.SlimAdapter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FamilySettingActivity : BaseActivity() {
    override val title: String = "家庭设置"

    override val layoutResId: Int = R.layout.activity_family_setting

    override val isStatusBarTransient: Boolean = true

    var familyName: String? = null
    var familyAddress: String? = null
    var familyId: String? = null
    var familyAimension: String? = null
    var familyLongitude: String? = null
    var mRecyclerView: RecyclerView? = null
    /**
     * Built on first use and attached to whatever mRecyclerView holds at that moment, so it must
     * not be read before initView has assigned the RecyclerView; the first read happens when a
     * member list response reaches onEvent.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register<FamilyBean>(R.layout.item_family_person) { data, injector ->

                injector.text(R.id.tv_user_name, data.userName)
                    .text(R.id.tv_phone, data.mobile)

                // Only status 1 gets the administrator label; any other status clears the text, so
                // a recycled row does not keep a label from an earlier member.
                if (data.status == 1) {
                    injector.text(R.id.tv_rose, "管理员")
                } else {
                    injector.text(R.id.tv_rose, "")
                }

                // Passes the tapped member's name, mobile, admin, familyId and userId to the
                // detail screen as extras.
                injector.clicked(R.id.ll_go_details) {
                    startActivity<FamilyMemberDetailsActivity>(
                        "familyName" to (data.userName),
                        "mobile" to (data.mobile),
                        "admin" to data.admin,
                        "familyId" to data.familyId,
                        "userId" to data.userId
                    )
                }

            }
            .register<BottomLayoutBean>(R.layout.item_family_person_add) { data, injector ->
                injector.clicked(R.id.ll_add_family) {
                    // 添加家庭人员
                    startActivity<AddFamilyPersonActivity>(
                        "familyId" to familyId
                    )
                }
            }
            .attachTo(mRecyclerView)

    }
    /**
     * Holds member rows followed by one BottomLayoutBean add row; it is shared across responses
     * and only emptied before a member list is asked for again.
     */
    var allList :ArrayList<Any>? = ArrayList()

    /**
     * Each field stays null if its extra is absent, and a null familyId is still passed to the
     * later requests.
     */
    override fun getIntentMessageData() {
        familyName = intent.getStringExtra("familyName")
        familyAddress = intent.getStringExtra("familyAddress")
        familyId = intent.getStringExtra("familyId")
        familyAimension = intent.getStringExtra("familyAimension")
        familyLongitude = intent.getStringExtra("familyLongitude")

    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_family_name).text = familyName
        findViewById<TextView>(R.id.tv_family_address).text = familyAddress
        mRecyclerView = findViewById<RecyclerView>(R.id.lv_list)
        mRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
        }

        // ✨️删除家庭
        tv_delete_family.clickThrottleFirst {
            // The dialog stays up until onEvent hides it on the next event that arrives.
            showProgressBarDialog("数据提交中...")
            userFamilyDel(familyId,this)

        }

        // ✨️    编辑家庭
        rl_edit_family.clickThrottleFirst () {
            // Type 1 together with the current address, coordinates and id is sent to
            // AddFamilyActivity; success comes back as an EditFamilyResponse.
            startActivity<AddFamilyActivity>(
                "type" to 1,
                "familyAddress" to familyAddress,
                "familyAimension" to familyAimension,
                "familyLongitude" to familyLongitude,
                "familyId" to familyId

            )
        }



    }

    override fun initData() {
        familyMemberList(familyId,this)
    }




    override fun onEvent(event: Any) {
        super.onEvent(event)
        hideProgressBarDialog()
        if (event is FamilyResponse) {
            // 查询家庭成员列表-- 家中人数

            event.result?.let {
                it.list?.let { members ->
                    if (!members.isNullOrEmpty()) {
                        // Members are added before the add row, so with 3 members allList holds 4
                        // items and the add row is always last.
                        allList?.addAll(members)
                    }
                }
            }
            allList?.add(BottomLayoutBean())
            //添加底部布局--添加家庭人员
            adapter.updateData(allList)
                .notifyDataSetChanged()
        } else if (event is AddFamilyMemberResponse) {
            //添加家庭成员--用户

            if (event.code == 200){
                //重新请求查询家庭成员接口
                allList?.clear()
                // Clearing first stops the reloaded members from being appended after the old rows
                // and the old add row.
                familyMemberList(familyId, this)
            }


        } else if (event is DeleteFamilyResponse) {

            // On code 200 the family is gone, so the screen shows a toast and closes; any other
            // code shows the response message instead.
            if (event.code == 200){
                // 解绑-- 关闭当前Activity
                toast("删除家庭成功")
                finish()

            }else{
                toast(event.message.toString())

            }


        } else if (event is DeleteFamilyMemberResponse) {
            //删除家庭成员
            if (event.code == 200){
                // 解绑-- 重新请求查询家庭成员接口
                allList?.clear()
                familyMemberList(familyId, this)
            }
        } else if (event is EditFamilyResponse) {

            // A successful edit only closes this screen; the name and address shown here are not
            // refreshed.
            if (event.code == 200){
                // 编辑家庭信息成功
                finish()

            }

        }
    }

}
