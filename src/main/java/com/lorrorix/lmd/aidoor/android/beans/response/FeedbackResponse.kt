/*
 * Response that adds a nullable FeedbackTemp result and does not implement Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class FeedbackResponse : BaseResponseBean() {
    var result: FeedbackTemp? = null
}
