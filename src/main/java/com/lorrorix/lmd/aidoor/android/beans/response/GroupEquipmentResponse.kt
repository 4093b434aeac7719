/*
 * Serializable response that adds a nullable GroupEquipmentTemp result to the fields inherited
 * from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class GroupEquipmentResponse() : BaseResponseBean(),Serializable {
    companion object {
        private const val serialVersionUID = -8846220565807468942L
    }

    var result: GroupEquipmentTemp? = null
}
