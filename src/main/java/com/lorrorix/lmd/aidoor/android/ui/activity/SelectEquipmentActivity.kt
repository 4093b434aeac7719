/*
 * Lists the devices of the family id stored under "lastFamilyId", page by page, and lets the user
 * open a device's settings to pick actions. initData and the refresh and load-more callbacks
 * request a page with userFamilyDeviceListAll, and onEvent appends each FamilyDeviceResponse to
 * allDevice, rebinds the adapter and toggles the empty view. When DeviceSettingActivity returns a
 * non-empty action list, that list is posted on the default EventBus and this screen closes. A
 * GroupAddDeviceResponse closes the screen on code 200 and otherwise shows its message.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.GroupAddDeviceResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyDeviceListAll
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.torrilix.app.ui.base.BaseListActivity

import kotlinx.android.synthetic.main.activity_all_the_equipment.*

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult

class SelectEquipmentActivity : BaseListActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int = R.layout.activity_all_the_equipment
    override val isStatusBarTransient = true
    var lastFamilyId: String? = null
    var groupId: String? = null
    var pageNumber = 1
    var pageSize = 10
    /**
     * Holds every page loaded since the last refresh; the adapter is always bound to this whole
     * list, not just the newest page.
     */
    var allDevice = ArrayList<DoorAndWindowBean>()

    override fun onRefresh() {
        // Reset to the first page and drop old rows before fetching, or the refreshed page would
        // be appended after the stale ones.
        pageNumber = 1
        allDevice.clear()
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    override fun onLoadMore() {
        // Advance first so the request asks for the next page; its rows are added after those
        // already in allDevice.
        pageNumber++
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    override fun getIntentMessageData() {
        groupId=intent.getStringExtra("groupId")
    }

    override fun initView() {
        tv_save.visibility = View.GONE
        clickThrottleFirst(iv_back) {
            finish()
        }
    }

    override fun initData() {
        // Falls back to an empty string when no family id has been stored.
        lastFamilyId = SPUtils.get(this, "lastFamilyId", "") as String
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    private val adapter by lazy {
        SlimAdapter.create()
            .register<DoorAndWindowBean>(R.layout.item_group_device, { data, injector ->

                if (!TextUtils.isEmpty(data.deviceNikeName)) {
                    // Prefer the nickname, and fall back to deviceName when it is null or empty.
                    injector.text(R.id.tv_equipment_name, data.deviceNikeName)
                } else {
                    injector.text(R.id.tv_equipment_name, data.deviceName)
                }
                injector.text(R.id.tv_equipment_number, data.deviceTokens)

                injector.clicked(R.id.ll_device_set, {
                    // The tapped bean goes to DeviceSettingActivity, and its reply comes back in
                    // onActivityResult under this request code.
                    startActivityForResult<DeviceSettingActivity>(ScenarioSettingChooseActivity.REQUESRCODEEDEVICESET, "familyDeviceBean" to data)
                })
            })
            .attachTo(mRecyclerView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ScenarioSettingChooseActivity.REQUESRCODEEDEVICESET && resultCode == Activity.RESULT_OK) {
            val deviceActionList = data?.getSerializableExtra("deviceActionList") as ArrayList<ScenesActions>
            // An empty action list posts nothing and leaves this screen open.
            if (deviceActionList.isNotEmpty()) {
                EventBus.getDefault().post(deviceActionList)
                finish()
            }

        }

    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is FamilyDeviceResponse) {
            // Stop the refresh or load-more indicator before binding, even when the page brings no
            // rows.
            refreshComplete()
            val result = event.result
            val results = result?.list
            if (results != null && results.isNotEmpty()) {

                allDevice.addAll(results)
                adapter.updateData(allDevice)
                    .notifyDataSetChanged()
            }

            // Checked after appending, so an empty later page keeps the earlier rows visible.
            if (allDevice.isEmpty()) {
                empty_layout.visibility = View.VISIBLE
            } else {
                empty_layout.visibility = View.GONE

            }

        } else if (event is GroupAddDeviceResponse) {
            if (event.code == 200) {
                var toast = Toast.makeText(this, "添加设备成功", Toast.LENGTH_SHORT)
                toast.show()
                finish()
            } else {
                var toast = Toast.makeText(this, "${event.message}", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

    }
}
