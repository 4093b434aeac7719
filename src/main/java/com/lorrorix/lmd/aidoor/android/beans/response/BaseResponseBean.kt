package com.lorrorix.lmd.aidoor.android.beans.response

/**
 * The envelope every response shares; subclasses add their own result.
 */
open class BaseResponseBean {
    var code: Int = 0
    var message: String? = null
}
