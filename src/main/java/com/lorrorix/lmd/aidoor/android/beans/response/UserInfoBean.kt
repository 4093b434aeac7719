/*
 * Serializable holder of a user's name, head picture and sex code, all nullable and null until
 * set.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class UserInfoBean : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var userName: String? = null
    var userHeadpic: String? = null
    /**
     * 0 保密, 1 男, 2 女.
     */
    var sex: Int? = null
}
