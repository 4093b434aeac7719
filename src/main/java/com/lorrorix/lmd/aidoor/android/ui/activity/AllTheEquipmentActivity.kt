/*
 * Paged list of the family's devices, from which the user picks several to add to a group. Each
 * FamilyDeviceResponse is appended to allDevice and pushed to the SlimAdapter. Tapping a row flips
 * the bean's isChecked flag and adds or removes its familyDeviceId in checkedIDList. Save joins
 * the selected ids and sends them with the groupId from the intent. A GroupAddDeviceResponse with
 * code 200 closes the screen, and any other code shows its message.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.text.TextUtils
import android.support.v4.content.ContextCompat
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.GroupAddDeviceResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyDeviceListAll
import com.lorrorix.lmd.aidoor.android.http.demoApi.userGroupDeviceAdd
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.torrilix.app.ui.base.BaseListActivity

import android.view.View

import kotlinx.android.synthetic.main.activity_all_the_equipment.*

import net.idik.lib.slimadapter.SlimAdapter

/*
* 所有设备
* */
class AllTheEquipmentActivity : BaseListActivity() {
    override val title: String = ""
    override val layoutResId: Int = R.layout.activity_all_the_equipment
    override val isStatusBarTransient: Boolean
        get() = true

    /**
     * onRefresh resets this page counter to 1 and onLoadMore raises it before each request.
     */
    var pageNumber: Int = 1
    var pageSize: Int = 10
    var allDevice = arrayListOf<DoorAndWindowBean>()
    var checkedIDList = arrayListOf<String>()
    /**
     * Read from SPUtils in initData, with an empty string as the default; every list request sends
     * it.
     */
    var lastFamilyId: String? = null
    var groupId: String? = null
    /**
     * Resets to page 1 and empties the list and the selection first, because each response is
     * appended to allDevice unchecked; keeping old items would duplicate them.
     */
    override fun onRefresh() {
        //下拉刷新
        pageNumber = 1
        allDevice.clear()
        checkedIDList.clear()
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    /**
     * The counter goes up before the request, so the first load-more after page 1 asks for page 2.
     */
    override fun onLoadMore() {
        //加载更多
        pageNumber++
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    override fun getIntentMessageData() {
        groupId = intent.getStringExtra("groupId")
    }

    override fun initView() {
        iv_back.clickThrottleFirst { finish() }
        tv_save.clickThrottleFirst {
            if (checkedIDList.isNotEmpty()) {
                // Builds a comma-separated list in selection order, for example ids 5 then 9 give
                // "5,9". The emptiness check keeps a comma off the front.
                var deviceId = ""
                checkedIDList.forEach {
                    if (!TextUtils.isEmpty(deviceId)) {
                        deviceId = "$deviceId,$it"
                    } else {
                        deviceId = it
                    }
                }
                userGroupDeviceAdd(deviceId,groupId,this)
            } else {
                Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun initData() {
        lastFamilyId = SPUtils.get(this, "lastFamilyId", "") as String
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is FamilyDeviceResponse) {
            refreshComplete()
            val list = event.result?.list
            // An empty or missing page leaves the list untouched, so loading past the end adds
            // nothing.
            if (list != null && list.isNotEmpty()) {
                allDevice.addAll(list)
                adapter.updateData(allDevice).notifyDataSetChanged()
            }

            // Visibility follows the accumulated list, not the latest page. After a refresh that
            // returns nothing the empty view shows, but an empty later page keeps earlier items
            // visible.
            if (allDevice != null && allDevice.isNotEmpty()) {
                empty_layout.visibility = View.GONE
            } else {
                empty_layout.visibility = View.VISIBLE
            }
        } else if (event is GroupAddDeviceResponse){
            if (event.code == 200){
                Toast.makeText(this, "添加设备成功", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    //声明一个适配器
    private val adapter: SlimAdapter by lazy {
        // Each bind shows the nickname when set, otherwise the device name. It also picks the
        // check icon from isChecked, so rebound rows keep the right icon.
        SlimAdapter.create().register<DoorAndWindowBean>(R.layout.item_scenario_windows) { data, injector ->
            if (!TextUtils.isEmpty(data.deviceNikeName)) {
                injector.text(R.id.tv_window_name, data.deviceNikeName)
            } else {
                injector.text(R.id.tv_window_name, data.deviceName)
            }

            injector.text(R.id.tv_window_number, data.deviceTokens)
            injector.image(R.id.iv_is_check, ContextCompat.getDrawable(this@AllTheEquipmentActivity, if (data.isChecked) R.mipmap.ic_window_checked else R.mipmap.ic_window_nochecked))

            // The click changes the bean and the icon directly without a rebind. checkedIDList
            // mirrors the flags, and only onRefresh clears it.
            injector.clicked(R.id.rl_item_device, View.OnClickListener {
                data.isChecked = !data.isChecked
                if (data.isChecked) {
                    checkedIDList.add(data.familyDeviceId.toString())
                    injector.image(R.id.iv_is_check, ContextCompat.getDrawable(this@AllTheEquipmentActivity, R.mipmap.ic_window_checked))
                } else {
                    checkedIDList.remove(data.familyDeviceId.toString())
                    injector.image(R.id.iv_is_check, ContextCompat.getDrawable(this@AllTheEquipmentActivity, R.mipmap.ic_window_nochecked))
                }
            })
        }.attachTo(mRecyclerView)
    }

}
