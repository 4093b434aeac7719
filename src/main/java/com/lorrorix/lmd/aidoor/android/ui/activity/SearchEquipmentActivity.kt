/*
 * Lists the equipment that a search finds for one family, and lets the user open activation for
 * any entry. initView binds the list and the buttons. initData, the search button and a
 * WifiSetEvent each show a progress dialog and call searchMiniboxd with familyId and this
 * activity. The reply comes back later through onEvent, which refills the list or toggles the
 * empty layout. An EquipmentActivationResponse closes the screen.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.WifiSetEvent
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentActivationResponse
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentBean
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.searchMiniboxd
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import net.idik.lib.slimadapter.SlimAdapter

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class SearchEquipmentActivity : BaseActivity() {
    override val title: String
        get() = ""
    override val layoutResId: Int
        get() = R.layout.activity_search_equipment
    override val isStatusBarTransient: Boolean = true

    var mRecyclerView: RecyclerView? = null
    /**
     * Holds the latest search result. Each EquipmentResponse replaces it entirely, and it can
     * become null.
     */
    var box_id: ArrayList<EquipmentBean>? = arrayListOf()

    /**
     * The adapter is built on first use, which happens only in onEvent. initView must therefore
     * already have set mRecyclerView, so that the adapter attaches to the real list view.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register<EquipmentBean>(R.layout.item_search_equipment) { data, injector ->
                injector.text(R.id.tv_equipment_name, data.name)
                injector.text(R.id.tv_equipment_number, "设备号：${data.id}")
                // The Activate button passes the row's id, iotId and type as extras under those
                // same key names.
                injector.clicked(R.id.tv_activate) {
                    startActivity<EquipmentActivationActivity>(
                        "id" to data.id,
                        "iotId" to data.iotId,
                        "type" to data.type
                    )
                }
            }
            .attachTo(mRecyclerView)
    }

    var familyId: String = ""

    override fun getIntentMessageData() {
        // This must run before initData, because every search sends familyId.
        familyId = intent.getStringExtra("familyId")
    }

    override fun initView() {
        mRecyclerView = find<RecyclerView>(R.id.recyler_view)
        mRecyclerView?.layoutManager =LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<ImageView>(R.id.iv_back).clickThrottleFirst {
            finish()
        }
        findViewById<TextView>(R.id.tv_search_equipment).clickThrottleFirst {
            initData()
        }
        findViewById<TextView>(R.id.tv_wifi).clickThrottleFirst {
            startActivity<WiFiConnectionActivity>()
        }
    }

    override fun initData() {
        showProgressBarDialog("设备搜索中...")
        searchMiniboxd(familyId, this)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        // The dialog is hidden for every event, including unrelated ones, before the event type is
        // checked. The WifiSetEvent branch then shows it again.
        hideProgressBarDialog()
        when (event) {
            //搜索设备
            is EquipmentResponse -> {
                box_id = event.result?.box_id
                // A null or empty box_id empties the list and shows the empty layout.
                if (box_id == null || box_id!!.isEmpty()) {
                    adapter.updateData(box_id).notifyDataSetChanged()
                    findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.VISIBLE
                } else {
                    adapter.updateData(box_id).notifyDataSetChanged()
                    findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.GONE
                }
            }
            is WifiSetEvent -> {
                // After a Wi-Fi setting event, this repeats the same search that initData starts.
                showProgressBarDialog("设备搜索中...")
                searchMiniboxd(familyId, this)
            }
            is EquipmentActivationResponse -> {
                // A completed activation closes this list screen.
                finish()
            }
        }
    }
}
