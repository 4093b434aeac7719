/*
 * Describes a scene linkage with id, timestamps and action and condition lists; unlike
 * AddSceneRequest it is not Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import java.util.ArrayList

class IntelligenceRequest {
    var intelligenceId: String? = null
    var familyId: String? = null
    var createdTime: String? = null
    var updatedTime: String? = null
    var deletedTime: String? = null
    /**
     * These Ints are non-null and start at 0, so an unset value reads as 0, not null.
     */
    var intelligenceType: Int = 0
    var intelligenceName: String? = null
    var intelligenceIco: String? = null
    var sort: Int = 0
    var place: Int = 0
    var intelligenceCondition: Int = 0
    var scenesActions: ArrayList<ScenesActions>? = null
    var autoConditions: ArrayList<AutoConditions>? = null
}
