/*
 * Holds a condition's key, value, name and timestamps as nullable strings, serializable with a
 * fixed UID.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import java.io.Serializable

class AutoConditionsBean:Serializable{

    var conditionKey: String? = null
    var conditionValue: String? = null
    var createdTime: String? = null
    var updatedTime: String? = null
    var deletedTime: String? = null
    var conditionName: String? = null

    companion object {
        private const val serialVersionUID = -6463010085528269958L
    }
}
