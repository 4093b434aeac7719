/*
 * Serializable record of one message: its sender role, type and level as integers that default to
 * zero, its content, title, description and id as strings, and its creation and update times.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class MessageBean constructor() : Serializable {
    companion object {
        private const val serialVersionUID = 7169825527741457197L
    }
    var sendType:Int = 0//	发送角色
    var messageType:Int = 0//	消息类型
    var messageRank:Int = 0//	消息等级
    var messageContent:String? = null//	消息内容
    var createdTime:String? = null//	创建时间
    var messageDesc:String? = null//	消息描述
    var updatedTime:String? = null//	更新时间
    var messageId:String? = null//	消息id
    var messageTitle:String? = null//	消息标题
}
