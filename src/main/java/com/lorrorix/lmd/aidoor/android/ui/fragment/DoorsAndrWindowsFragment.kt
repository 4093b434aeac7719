/*
 * Shows a paged list of door and window devices for the family id saved under "lastFamilyId".
 * Pages are requested with userFamilyDeviceList, and the results come back as DoorAndWindowResonse
 * events in onEvent. A refresh, an activation, a successful delete or a family switch resets
 * pageNumber to 1, clears allDoorList and asks for page 1 again, while load-more asks for the next
 * page. After a response is applied, storage permissions are checked, and then the push device id
 * is uploaded with modifyInfoPush.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.SwitchFamilyEvenet
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteDeviceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowResonse
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentActivationResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyInfoPush
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyDeviceList
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity
import com.lorrorix.lmd.aidoor.android.util.PermissionHelper
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.squareup.picasso.Picasso
import com.torrilix.app.ui.base.BaseListTwoLineFragment
import kotlinx.android.synthetic.main.fragment_doors_and_windows.*
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.support.v4.startActivity

class DoorsAndrWindowsFragment : BaseListTwoLineFragment() {
    override val layoutResId: Int = R.layout.fragment_doors_and_windows
    /**
     * One-based page index: reset to 1 before every reload and raised before each load-more
     * request, so after page 1 the next load asks for page 2.
     */
    var pageNumber: Int = 1
    var pageSize: Int = 10
    /**
     * Holds every page received so far and is passed whole to DeviceControlActivity; it is cleared
     * before each page-1 request so a reload does not duplicate rows.
     */
    var allDoorList: ArrayList<DoorAndWindowBean> = ArrayList()
    /**
     * Read in initData, replaced by SwitchFamilyEvenet, and sent with every list request and to
     * DeviceControlActivity.
     */
    var lastFamilyId: String? = null
    /**
     * Built lazily on first use in onEvent, so mRecyclerView must already exist when the first
     * response is applied.
     */
    private val adapter by lazy {
        SlimAdapter.create().register<DoorAndWindowBean>(R.layout.item_home_door) { data, injector ->
            if (!TextUtils.isEmpty(data.deviceNikeName)) {
                injector.text(R.id.tv_door_name, data.deviceNikeName)

            } else {
                injector.text(R.id.tv_door_name, data.deviceName)

            }

            val iv_switch_state = injector.findViewById(R.id.iv_switch_state) as ImageView

            // A non-empty deviceIco URL is loaded remotely, with ic_device_rectangular if loading
            // fails; without a URL the icon is open for status 1 and closed for any other status.
            if (!TextUtils.isEmpty(data.deviceIco)) {

                Picasso.with(activity).load(data.deviceIco).error(R.mipmap.ic_device_rectangular).into(iv_switch_state)
            } else {
                if (data.status == 1) {
                    injector.image(R.id.iv_switch_state, R.mipmap.ic_door_open)
                } else {
                    injector.image(R.id.iv_switch_state, R.mipmap.ic_door_close)
                }
            }
            // The state dot uses one drawable for status 1 and the other for every other value,
            // for example 0.
            if (data.status == 1) {
                injector.image(R.id.iv_state_point, R.drawable.layer_circle_ff5bda1c)
            } else {
                injector.image(R.id.iv_state_point, R.drawable.layer_circle_f62929)
            }
            // Only modes 0 and 1 have a label text; other modes change only the icon and show none.
            injector.text(R.id.tv_state_wordage, "")
            // An autoMode outside 0 to 4 matches no branch, so iv_do_state gets no icon from this
            // binding.
            when (data.autoMode) {
                0 -> {
                    injector.image(R.id.iv_do_state, R.mipmap.ic_scene_manual)
                    injector.text(R.id.tv_state_wordage, "手动")


                }
                1 -> {
                    injector.image(R.id.iv_do_state, R.mipmap.logo_automate)
                    injector.text(R.id.tv_state_wordage, "自动")

                }
                2 -> {
                    injector.image(R.id.iv_do_state, R.mipmap.ic_sleep)
                }

                3 -> {
                    injector.image(R.id.iv_do_state, R.mipmap.ic_away_from_home)

                }
                4 -> {
                    injector.image(R.id.iv_do_state, R.mipmap.ic_custom)


                }


            }
            // The list passed is allDoorList as it stands at the time of the tap, which may hold
            // only the pages loaded so far.
            injector.clicked(R.id.rl_item_device) {
                startActivity<DeviceControlActivity>("familyId" to lastFamilyId,
                        "iotId" to data.aliiotId, "typeCode" to data.typeCode, "deviceTokens" to data.deviceTokens, "familyDeviceId" to data.familyDeviceId,
                        "allDevice" to allDoorList)
            }
        }.attachTo(mRecyclerView)
    }

    companion object {
        fun newInstance(): DoorsAndrWindowsFragment {
            return DoorsAndrWindowsFragment()
        }
    }

    override fun initData() {
        // Falls back to an empty string when no family has been saved yet.
        lastFamilyId = SPUtils.get(activity!!, "lastFamilyId", "") as String?
        userFamilyDeviceList(lastFamilyId,pageNumber,pageSize,activity!!)

    }

    override fun initView() {
    }

    /**
     * Both storage permissions are requested together under request code 10000.
     */
    var arrayPermissionArray = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")


    /**
     * When both permissions are already granted, the upload happens at once; otherwise the result
     * arrives in onRequestPermissionsResult.
     */
    private fun requestWRITEPermission() {
        if (ActivityCompat.checkSelfPermission(activity!!, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            pushRequeset()
        } else {

            PermissionHelper.requestPermission(this, 10000, arrayPermissionArray)
        }
    }

    /**
     * Uploads for request code 10000 whatever grantResults holds, so a denial still leads to
     * pushRequeset.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 10000) {
            pushRequeset()
        }

    }

    /**
     * Reads the device id from the cloud push service and sends it to the server with
     * modifyInfoPush.
     */
    fun pushRequeset(){
        val pushService = PushServiceFactory.getCloudPushService()
        //获取DeviceID
        val deviceId = pushService.deviceId
        //上传设备Token到服务器
        modifyInfoPush(deviceId,activity!!)
    }

    override fun onRefresh() {
        pageNumber = 1
        allDoorList.clear()
        userFamilyDeviceList(lastFamilyId,pageNumber,pageSize,activity!!)
    }

    override fun onLoadMore() {
        // The pre-increment stores the new page number before the request, so the next load-more
        // continues from it.
        userFamilyDeviceList(lastFamilyId,++pageNumber,pageSize,activity!!)
    }
    /**
     * True after onResume and false after onPause; onEvent uses it to decide whether to apply a
     * list response.
     */
    var isResume=true
    override fun onResume() {
        super.onResume()
        isResume=true

    }

    override fun onPause() {
        super.onPause()
        isResume=false

    }
    var isUpdate=false
    override fun onEvent(event: Any) {
        super.onEvent(event)
        // Device-list responses are applied only while resumed, or when isUpdate marks a reload
        // started by a delete or an activation, so such a reload lands even if this fragment is
        // paused.
        if(event is DoorAndWindowResonse){
            if(isResume){
                isUpdate=false
                // Ends the refresh or load indicator; a null result or list leaves allDoorList
                // unchanged.
                refreshComplete()
                event.result?.list?.let { dataList ->
                    if (!dataList.isEmpty()) {
                        allDoorList.addAll(dataList)
                        adapter.updateData( allDoorList ).notifyDataSetChanged()
                    }
                }
                // When nothing has accumulated, the empty layout is shown and the adapter is
                // rebound, so rows from before the clear disappear.
                if (allDoorList.isEmpty()) {
                    empty_layout.visibility = View.VISIBLE
                    adapter.updateData( allDoorList ).notifyDataSetChanged()
                } else {
                    empty_layout.visibility = View.GONE
                }
                requestWRITEPermission()

            }
            // Set after a successful delete or an activation and cleared by the next applied
            // response, so it covers exactly one later response.
            if(isUpdate){
                // Reached only when paused, because the resumed branch above has already cleared
                // isUpdate; this keeps one response from being appended twice.
                isUpdate=false
                refreshComplete()
                event.result?.list?.let { dataList ->
                    if (!dataList.isEmpty()) {
                        allDoorList.addAll(dataList)
                        adapter.updateData( allDoorList ).notifyDataSetChanged()
                    }
                }
                if (allDoorList.isEmpty()) {
                    empty_layout.visibility = View.VISIBLE
                    adapter.updateData( allDoorList ).notifyDataSetChanged()
                } else {
                    empty_layout.visibility = View.GONE
                }
                requestWRITEPermission()
            }

        }

        // An activation reloads from page 1 and sets isUpdate, so the reply is applied even while
        // paused.
        if(event is EquipmentActivationResponse){
            isUpdate=true
            pageNumber = 1
            allDoorList.clear()
            userFamilyDeviceList(lastFamilyId,pageNumber,pageSize,activity!!)

        }

        if(event is DeleteDeviceResponse){
            // Only code 200 triggers the reload; any other code leaves the list as it is.
            if(event.code==200){
                isUpdate=true
                pageNumber = 1
                allDoorList.clear()
                userFamilyDeviceList(lastFamilyId,pageNumber,pageSize,activity!!)
            }
        }
        // A family switch reloads under the new id without setting isUpdate, so its reply is
        // applied only while resumed.
        if(event is SwitchFamilyEvenet){
            lastFamilyId = event.familyId
            pageNumber = 1
            allDoorList.clear()
            userFamilyDeviceList(lastFamilyId,pageNumber,pageSize,activity!!)
        }

    }
}
