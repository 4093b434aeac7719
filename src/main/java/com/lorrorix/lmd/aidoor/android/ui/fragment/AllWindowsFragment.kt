package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.view.View
import android.widget.RelativeLayout

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyDeviceBean
import com.torrilix.app.ui.base.BaseSideslipNoRefrshListFragment

import net.idik.lib.slimadapter.SlimAdapter

class AllWindowsFragment:BaseSideslipNoRefrshListFragment() {

    //当前页码
    var pageNumber: Int = 1

    //每页条目数
    var pageSize: Int = 10

    var lastFamilyId: String? = null

    var checkedIDList: ArrayList<FamilyDeviceBean> = ArrayList()


    companion object {
        fun newInstance(): AllWindowsFragment {
            return AllWindowsFragment()
        }
    }

    override val layoutResId = R.layout.fragment_all_windows

    /**
     * Any ArrayList event replaces the list; the cast is unchecked, so non-FamilyDeviceBean
     * elements fail only when read.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is ArrayList<*>){
            checkedIDList = event as ArrayList<FamilyDeviceBean>
            // An empty list empties the adapter too, so no earlier rows stay under the empty view.
            if (!checkedIDList.isNullOrEmpty()){
                view!!.findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.GONE
                adapter.updateData(checkedIDList).notifyDataSetChanged()
            }else{
                view!!.findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.VISIBLE
                adapter.updateData(checkedIDList).notifyDataSetChanged()
            }
        }
    }

    /**
     * Created on first access, which attaches it to mRecyclerView, so the list must exist by the
     * first event.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register<FamilyDeviceBean>(R.layout.item_scenario_windows) { bean, injector ->

            }
            .attachTo(mRecyclerView)
    }

    override fun initData() {
    }

    override fun initView() {
    }
}
