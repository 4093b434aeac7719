/*
 * Declares nothing beyond the base response except a fixed serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AddFamilyResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = -925145797861673095L
    }
}
