/*
 * Serializable holder of four nullable strings (name, id, iotId and type), all null until set.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class EquipmentBean : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var name: String? = null
    var id: String? = null
    var iotId: String? = null
    var type: String? = null
}
