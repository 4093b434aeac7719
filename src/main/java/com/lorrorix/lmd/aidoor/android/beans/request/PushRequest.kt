/*
 * Carries a device's tokens, name, maker and versions, plus whatever BaseResponseBean declares.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

import com.lorrorix.lmd.aidoor.android.beans.response.BaseResponseBean

class PushRequest : BaseResponseBean() {
    var deviceTokens: String? = null
    /**
     * Defaults to "1" unless a caller sets it.
     */
    var deviceType: String? = "1"
    var deviceName: String? = null
    var deviceFactory: String? = null
    var deviceVersion: String? = null
    var appVersion: Int? = null
}
