/*
 * Response that adds a nullable FamilyTemp result; unlike several sibling responses, it does not
 * implement Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class FamilyResponse : BaseResponseBean() {
    var result: FamilyTemp? = null
}
