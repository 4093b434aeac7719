/*
 * Groups sub-devices into header, middle and footer lists; each starts empty and Kotlin code
 * cannot assign null to them.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SubDeviceDisplay : Serializable {
    var header: ArrayList<SubDevice> = ArrayList()
    var middle: ArrayList<SubDevice> = ArrayList()
    var footer: ArrayList<SubDevice> = ArrayList()

    companion object {

        private const val serialVersionUID = -1794515820521201837L
    }

}
