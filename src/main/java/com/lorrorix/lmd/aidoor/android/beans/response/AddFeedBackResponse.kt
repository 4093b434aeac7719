/*
 * Reuses the base response unchanged, adding only a fixed serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AddFeedBackResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = -925145797861673095L
    }
}
