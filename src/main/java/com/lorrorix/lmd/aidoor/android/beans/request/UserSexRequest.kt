/*
 * Wraps a user's sex as one nullable Int that starts at 0.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

class UserSexRequest {
    var sex :Int?= 0
}
