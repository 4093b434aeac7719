/*
 * Describes one door or window device using nullable strings, one Boolean flag and two Int codes.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DoorAndWindowBean : Serializable {

    var aliiotId: String? = null
    var brandCode: String? = null
    var createdTime: String? = null

    var deviceIco: String? = null
    var deviceName: String? = null
    var deviceNikeName: String? = null
    var deviceTokens: String? = null
    var familyDeviceId: String? = null
    var familyId: String? = null
    var groupDeviceId: String? = null
    /**
     * This is the only non-nullable property, and it starts as false.
     */
    var isChecked: Boolean = false
    var sensorCode: String? = null
    var typeCode: String? = null
    var updatedTime: String? = null
    companion object {
        private const val serialVersionUID = 1503336904749228150L
    }

    /**
     * status and autoMode start at -1 rather than null, so -1 marks a value that was never set.
     */
    var status: Int? = -1
    var autoMode: Int? = -1
}
