/*
 * Login payload that holds a nullable token, an expire_time that defaults to zero, and nested user
 * details.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class LoginDataBean {
    var token: String? = null
    var expire_time: Long = 0
    var userInfo: UserInfoBean? = null

    /**
     * Declared nested rather than inner, so its instances hold no reference to a LoginDataBean.
     */
    class UserInfoBean {
        var userId: String? = null
        var userName: String? = null
        var isSex: Boolean = false
        var lastFamilyId: String? = null
        var createdTime: String? = null
        var lastFamilyName: String? = null
        var isOpenPush: Boolean = false
    }
}
