/*
 * Reply type adding no fields to BaseResponseBean, only its own serialization version id.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDeviceResponse : BaseResponseBean(), Serializable {

    companion object {
        private const val serialVersionUID = -6946245852691936905L
    }

}
