/*
 * Serializable response that adds one nullable result field, an EquipmentTemp, to what
 * BaseResponseBean carries.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class EquipmentResponse() : BaseResponseBean(),Serializable {
    companion object {
        private const val serialVersionUID = -3297351227695904350L
    }

    var result: EquipmentTemp? = null
}
