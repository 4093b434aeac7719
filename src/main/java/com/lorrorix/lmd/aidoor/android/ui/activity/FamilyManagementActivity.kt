/*
 * Loads the user's families through userFamilyList and lists them in a RecyclerView, with one
 * add-family row always at the end. Results come back through onEvent. A list response fills
 * allList and refreshes the adapter, while a successful add, delete or edit response clears
 * allList and requests the list again. initView must run before the first response, because the
 * lazily built adapter attaches to mRecyclerView when it is first used.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.BottomLayoutBean
import com.lorrorix.lmd.aidoor.android.beans.response.AddFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EditFamilyResponse
import com.lorrorix.lmd.aidoor.android.beans.response.UserFamilyListBean
import com.lorrorix.lmd.aidoor.android.beans.response.UserFamilyListRespone
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyList
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

import net.idik.lib.slimadapter.SlimAdapter

import org.jetbrains.anko.startActivity

/**
 * 家庭管理界面
 */
class FamilyManagementActivity : BaseActivity() {
    var mRecyclerView: RecyclerView? = null
    var familyList: ArrayList<UserFamilyListBean.ListBean>? = null
    /**
     * Holds the adapter's rows: family entries followed by one BottomLayoutBean footer. It keeps
     * growing across list responses unless it is cleared first.
     */
    var allList: ArrayList<Any>? = arrayListOf()

    /**
     * Built on first access, which happens in onEvent. It binds ListBean rows to item_family and
     * BottomLayoutBean rows to item_family_add, picking the layout by each row's type.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            //注册家庭布局
            .register<UserFamilyListBean.ListBean>(
                R.layout.item_family
            ) { data, injector ->
                data.run {
                    injector.text(R.id.tv_family_name, familyName)
                    // Tapping the settings area opens FamilySettingActivity and passes this
                    // family's fields as extras under the keys shown.
                    injector.clicked(R.id.rl_go_settig, View.OnClickListener {
                        //跳转至家庭设置界面
                        startActivity<FamilySettingActivity>(
                            "familyName" to familyName,
                            "familyAddress" to familyAddress,
                            "familyId" to familyId,
                            "familyAimension" to familyAimension,
                            "familyLongitude" to familyLongitude
                        )
                    })
                }
            }
            //添加家庭
            .register<BottomLayoutBean>(R.layout.item_family_add) { data, injector ->
                injector.clicked(R.id.ll_add_family, View.OnClickListener {
                    startActivity<AddFamilyActivity>()
                })
            }
            .attachTo(mRecyclerView)
    }

    override val title = "家庭管理"

    override val layoutResId = R.layout.activity_family_management

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {

    }

    override fun initData() {
        showProgressBarDialog("数据加载中...")

        userFamilyList(this)

    }

    override fun initView() {
        mRecyclerView = findViewById<RecyclerView>(R.id.recyler_family)
        // Lays rows out vertically, in normal (not reversed) order.
        mRecyclerView?.layoutManager = LinearLayoutManager(mRecyclerView?.context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onEvent(msg: Any) {
        super.onEvent(msg)
        // Hidden for any event, including ones this screen does not handle.
        hideProgressBarDialog()
        if (msg is UserFamilyListRespone) {
            // Null when result or its list is null; in that case only the footer row is shown.
            familyList = msg.run {
                result?.list
            }
            if (familyList != null) {
                allList?.addAll(familyList!!)
            }
            // Added after the families so the add row is always last.
            allList?.add(BottomLayoutBean())
            adapter.updateData(allList)
                .notifyDataSetChanged()
        } else if (msg is AddFamilyResponse){
            if (msg.code == 200) {
                // Clearing here keeps the reload from appending onto the old rows. The same
                // applies to delete and edit.
                allList?.clear()
                userFamilyList(this)
            }
        } else if (msg is DeleteFamilyResponse){
            if (msg.code == 200) {
                allList?.clear()
                userFamilyList(this)

            }
        } else if (msg is EditFamilyResponse){
            if (msg.code == 200) {
                allList?.clear()
                userFamilyList(this)

            }
        }
    }


}
