/*
 * Holds one sub-unit reading as strings: code, name, value and a note on the value, all null until
 * set.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDeviceBean : Serializable {

    var subunitCode: String? = null
    var subunitName: String? = null
    //子单元值
    var subunitValue: String? = null
    var subunitValueNote: String? = null

    companion object {
        private const val serialVersionUID = 6284097524308454856L
    }
}
