/*
 * Shows the saved family's devices as a paged list and lets the user delete a device or open its
 * controls. Server replies come back through onEvent rather than as return values. initData reads
 * the family id from SPUtils and asks for the first page. Refresh and a successful delete both
 * reset to page 1, clear allDevice and request again, while load-more asks for the next page. Each
 * list reply appends to allDevice, which the adapter shows and which is also passed on to
 * DeviceControlActivity.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.FamilyDeviceResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyDeviceDel
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyDeviceListAll
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.squareup.picasso.Picasso
import com.torrilix.app.ui.base.BaseSlidesLineListActivity
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.startActivity

class DeviceManagementActivity : BaseSlidesLineListActivity() {
    override val title = "所有设备"
    override val layoutResId = R.layout.activity_device_management


    override val isStatusBarTransient = true



    /**
     *  刷新数据
     */
    override fun onRefresh() {
        // Reset the page before clearing, so the reply for page 1 is appended to an empty list.
        pageNumber = 1
        allDevice.clear()
        // Clearing and notifying removes the old rows before the reply arrives.
        adapter.notifyDataSetChanged()
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    var pageNumber = 1
    var pageSize = 10
    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // After a refresh, the first load-more asks for page 2 with pageSize 10.
        pageNumber = 1 + pageNumber
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }
    override fun initData() {
        lastFamilyId = SPUtils.get(this, "lastFamilyId", "") as String?
        userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
    }

    override fun initView() {
    }


    var lastFamilyId: String? = null
    /**
     * Holds every page loaded so far and is the list the adapter displays.
     */
    var allDevice: ArrayList<DoorAndWindowBean> = arrayListOf()

    /**
     * Built on first use, which is the first non-empty page in onEvent or a refresh, so the list is
     * attached to mRecyclerView only once devices arrive or the user pulls to refresh.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
                .register<DoorAndWindowBean>(R.layout.item_group_device) { data, injector ->
                    injector
                            .text(R.id.tv_equipment_name, data.deviceName)
                            .gone(R.id.tv_equipment_number)
                            .clicked(R.id.ll_delete) { userFamilyDeviceDel(data.familyDeviceId, lastFamilyId, this) }

                    val imageView = injector.findViewById<ImageView>(R.id.iv_device_photos)
                    // A null or empty icon uses the local placeholder, and Picasso falls back to
                    // the same image if loading fails.
                    if (!TextUtils.isEmpty(data.deviceIco))
                        Picasso.with(this).load(data.deviceIco).error(R.mipmap.logo_search_equipment).into(imageView)
                    else injector.image(R.id.iv_device_photos, R.mipmap.logo_search_equipment)

                    injector.clicked(R.id.ll_device_set) {
                        // Passes the whole accumulated allDevice list along with the chosen
                        // device's identifiers.
                        startActivity<DeviceControlActivity>(
                                "familyId" to lastFamilyId, "iotId" to data.aliiotId, "typeCode" to data.typeCode,
                                "deviceTokens" to data.deviceTokens, "familyDeviceId" to data.familyDeviceId,"allDevice" to allDevice)
                    }


                }
                .attachTo(mRecyclerView)

    }


    override fun onEvent(event: Any) {
        super.onEvent(event)
        when (event) {
        //所有设备列表
            is FamilyDeviceResponse -> {
                refreshComplete()
                // A null result or null list leaves allDevice unchanged, but refreshComplete has
                // already run.
                val result = event.result?.list
                if (result != null) {
                    if (result.isNotEmpty()) {
                        allDevice.addAll(result)
                        // The same allDevice instance is handed to the adapter each time, so it
                        // always shows the full accumulated list.
                        adapter.updateData(allDevice).notifyDataSetChanged()
                    }
                }
                // Checked against the whole list, not the latest page. An empty page 3 after two
                // full pages still leaves 20 rows and hides the empty view.
                if (allDevice.isEmpty()) {
                    findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.GONE
                }
            }
        //删除设备
            is DeleteDeviceResponse -> {
                // A reply with code 200 reloads from page 1 the same way onRefresh does; any other
                // code shows the server message instead.
                if (event.code == 200) {
                    Toast.makeText(this, "删除设备成功", Toast.LENGTH_SHORT).show()
                    pageNumber = 1
                    allDevice.clear()
                    adapter.notifyDataSetChanged()
                    userFamilyDeviceListAll(lastFamilyId, pageNumber, pageSize, this)
                } else {
                    Toast.makeText(this, event.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    override fun getIntentMessageData() {
    }
}
