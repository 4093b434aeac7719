/*
 * Shows door-and-window items in a list where tapping a row toggles its checked state and icon.
 * The lazily built adapter binds each item's device name and handles the click, while the base
 * list fragment's refresh, load-more, init and event hooks are overridden here.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.support.v4.content.ContextCompat
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowResonse
import com.torrilix.app.ui.base.BaseListFragment
import net.idik.lib.slimadapter.SlimAdapter

class DrawingWindowsFragment : BaseListFragment() {

    var pageNumber:Int = 1
    var pageSize:Int = 10


    var lastFamilyId: String? = null

    override val layoutResId: Int
        get() = R.layout.fragment_all_windows

    companion object {
        fun newInstance(): DrawingWindowsFragment {
            return DrawingWindowsFragment()
        }
    }

    /**
     * Created on first access and attached to mRecyclerView at that moment, so the RecyclerView
     * must already exist when this property is first read.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().register<DoorAndWindowBean>(R.layout.item_scenario_windows) { data, injector ->
            injector.text(R.id.tv_window_name,data.deviceName)
            injector.clicked(R.id.rl_item_device) {
                // Toggled before the branch so the icon matches the new state: an unchecked item
                // becomes checked and shows ic_window_checked.
                data.isChecked = !data.isChecked
                if (data.isChecked){
                    injector.image(R.id.iv_is_check, ContextCompat.getDrawable(activity!!,R.mipmap.ic_window_checked))
                }else{
                    injector.image(R.id.iv_is_check, ContextCompat.getDrawable(activity!!,R.mipmap.ic_window_nochecked))
                }
            }

        }.attachTo(mRecyclerView)
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun onRefresh() {

    }

    override fun onLoadMore() {

    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        when(event){
            is DoorAndWindowResonse -> {
            }
        }
    }

}
