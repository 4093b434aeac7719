/*
 * Reply wrapper on BaseResponseBean carrying a nullable, settable UserFamilyListBean as its
 * result.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class UserFamilyListRespone :BaseResponseBean(),Serializable {

    companion object {
        private const val serialVersionUID = -2411521413565547575L
    }

    var result: UserFamilyListBean?= null
}
