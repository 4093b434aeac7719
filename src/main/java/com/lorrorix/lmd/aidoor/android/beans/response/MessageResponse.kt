/*
 * Response that adds a nullable MessageTemp result; it is not itself Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class MessageResponse: BaseResponseBean() {
    var result: MessageTemp? = null
}
