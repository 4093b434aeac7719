/*
 * Placeholder screen for after-sales repair that only gives BaseActivity its title, layout and
 * status-bar flag, with no views wired and no data loaded.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

/*
* 售后维修
* */
class AfterSalesMaintenanceActivity : BaseActivity() {
    override val title: String = "售后维修"
    override val layoutResId: Int = R.layout.activity_after_sales_maintenance
    override val isStatusBarTransient: Boolean
        get() = true

    override fun initView() {

    }

    override fun initData() {
    }

    override fun getIntentMessageData() {
    }

}
