/*
 * Declares nothing beyond the base response except a fixed serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DeleteGroupResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = 7010519056085004967L
    }
}
