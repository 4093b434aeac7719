/*
 * Entry screen for creating a smart rule. Each row opens the scenario or the custom settings
 * screen with empty ids. onEvent closes this screen when a creation response with code 200
 * arrives, so the user does not return to it.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.AddIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_add_smart.*

import org.jetbrains.anko.startActivity

/**
 * 添加智能
 *
 */
class AddSmartActivity : BaseActivity() {

    override val title: String = ""
    override val layoutResId: Int = R.layout.activity_add_smart
    override val isStatusBarTransient: Boolean
        get() = true

    override fun initView() {
        iv_back.clickThrottleFirst { finish() }
        // Both ids are put in as empty strings, so the settings screen reads "" for them, not
        // null.
        rl_scenario.clickThrottleFirst { startActivity<ScenarioSettingActivity>("intelligenceId" to "", "familyId" to "")  }
        rl_custom.clickThrottleFirst { startActivity<SmartSettingActivity>("intelligenceId" to "", "familyId" to "") }
    }

    override fun initData() {
    }

    override fun getIntentMessageData() {
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        //接收到新增智能成功消息后退出当前页面
        if (event is AddIntelligenceResponse){
            if (event.code == 200)
                finish()
        }
    }
}
