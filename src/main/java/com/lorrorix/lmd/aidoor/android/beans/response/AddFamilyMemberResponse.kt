/*
 * Adds no fields to the base response and only pins a serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AddFamilyMemberResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = 7010519056085004967L
    }
}
