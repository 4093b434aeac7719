/*
 * Wraps a nullable list of FamilyBean entries, which starts as null rather than empty.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.util.ArrayList

class FamilyTemp {
    var list: ArrayList<FamilyBean>? = null
}
