/*
 * Serializable group of messages under one messageDate string; messageList starts as null, so
 * readers must handle null as well as an empty list.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable
import java.util.ArrayList

class MessageBeanTemp constructor() : Serializable {
    companion object {
        private const val serialVersionUID = 3189247545656136836L
    }
    var messageDate:String? = null
    var messageList:ArrayList<MessageBean>? = null

}
