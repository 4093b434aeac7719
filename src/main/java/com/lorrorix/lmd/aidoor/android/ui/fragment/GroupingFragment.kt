/*
 * Shows a paged list of groups for the current family: requests go out through userGroupList, and
 * each GroupResponse comes back through onEvent. initData reads the family id from SPUtils and
 * requests page 1. onLoadMore advances pageNumber, while onRefresh, SwitchFamilyEvenet and
 * RefrshGroupEvent clear allGroupList and request page 1 again. Every response appends its items
 * to allGroupList, rebinds the adapter and shows empty_layout when nothing has accumulated.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.view.View
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.RefrshGroupEvent
import com.lorrorix.lmd.aidoor.android.beans.event.SwitchFamilyEvenet
import com.lorrorix.lmd.aidoor.android.beans.response.GroupBean
import com.lorrorix.lmd.aidoor.android.beans.response.GroupResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.userGroupList
import com.lorrorix.lmd.aidoor.android.ui.activity.AddGroupDeviceActivity
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.torrilix.app.ui.base.BaseListFragment
import kotlinx.android.synthetic.main.fragment_grouping.*
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.support.v4.startActivity

class GroupingFragment : BaseListFragment() {
    override val layoutResId = R.layout.fragment_grouping

    var lastFamilyId: String? = null
    var pageNumber = 1
    var pageSize = 10
    /**
     * Lazy, so the adapter attaches to mRecyclerView only on its first use, when the first page
     * arrives.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register<GroupBean>(R.layout.item_group_list) { data, injector ->
                injector.text(R.id.tv_group_name, data.groupName)
                injector.clicked(R.id.rl_group) {
                    // Type 2 carries the tapped group's name and id, while the add button below
                    // sends type 1 without them.
                    startActivity<AddGroupDeviceActivity>("lastFamilyId" to lastFamilyId, "type" to 2, "groupName" to data.groupName, "groupId" to data.groupId)
                }
            }.attachTo(mRecyclerView)
    }

    override fun initView() {
        ll_add_group.clickThrottleFirst {
            startActivity<AddGroupDeviceActivity>("lastFamilyId" to lastFamilyId, "type" to 1)
        }
    }

    override fun initData() {
        // The stored family id is passed to userGroupList unchanged, and later row taps and the
        // add button reuse it.
        lastFamilyId = (SPUtils.get(activity!!, "lastFamilyId", "") as String)
        userGroupList(lastFamilyId, pageNumber, pageSize, activity!!)
    }

    override fun onRefresh() {
        pageNumber = 1
        // Clearing before the request keeps the page-1 reply from being appended after rows that
        // are no longer current.
        allGroupList.clear()
        userGroupList(lastFamilyId, pageNumber, pageSize, activity!!)
    }

    override fun onLoadMore() {
        // The counter advances before the request: after page 1 has loaded, this asks for page 2,
        // whose items are appended to the existing rows.
        pageNumber++
        userGroupList(lastFamilyId, pageNumber, pageSize, activity!!)
    }

    var allGroupList = arrayListOf<GroupBean>()

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is GroupResponse) {
            refreshComplete()
            val groupList = event.result?.list
            if (!groupList.isNullOrEmpty()) {
                allGroupList.addAll(groupList)
                adapter.updateData(allGroupList).notifyDataSetChanged()
            }
            // After a reset followed by an empty reply, nothing was added above, so the adapter is
            // rebound here to show the cleared list.
            if (allGroupList.isEmpty()) {
                empty_layout.visibility = View.VISIBLE
                adapter.updateData(allGroupList).notifyDataSetChanged()
            } else {
                empty_layout.visibility = View.GONE
            }
        } else if (event is SwitchFamilyEvenet) {
            // Later requests and every AddGroupDeviceActivity launch use the new family id.
            lastFamilyId = event.familyId
            pageNumber = 1
            allGroupList.clear()
            userGroupList(lastFamilyId, pageNumber, pageSize, activity!!)
        } else if (event is RefrshGroupEvent) {
            pageNumber = 1
            allGroupList.clear()
            userGroupList(lastFamilyId, pageNumber, pageSize, activity!!)
        }
    }

    companion object {

        fun newInstance(): GroupingFragment {

            return GroupingFragment()
        }
    }
}
