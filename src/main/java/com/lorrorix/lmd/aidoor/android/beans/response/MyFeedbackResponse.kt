/*
 * Reply wrapper extending BaseResponseBean whose only extra data is a nullable, read-only result.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class MyFeedbackResponse : BaseResponseBean(), Serializable {

    val result: MyFeedBackTemp?=null
    companion object {
        private const val serialVersionUID = 65472451971331353L
    }
}
