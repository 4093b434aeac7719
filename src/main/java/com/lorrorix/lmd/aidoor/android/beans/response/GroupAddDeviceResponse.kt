/*
 * Serializable response with no members beyond those inherited from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class GroupAddDeviceResponse : BaseResponseBean(), Serializable{
    companion object {
        private const val serialVersionUID = 10436131851668398L
    }
}
