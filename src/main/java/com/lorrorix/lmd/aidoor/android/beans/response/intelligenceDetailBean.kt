/*
 * Serializable holder of one scene's name, icon, home-page flag, condition number and its lists of
 * actions and auto conditions. Only intelligenceCondition is non-nullable, and it starts at 0;
 * place is nullable but also starts at 0.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import com.lorrorix.lmd.aidoor.android.beans.request.AutoConditions
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions
import java.io.Serializable
import java.util.ArrayList

class intelligenceDetailBean : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var intelligenceName: String? = null
    var intelligenceIco: String? = null
    /**
     * 1 when the scene shows on the home page.
     */
    var place: Int? = 0
    var intelligenceCondition: Int = 0
    var scenesActions: ArrayList<ScenesActions>? = null
    var autoConditions: ArrayList<AutoConditions>? = null
}
