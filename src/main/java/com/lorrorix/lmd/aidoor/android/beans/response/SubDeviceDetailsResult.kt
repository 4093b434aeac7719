/*
 * Holds the detail view of one family device: identifiers, token, type and brand codes, name and
 * icon, online status, its sub-devices and a SubDeviceDisplay grouping of them.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDeviceDetailsResult : Serializable {
    var familyId: String? = null
    //家庭id
    var familyDeviceId: String? = null
    //家庭设备id
    var deviceTokens: String? = null
    //智能设备token
    var typeCode: String? = null
    //智能设备分类标识号
    var sensorCode: String? = null
    var aliiotId: String? = null
    //设备在阿里云平台的id
    var deviceName: String? = null
    //设备名称
    var deviceIco: String? = null
    //设备图标
    var subDevice: ArrayList<SubDevice>? = null
    var subDeviceDisplay: SubDeviceDisplay? = null
    /**
     * Online state is kept as a String here, unlike the Int status in SubDeviceResult.
     */
    var status: String? = null
    //在线离线
    var brandCode: String? = null
    // 品牌标识号

    companion object {

        private const val serialVersionUID = -3667875896868299154L
    }
}
