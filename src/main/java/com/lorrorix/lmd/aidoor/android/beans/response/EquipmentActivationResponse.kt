/*
 * Serializable response that adds no members to what it inherits from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class EquipmentActivationResponse : BaseResponseBean(),Serializable {
    companion object {
        private const val serialVersionUID = 6221570019731984847L
    }
}
