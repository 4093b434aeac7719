/*
 * Serializable record of one device group in a family, with every field a nullable string.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class GroupBean constructor() : Serializable {
    companion object {
        private const val serialVersionUID = 8801031922659384671L
    }
    var updatedTime: String? = null//	更新时间
    var groupName: String? = null//	组名
    /**
     * Holds all device ids in a single string rather than a list, so readers get them unparsed.
     */
    var deviceIds: String? = null//	设备id列表
    var familyId: String? = null//	家庭id
    var groupId: String? = null//	主键id
    var createdTime: String? = null//	创建时间
    /**
     * Stored as text, so ordering by it as a string would put "10" before "2".
     */
    var sort: String? = null//	排序值
}
