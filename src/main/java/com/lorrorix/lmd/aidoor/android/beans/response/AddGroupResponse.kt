/*
 * Extends the base response with a nullable GroupBean result and a fixed serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AddGroupResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = 7010519056085004967L
    }

    var result: GroupBean? = null
}
