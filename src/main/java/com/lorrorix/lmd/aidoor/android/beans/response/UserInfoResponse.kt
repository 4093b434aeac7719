/*
 * Adds a nullable UserInfoBean result to the inherited code and message fields.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class UserInfoResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var result: UserInfoBean? = null
}
