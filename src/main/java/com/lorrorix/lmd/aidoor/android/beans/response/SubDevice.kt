/*
 * Describes one sub-device by id, type, name and icon strings, plus its list of actions.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDevice : Serializable {
    /**
     * Starts as an empty list, but the type still allows null.
     */
    var deviceSubAction: ArrayList<DeviceSubActionBean>? = ArrayList()
    var subdeviceId: String? = null
    //子设备标识号
    var subdeviceType: String? = null
    //子设备分类
    var subdeviceName: String? = null
    //子设备名称
    var subdeviceIco: String? = null // 子设备图标


    companion object {

        private const val serialVersionUID = -9171017781080426265L
    }

}
