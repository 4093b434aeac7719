/*
 * Shows the current family's intelligence entries as a paged, swipeable list. Each row can be
 * deleted, toggled by long press, or opened in a settings screen. Requests such as scenesList
 * return nothing here; their results come back as events to onEvent. Each page that arrives is
 * added to allSceneList and then pushed to the adapter. A pull-to-refresh, a family switch, or a
 * successful add, delete or execute response resets to page 1, clears the list and fetches again.
 * lastFamilyId must be read in initData before any request goes out.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.support.v4.content.ContextCompat
import android.view.View

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.SwitchFamilyEvenet
import com.lorrorix.lmd.aidoor.android.beans.response.AddIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ExecuteIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.SceneBean
import com.lorrorix.lmd.aidoor.android.beans.response.SceneResonse
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceAble
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceDel
import com.lorrorix.lmd.aidoor.android.http.demoApi.scenesList
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.SmartSettingActivity
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.torrilix.app.ui.base.BaseSideslipListFragment

import kotlinx.android.synthetic.main.fragment_intelligentize.*

import net.idik.lib.slimadapter.SlimAdapter

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

class IntelligentizeFragment : BaseSideslipListFragment() {  //智能化
    companion object {
        fun newInstance() = IntelligentizeFragment()
    }

    /**
     * Read from preferences in initData and replaced on a family switch; every list, delete and
     * toggle request sends it.
     */
    var lastFamilyId:String?=null
    override val layoutResId: Int
        get() = R.layout.fragment_intelligentize

    /**
     * Pages start at 1; onLoadMore increments before fetching, so the first load-more asks for
     * page 2.
     */
    var pageNumber: Int=1
    var pageSize: Int=10


    override fun initView() {
        clickThrottleFirst(ll_add_smart) {
            startActivity<AddSmartActivity>()
        }
    }

    override fun initData() {
        lastFamilyId = SPUtils.get(activity!!, "lastFamilyId", "") as String
        scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)
    }
    /**
     * Holds every page loaded so far; it is cleared before each page-1 fetch so reloaded rows are
     * not duplicated.
     */
    var allSceneList: ArrayList<SceneBean>? = arrayListOf()
    override fun onRefresh() {
        pageNumber = 1
        allSceneList?.clear()
        scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)
    }

    override fun onLoadMore() {
        // The page number goes up even if the previous page came back empty, so after an empty
        // page 3 the next load-more asks for page 4.
        pageNumber++
        scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is SceneResonse) {
            // Ends the refresh or load-more indicator whether or not any rows arrived.
            refreshComplete()
            event.result?.list?.let {
                if(it.isNotEmpty()){
                    allSceneList?.addAll(it)
                    adapter.updateData(allSceneList).notifyDataSetChanged()
                }
            }
            // `!= false` is true when the list is null or empty; pushing the empty list clears
            // rows left over from a refresh that returned nothing.
            if (allSceneList?.isEmpty() != false) {
                empty_layout.visibility = View.VISIBLE
                adapter.updateData(allSceneList).notifyDataSetChanged()
            } else {
                empty_layout.visibility = View.GONE
            }
        }
        else if (event is AddIntelligenceResponse){
            // Only code 200 triggers a reload; other codes leave the list as it is.
            if (event.code ==200){
                pageNumber = 1
                allSceneList?.clear()
                scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)
            }
        }
        else if (event is SwitchFamilyEvenet){
            pageNumber = 1
            allSceneList?.clear()
            lastFamilyId = event.familyId.toString()
            scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)

        }else if (event is DeleteIntelligenceResponse){
            if (event.code ==200){
                toast("删除成功")
                pageNumber = 1
                allSceneList?.clear()
                scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)
            }
        }
        else if (event is ExecuteIntelligenceResponse){
            if (event.code ==200){
                pageNumber = 1
                allSceneList?.clear()
                scenesList(0,0,lastFamilyId,pageNumber,pageSize,activity!!)
            }
        }
    }


    /**
     * Lazy, so the adapter is built and attached to mRecyclerView on first use, which is in
     * onEvent.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().register<SceneBean>(R.layout.item_home_scene) { data, injector ->
            injector .clicked(R.id.ll_delete) {
                intelligenceDel(lastFamilyId,data.intelligenceId,activity!!)
                // Closes the open swipe menu right after the delete request is sent; the list
                // reloads only when a 200 DeleteIntelligenceResponse arrives.
                mRecyclerView?.closeMenu()
            }
            injector.longClicked(R.id.smart_details) {
                    // Flips the state: an entry with state 1 is sent 0, and any other state is
                    // sent 1. Returning true consumes the long press.
                    if(data.state==1){
                        intelligenceAble(lastFamilyId,data.intelligenceId,0,activity!!)
                    }else{
                        intelligenceAble(lastFamilyId,data.intelligenceId,1,activity!!)
                    }
                    true
                }
            // State 1 gets a white background; every other state gets a grey one.
            if(data.state==1){
                injector.background(R.id.smart_details,R.drawable.shape_white_5)
            }else{
                injector.background(R.id.smart_details,R.drawable.shape_f1f1f1_5)
            }
            // Type 1 shows the manual-scene icon and opens ScenarioSettingActivity on tap; any
            // other type is treated as an automation.
            if(data.intelligenceType==1){
                injector.image(R.id.iv_logo, ContextCompat.getDrawable(activity!!, R.mipmap.ic_scene_manual) )
            }else{
                injector.image(R.id.iv_logo, ContextCompat.getDrawable(activity!!, R.mipmap.logo_automate) )
            }
            injector.clicked(R.id.smart_details) {
                if(data.intelligenceType==1){
                    startActivity<ScenarioSettingActivity>("intelligenceId" to data.intelligenceId, "familyId" to data.familyId)
                }else{
                    startActivity<SmartSettingActivity>("intelligenceId" to data.intelligenceId, "familyId" to data.familyId)
                }
            }
            injector.text(R.id.tv_scene_name, data.intelligenceName)
            injector.text(R.id.tv_number, data.deviceTotal + "台设备")
        }.attachTo(mRecyclerView)
    }


}
