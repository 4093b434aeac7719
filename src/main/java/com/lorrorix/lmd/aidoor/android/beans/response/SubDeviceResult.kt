/*
 * Holds one device with its sub-unit list as serializable mutable properties. subDeviceData keeps
 * sub-device data as a single String beside the typed subDevice list. autoMode and status start at
 * -1 rather than 0, so an unset value stays distinct from 0.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDeviceResult : Serializable {

    var familyDeviceId: String? = null
    //设备id
    var deviceTokens: String? = null
    //设备token
    var sensorCode: String? = null
    //传感码
    var autoMode: Int = -1
    //自动模式
    var deviceName: String? = null
    //设备名称
    var typeCode: String? = null
    //设备分类标识号
    var brandCode: String? = null
    //品牌标识号
    var deviceIco: String? = null
    //设备图标
    var status: Int = -1
    //在线离线
    var hid: String? = null
    //hid string
    var subDeviceData: String? = null
    //子设备数据
    var subDevice: List<SubDeviceBean>? = null


    companion object {

        private const val serialVersionUID = -3238112402198844564L
    }

}
