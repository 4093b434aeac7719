/*
 * Response bean that adds nothing to BaseResponseBean except a fixed serialization version id.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class EditGroupResponse: BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = -925145797861673095L
    }
}
