/*
 * Response that adds a nullable LoginDataBean result; it is not itself Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class LoginResultBean : BaseResponseBean() {
    var result: LoginDataBean? = null

}
