/*
 * Reply wrapper on BaseResponseBean carrying the sub-device detail payload as a nullable
 * SubDeviceDetailsResult.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDeviceDetailsResponse : BaseResponseBean(), Serializable {

    var result: SubDeviceDetailsResult?=null

    companion object {
        private const val serialVersionUID = -7581644268779979086L
    }
}
