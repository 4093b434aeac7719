/*
 * Fills one device row of the control list from a SubDevice and the owning activity's current
 * state. The icon name is looked up in the activity's iconListShow, and the string at the same
 * position in iconList is drawn with the asset icon font. The subdeviceId then picks the row
 * style: id "3" shows a percentage in tv_value, while ids 9, 4, 6, 5, 8 and 11 show a coloured dot
 * in iv_state, built from the matching status field of deviceControlState.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.graphics.Typeface
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.SubDevice
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class DeviceItemInjector(private val factory: DeviceControlAdapterFactory): SlimInjector<SubDevice> {

    override fun onInject(data: SubDevice, injector: IViewInjector<IViewInjector<*>>) {
        val activity = factory.activity
        //取出icon的view
        val view = injector.findViewById(R.id.tv_img) as SupperTextView
        //按图标名称查找对应的字体图标字符
        val indexOf = activity.iconListShow.indexOf(data.subdeviceIco)
        // A name that is not found gives -1 and leaves the view's text as it was.
        if (indexOf != -1) {
            view.text = activity.iconList[indexOf]
        }
        //设置字体 通过asset
        val tf = Typeface.createFromAsset(activity.assets, "iconfont/iconfont.ttf")
        view.typeface = tf
        view.textSize = 28f
        // Ids not listed here change neither iv_state nor tv_value visibility, so those views keep
        // what the layout or an earlier bind set.
        when (data.subdeviceId) {
            "3" -> {
                injector.gone(R.id.iv_state)
                injector.visible(R.id.tv_value)
                // A subunitValue of "21" shows "21%"; before any oxygen status is present, a dash
                // is shown.
                if (activity.deviceControlState?.o2Status != null) {
                    injector.text(
                            R.id.tv_value,
                            "${activity.deviceControlState?.o2Status?.subunitValue}%")
                } else {
                    injector.text(R.id.tv_value, "-")
                }
            }
            "9" -> {
                injector.visible(R.id.iv_state)
                injector.gone(R.id.tv_value)
                // The dot is green only when subunitValue is exactly "01" and grey for any other
                // value, while a null status leaves the image untouched. Ids 4, 6, 5, 8 and 11
                // apply the same rule to their own status fields.
                if (activity.deviceControlState?.windStatus != null) {
                    if (activity.deviceControlState?.windStatus?.subunitValue == "01") {
                        injector.image(R.id.iv_state,R.drawable.shape_green_point)
                    } else {
                        injector.image(R.id.iv_state,R.drawable.shape_ffb9b9b9_point)
                    }
                }
            }
            "4" -> {
                injector.visible(R.id.iv_state)
                injector.gone(R.id.tv_value)
                if (activity.deviceControlState?.ch4Status != null) {
                    if (activity.deviceControlState?.ch4Status?.subunitValue == "01") {
                        injector.image(R.id.iv_state,R.drawable.shape_green_point)
                    } else {
                        injector.image(R.id.iv_state,R.drawable.shape_ffb9b9b9_point)
                    }
                }
            }
            "6" -> {
                injector.visible(R.id.iv_state)
                injector.gone(R.id.tv_value)
                if (activity.deviceControlState?.smokeStatus != null) {
                    if (activity.deviceControlState?.smokeStatus?.subunitValue == "01") {
                        injector.image(R.id.iv_state,R.drawable.shape_green_point)
                    } else {
                        injector.image(R.id.iv_state,R.drawable.shape_ffb9b9b9_point)
                    }
                }
            }
            "5" -> {
                injector.visible(R.id.iv_state)
                injector.gone(R.id.tv_value)
                if (activity.deviceControlState?.coStatus != null) {
                    if (activity.deviceControlState?.coStatus?.subunitValue == "01") {
                        injector.image(R.id.iv_state,R.drawable.shape_green_point)
                    } else {
                        injector.image(R.id.iv_state,R.drawable.shape_ffb9b9b9_point)
                    }
                }
            }
            "8" -> {
                injector.visible(R.id.iv_state)
                injector.gone(R.id.tv_value)
                if (activity.deviceControlState?.rainStatus != null) {
                    if (activity.deviceControlState?.rainStatus?.subunitValue == "01") {
                        injector.image(R.id.iv_state,R.drawable.shape_green_point)
                    } else {
                        injector.image(R.id.iv_state,R.drawable.shape_ffb9b9b9_point)
                    }
                }
            }
            "11" -> {
                injector.visible(R.id.iv_state)
                injector.gone(R.id.tv_value)
                if (activity.deviceControlState?.faultStatus != null) {
                    if (activity.deviceControlState?.faultStatus?.subunitValue == "01") {
                        injector.image(R.id.iv_state,R.drawable.shape_green_point)
                    } else {
                        injector.image(R.id.iv_state,R.drawable.shape_ffb9b9b9_point)
                    }
                }
            }
        }
    }
}
