/*
 * Holds one sub-action of a device as five nullable strings, with a fixed serialization version
 * id.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DeviceSubActionBean : Serializable {
    var actionId: String? = null
    var subdeviceId: String? = null
    var actionName: String? = null
    var actionControlCode: String? = null
    var actionNote: String? = null

    companion object {
        private const val serialVersionUID = -1893701777915873316L
    }
}
