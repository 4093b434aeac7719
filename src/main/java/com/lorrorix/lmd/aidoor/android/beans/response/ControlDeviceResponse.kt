/*
 * Reuses the base response unchanged, adding only a fixed serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class ControlDeviceResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = -6393902239513494753L
    }

}
