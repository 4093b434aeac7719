/*
 * Starts activation of a device and closes itself once a successful activation response arrives.
 * The device id, type and iotId come from the launching intent, and the family id is read from
 * stored preferences in initView. Tapping activate opens EquipmentActivationResultActivity and
 * then calls activationMinibox with these values. onEvent finishes this screen only when an
 * EquipmentActivationResponse carries code 200.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentActivationResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.activationMinibox
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_equipment_activation.*
import org.jetbrains.anko.startActivity

class EquipmentActivationActivity : BaseActivity() {
    var id: String? = null
    var type: String? = null
    var iotId: String? = null
    var lastFamilyId:String? = null
    override val title: String
        get() = "设备 WIFI连接"
    override val layoutResId: Int
        get() = R.layout.activity_equipment_activation
    override val isStatusBarTransient: Boolean
        get() = true

    override fun getIntentMessageData() {
        id = intent.getStringExtra("id")
        type = intent.getStringExtra("type")
        iotId = intent.getStringExtra("iotId")
    }

    override fun initData() {
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        when (event) {
            is EquipmentActivationResponse -> {
                // Any other code is ignored, leaving the screen open with no message.
                if(event.code ==200){
                    Toast.makeText(this,"设备激活成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }

    }

    override fun initView() {
        // Falls back to an empty string when nothing is stored, and that value is passed to
        // activationMinibox unchanged.
        lastFamilyId = SPUtils.get(this,"lastFamilyId", "") as String
        clickThrottleFirst(tv_activation) {
            startActivity<EquipmentActivationResultActivity>()
            activationMinibox(iotId,lastFamilyId,id,type,this)
        }

    }

}
