/*
 * Holds one feedback record as mutable properties that survive Java serialization. Text fields
 * start as null and the two Int codes start at 0, so a missing code reads as 0.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class MyFeedbackBean : Serializable {

    var feedBackId:String?=null
    var feedDesc: String? = null
    //图片地址
    var feedDescFile: String? = null
    //操作终端
    var feedBackType: Int = 0
    //状态码
    var status: Int = 0
    //联系人姓名
    var contactName: String? = null
    //联系方式
    var contactMobile: String? = null
    //发生时间
    var occerTime: String? = null
    //更新时间
    var updatedTime: String? = null
    //解决方案
    var dealNote: String? = null
    //管理员id
    var adminId: String? = null
    //创建时间
    var createdTime: String? = null
    //删除时间
    var deletedTime: String? = null
    var userId: String? = null

    companion object {

        /**
         * Fixed serialization version id; changing it makes instances serialized earlier fail to
         * deserialize.
         */
        private const val serialVersionUID = -5758373309551419233L
    }
}
