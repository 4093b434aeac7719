/*
 * Serializable response that adds no members to what it inherits from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class ModifyUserInfoResponse : BaseResponseBean() , Serializable {
    companion object {
        private const val serialVersionUID = -925145797861673095L
    }

}
