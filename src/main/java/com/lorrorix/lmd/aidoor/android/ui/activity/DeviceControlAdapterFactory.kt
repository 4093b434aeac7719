/*
 * Builds the device list adapter: invoking the factory creates a SlimAdapter that binds
 * item_device_control rows through DeviceItemInjector and attaches it to the activity's rlv_device
 * list, which must already be in the content view.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.widget.ListViewForScrollView
import net.idik.lib.slimadapter.SlimAdapter

class DeviceControlAdapterFactory(val activity: DeviceControlActivity)  : () -> SlimAdapter {
    /**
     * 获取列表适配器
     */
    override fun invoke(): SlimAdapter {
        return SlimAdapter.create()
                .register(R.layout.item_device_control,DeviceItemInjector(this))
                .attachTo(activity.findViewById<ListViewForScrollView>(R.id.rlv_device))
    }
}
