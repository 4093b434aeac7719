/*
 * Shows a full-screen warning image that the back key cannot dismiss. The only way out is the
 * all-clear button, which posts AllClearEvent on EventBus and then finishes.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.event.AllClearEvent
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_tran_warning.*

import org.greenrobot.eventbus.EventBus

/**
 * WarningActivity
 *
 * 告警界面
 */
class WarningActivity : BaseActivity() {
    override val title = ""

    override val layoutResId = R.layout.activity_tran_warning

    override val isStatusBarTransient = true

    /**
     * Ignoring back leaves the all-clear button as the only way to leave this screen.
     */
    override fun onBackPressed() {
        return
    }

    override fun getIntentMessageData() {

    }

    var iconList = ArrayList<String>()

    override fun initView() {
        // RESOURCE keeps only the decoded, transformed image in Glide's disk cache, not the
        // original data.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(this).load(R.mipmap.waning).apply(options).into(findViewById<ImageView>(R.id.tv_warning))

        tv_all_clear.clickThrottleFirst {
            // The control screen reloads the device's details on this event.
            EventBus.getDefault().post(AllClearEvent())
            finish()
        }

    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
