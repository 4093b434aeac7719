/*
 * Holds one condition of a scene linkage as nullable strings, each defaulting to null.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import java.io.Serializable

/**
 * With no declared serialVersionUID, Java serialization derives one from the class shape.
 */
class AutoConditions : Serializable {

    var autoConditionId: String? = null
    var intelligenceId: String? = null
    var createdTime: String? = null
    var updatedTime: String? = null
    var deletedTime: String? = null
    var conditionIco: String? = null
    var conditionKey: String? = null
    var conditionValue: String? = null
    var conditionName: String? = null
}
