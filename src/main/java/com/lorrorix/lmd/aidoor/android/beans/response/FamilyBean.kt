package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class FamilyBean : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var userName: String? = null
    var mobile: String? = null
    /**
     * 1 shows the member as 管理员.
     */
    var status: Int? = 0
    /**
     * 1 when the member is the family's admin.
     */
    var admin: Int? = 0
    var familyId: String? = null
    var userId: String? = null
}
