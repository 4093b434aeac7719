/*
 * Carries a new scene linkage's settings with its action and condition lists. Both element classes
 * are Serializable, so the whole graph serializes.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import java.io.Serializable
import java.util.ArrayList

/**
 * 创建场景联动
 */
class AddSceneRequest : Serializable {
    var familyId: String? = null
    var intelligenceType: Int? = 0 //场景联动类型
    var intelligenceName: String? = null //场景联动名称
    var intelligenceIco: String? = null //场景联动图标
    var place: Int? = 0 //场景联动位置
    var intelligenceCondition: Int? = 0
    var scenesActions: ArrayList<ScenesActions>? = null
    var autoConditions: ArrayList<AutoConditions>? = null

    companion object{
        /**
         * A fixed UID keeps earlier serialized instances readable after compatible edits.
         */
        private const val serialVersionUID:Long = 5291876878790761471L
    }
}
