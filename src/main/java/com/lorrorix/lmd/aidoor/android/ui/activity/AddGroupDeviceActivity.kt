/*
 * Shows one device group, either one still being created or an existing one, as a list of its
 * devices followed by an add-device row. Intent extras set the mode and ids. initView wires the
 * header for that mode, and initData requests the group's devices. Network results arrive in
 * onEvent, which rebuilds allDeviceList and pushes it into the lazily attached SlimAdapter. Naming
 * the group goes through AddGroupActivity for a result, after which the screen switches to
 * existing-group mode and reloads; deletions show a progress dialog that onEvent hides.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.text.TextUtils
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.BottomLayoutBean
import com.lorrorix.lmd.aidoor.android.beans.event.RefrshGroupEvent
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteGroupDelResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteGroupResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.GroupAddDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.GroupEquipmentResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.familyGroupDeviceList
import com.lorrorix.lmd.aidoor.android.http.demoApi.userGroupDel
import com.lorrorix.lmd.aidoor.android.http.demoApi.userGroupDeviceDel
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.squareup.picasso.Picasso
import com.torrilix.app.ui.base.BaseSidesLineListActivity
import net.idik.lib.slimadapter.SlimAdapter
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddGroupDeviceActivity : BaseSidesLineListActivity() {
    companion object {
        /**
         * Used both to launch AddGroupActivity and to recognise its result in onActivityResult, so
         * both places must see the same value.
         */
        var REQUSETCODE = 1003
    }

    /**
     * Built on first use in onEvent, so attachTo runs after the base class has set up
     * mRecyclerView; the row layout is chosen by each element's class in allDeviceList.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_group_device) { data: DoorAndWindowBean, injector ->
                if (!TextUtils.isEmpty(data.deviceNikeName)) {
                    injector.text(R.id.tv_equipment_name, data.deviceNikeName)
                } else {
                    injector.text(R.id.tv_equipment_name, data.deviceName)
                }
                val iv_logo = injector.findViewById(R.id.iv_logo) as ImageView
                // A remote icon falls back to the local logo on load error; an empty URL uses that
                // logo directly.
                if (!TextUtils.isEmpty(data.deviceIco)) {
                    Picasso.with(this)
                        .load(data.deviceIco)
                        .error(R.mipmap.logo_search_equipment)
                        .into(iv_logo)
                } else {
                    injector.image(R.id.iv_logo, R.mipmap.logo_search_equipment)
                }
                injector.text(R.id.tv_equipment_number, data.deviceTokens)
                injector.clicked(R.id.ll_device_set, View.OnClickListener {
                    // Hands the whole current device list over as allDevice; iotId is always sent
                    // as an empty string here.
                    startActivity<DeviceControlActivity>("familyId" to lastFamilyId, "iotId" to "","typeCode" to data.typeCode,"deviceTokens" to data.deviceTokens,
                        "familyDeviceId" to data.familyDeviceId,"allDevice" to list)
                })
                //删除
                injector.clicked(R.id.ll_delete, View.OnClickListener {
                    showProgressBarDialog("数据提交中...")
                   // Closes the swiped row's menu before the request; the outcome returns as
                   // DeleteGroupDelResponse in onEvent.
                   mRecyclerView?.closeMenu()
                    userGroupDeviceDel(data.groupDeviceId,groupId,this)
                })

            }
            .register(R.layout.item_device_add) { data: BottomLayoutBean, injector ->
                injector.clicked(R.id.ll_add_family, View.OnClickListener {
                    // groupId may still be null in new-group mode until AddGroupActivity returns
                    // one.
                    startActivity<AllTheEquipmentActivity>("groupId" to groupId)
                })
            }
            .attachTo(mRecyclerView)
    }
    override val title = ""
    override val layoutResId = R.layout.activity_add_group_device
    override val isStatusBarTransient = true
     var lastFamilyId: String?=null
     var groupName:String?=null
     var groupId:String?=null
     var list: ArrayList<DoorAndWindowBean>?=null
    //type 1新增分组 2 查看的已有分组
     var type = 1
     /**
      * Holds the device beans plus one trailing BottomLayoutBean; every reload clears it first
      * because GroupEquipmentResponse appends rather than replaces.
      */
     var allDeviceList = ArrayList<Any>()

    override fun getIntentMessageData() {
        lastFamilyId = intent.getStringExtra("lastFamilyId")
        groupName = intent.getStringExtra("groupName")
        groupId = intent.getStringExtra("groupId")
        // A missing extra defaults to 1, the new-group mode.
        type = intent.getIntExtra("type",1)
    }

    override fun initView() {
        // Existing groups show delete and hide save; new groups hide the device list title
        // instead.
        if(type==2){//已创建的分组
            findViewById<TextView>(R.id.tv_title).text="分组详情"
            findViewById<TextView>(R.id.tv_group_name).text =groupName
            findViewById<TextView>(R.id.tv_delete_group).visibility =View.VISIBLE
            findViewById<TextView>(R.id.tv_save).visibility =View.GONE
        }else{
            //新分组
            findViewById<TextView>(R.id.tv_all_device_title).visibility =View.GONE

        }
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst({
            finish()
        })
        findViewById<RelativeLayout>(R.id.rl_create_group).clickThrottleFirst({
           // Passes the current mode and ids so AddGroupActivity can work on the group this screen
           // holds.
           startActivityForResult<AddGroupActivity>(
                REQUSETCODE,
               "lastFamilyId" to lastFamilyId, "type" to type,"groupName" to groupName,
               "groupId" to groupId
            )
        })
        findViewById<TextView>(R.id.tv_delete_group).clickThrottleFirst({
            showProgressBarDialog("数据提交中...")
            userGroupDel(groupId,this)
        })

    }

    override fun initData() {
        if(type==2){
            // In new-group mode nothing is fetched, so the list, including the add row, stays
            // empty until a group exists.
            familyGroupDeviceList(groupId,this)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && requestCode==REQUSETCODE){
            //刷新数据
           groupName = data?.getStringExtra("groupName")
            groupId = data?.getStringExtra("groupId")
            type = 2
            findViewById<TextView>(R.id.tv_group_name).text =groupName
            findViewById<TextView>(R.id.tv_delete_group).visibility =View.VISIBLE
            // Cleared before the reload, since the response handler appends to this list.
            allDeviceList.clear()
            familyGroupDeviceList(groupId,this)
        }
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        // Runs for every event, including ones this screen does not handle.
        hideProgressBarDialog()
        if (event is DeleteGroupResponse){
            if (event.code == 200) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                // Tells other listeners to refresh their group data before this screen closes.
                EventBus.getDefault().post(RefrshGroupEvent())
                finish()
            } else {
                Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        else if (event is GroupEquipmentResponse){//获取分组下的设备列表
            // Kept so the device-settings click can pass it to DeviceControlActivity.
            this.list = event.result?.list
            list?.let {
                if(!it.isEmpty()){
                    allDeviceList.addAll(it)
                }
            }
            // The add row is appended even when the result list is null or empty, so three devices
            // give four rows and none gives one.
            allDeviceList.add(BottomLayoutBean())
            adapter.updateData(allDeviceList).notifyDataSetChanged()
        }else if (event is GroupAddDeviceResponse){
            if(event.code==200){
                // On success the list is reloaded from the server; any other code leaves it
                // unchanged.
                allDeviceList.clear()
                familyGroupDeviceList(groupId,this)
            }
        }else if (event is DeleteGroupDelResponse){
            // Same reload after a device is removed; on failure only the progress dialog closes.
            if(event.code==200){
                allDeviceList.clear()
                familyGroupDeviceList(groupId,this)
            }

        }

    }


}
