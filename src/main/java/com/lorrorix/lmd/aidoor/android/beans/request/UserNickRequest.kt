/*
 * Holds one nullable user name, which stays null until set.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

class UserNickRequest {
    var userName: String? = null
}
