/*
 * Holds one action of a scene linkage. Every field, isSubAction included, is a nullable string.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import java.io.Serializable

class ScenesActions : Serializable {

    var actionId: String? = null
    var isSubAction: String? = null
    var intelligenceId: String? = null
    var createdTime: String? = null
    var updatedTime: String? = null
    var deletedTime: String? = null
    var subActionName: String? = null
    var actionName: String? = null
    /**
     * Kept as a String here, whereas ScenesActionsBean declares actionKey as Int?.
     */
    var actionKey: String? = null
    var actionValue: String? = null
    var actionDeviceId: String? = null
    var actionType: String? = null
    var actionIco: String? = null
}
