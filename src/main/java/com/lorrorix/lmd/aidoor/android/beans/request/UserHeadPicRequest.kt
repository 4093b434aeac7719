/*
 * Wraps a user head picture value as a single nullable string.
 */
package com.lorrorix.lmd.aidoor.android.beans.request

class UserHeadPicRequest {

    var userHeadpic: String? = null
}
