/*
 * Holds one scene entry for a family as serializable mutable properties. Condition, type, state,
 * place and sort are Int codes that default to 0, while deviceTotal is kept as a String.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SceneBean : Serializable {

    var intelligenceId: String? = null
    var intelligenceName: String? = null
    //智能条件ID
    var intelligenceCondition: Int = 0
    //智能Type
    var intelligenceType: Int = 0
    var state: Int = 0
    var intelligenceIco: String? = null
    //    所属位置
    var place: Int=0
    var deviceTotal: String? = null
    var familyId: String? = null
    //    排序
    var sort: Int=0
    var createdTime: String? = null
    var updatedTime:String? = null
    var deletedTime: String? = null

    companion object {

        private const val serialVersionUID = 8678617285334294286L
    }
}
