/*
 * Serializable record of one feedback type: its key and name, an integer sort order that defaults
 * to zero, and creation and update times as strings.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class FeedBackBean constructor(): Serializable {
    companion object {
        private const val serialVersionUID = 8047801459594847347L
    }
    var feedTypeId:String? = null//	反馈类型主键
    var feedTypeName:String? = null//	反馈类型名称
    var sort:Int = 0//	排序
    var createdTime:String? = null//	创建时间
    var updatedTime:String? = null//	修改时间
}
