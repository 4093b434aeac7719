/*
 * Response bean that adds no fields to BaseResponseBean and declares a fixed serialization version
 * id.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class EditDeviceNickResponse : BaseResponseBean(), Serializable {

    companion object {
        private const val serialVersionUID = 5161303418986713253L
    }
}
