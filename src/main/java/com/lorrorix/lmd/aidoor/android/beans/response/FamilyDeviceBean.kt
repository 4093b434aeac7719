/*
 * Serializable record of one device in a family. It holds ids, timestamps, the name and icon, and
 * the type and brand codes as nullable strings, plus integer status and mode values that default
 * to zero.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class FamilyDeviceBean constructor() : Serializable{
    companion object {
        private const val serialVersionUID = 7254699854979093121L
    }
    var sensorCode:String? = null//	设备
    var createdTime:String? = null//	创建时间
    var updatedTime:String? = null//	更新时间
    var familyDeviceId:String? = null//	主键id
    var status:Int = 0//	状态
    var familyId:String? = null//	家庭id
    var aliiotId:String? = null//	阿里云设备id
    var deviceTokens:String? = null//	设备token
    var typeCode:String? = null//	设备类型code
    var deviceName:String? = null//	设备名称
    var deviceIco:String? = null//	设备图标
    var brandCode:String? = null//	设备厂商code
    var autoMode:Int = 0//	自动编号
    /**
     * This is the only Boolean field, and it starts false, so a new instance reads as unchecked
     * until something sets it.
     */
    var isChecked:Boolean = false

}
