/*
 * Wraps one nullable display string in a serializable object with a fixed version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DateBean : Serializable {

    var showData: String? = null

    companion object {
        private const val serialVersionUID = -6342451085026683775L
    }
}
