/*
 * Serializable response that adds a nullable FamilyDeviceTemp result to the fields inherited from
 * BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class FamilyDeviceResponse constructor() : BaseResponseBean(), Serializable {

    companion object {
        private const val serialVersionUID = 7177159783100658427L
    }
    var result: FamilyDeviceTemp? = null
}
