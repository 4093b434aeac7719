/*
 * Serializable wrapper around a nullable list of ListBean entries. Each entry holds a family's id,
 * name and address, plus familyAimension and familyLongitude as coordinate strings. All of these
 * are nullable and null until set.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable
import java.util.ArrayList

class UserFamilyListBean : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var list: ArrayList<ListBean>? = null

    class ListBean : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }

        var familyId: String? = null
        var familyName: String? = null
        var familyAddress: String? = null
        var familyAimension: String? = null
        var familyLongitude: String? = null
    }
}
