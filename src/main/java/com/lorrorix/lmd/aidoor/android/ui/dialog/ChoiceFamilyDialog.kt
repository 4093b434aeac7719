/*
 * Lists the user's families in a RecyclerView inside a top dialog, followed by one management
 * entry. The family whose id matches the stored lastFamilyId gets a visible check mark. Choosing a
 * family posts a SwitchFamilyEvenet with its name and id on the default EventBus, then dismisses.
 * The trailing entry opens FamilyManagementActivity instead. Both row types share one item layout
 * and are told apart by bean class. The adapter is created lazily and attached to mRecyclerView on
 * first use, so bindView assigns the recycler view before touching it.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.BottomLayoutBean
import com.lorrorix.lmd.aidoor.android.beans.event.SwitchFamilyEvenet
import com.lorrorix.lmd.aidoor.android.beans.response.UserFamilyListBean
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyManagementActivity
import com.lorrorix.lmd.aidoor.android.util.SPUtils

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class ChoiceFamilyDialog constructor(context: Context,familylist:ArrayList<UserFamilyListBean.ListBean>?) : BaseTopDialog() {

    override val layoutRes: Int = R.layout.dialog_choice_family
    var mRecyclerView: RecyclerView? = null
    /**
     * Must be non-null when bindView runs, which dereferences it.
     */
    private var familyList = familylist
    var lastFamilyId:String?=null

    /**
     * Holds mixed item types: all family beans first, then one BottomLayoutBean last.
     */
    val list= mutableListOf<Any>()

    override fun bindView() {
        mRecyclerView = view!!.findViewById(R.id.recyler_family_view)
        mRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        list.addAll(familyList!!)
        list.add(BottomLayoutBean())
        adapter.updateData(list).notifyDataSetChanged()

    }
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register<UserFamilyListBean.ListBean>(R.layout.item_home_family_choice) { data, injector ->
                injector.text(R.id.tv_check, data.familyName)
                // The stored id is reread from preferences on every row bind, with "" as the
                // default. A changed selection therefore shows when rows rebind.
                lastFamilyId = SPUtils[activity!!, "lastFamilyId", ""] as String
                // The comparison is case-sensitive, and a null familyId never matches.
                if (data.familyId.equals(lastFamilyId,false))
                {
                   injector.visibility(R.id.iv_checked,View.VISIBLE)

                }else{
                    injector.visibility(R.id.iv_checked,View.INVISIBLE)
                }
                injector.clicked(R.id.ll_check_family) {
                    EventBus.getDefault().post(SwitchFamilyEvenet().apply {
                        this.familyName=data.familyName
                        this.familyId= data.familyId
                    })

                    dismiss()
                }
            }
            .register<BottomLayoutBean>(R.layout.item_home_family_choice) { bean, injector ->
                injector.text(R.id.tv_check, "家庭管理")
                // The management row reuses the check-mark slot to show its own icon, forced
                // visible.
                injector.visibility(R.id.iv_checked,View.VISIBLE)
                injector.image(R.id.iv_checked, R.mipmap.logo_select_family)
                injector.clicked(R.id.ll_check_family) {
                    startActivity(AnkoInternals.createIntent(requireActivity(), FamilyManagementActivity::class.java, emptyArray()))
                    dismiss()
                }
            }
            .attachTo(mRecyclerView)
    }
}
