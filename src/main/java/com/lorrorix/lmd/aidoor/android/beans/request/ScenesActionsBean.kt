/*
 * Holds an action's key, value, type and timestamps, serializable with a fixed UID.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import java.io.Serializable

class ScenesActionsBean:Serializable{
    /**
     * Nullable but starts at 0, so it reads 0 until set.
     */
    var actionKey: Int? = 0
    var actionValue: String? = null
    var actionType: String? = null
    var createdTime: String? = null
    var updatedTime: String? = null
    var deletedTime: String? = null

    companion object {
        private const val serialVersionUID = 4764463182650789228L
    }
}
