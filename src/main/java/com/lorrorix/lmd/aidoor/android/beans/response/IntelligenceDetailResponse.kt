/*
 * Serializable response that adds a nullable intelligenceDetailBean result to the fields inherited
 * from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class IntelligenceDetailResponse : BaseResponseBean (), Serializable {
    companion object {
        private const val serialVersionUID = -6637962585799413808L
    }
    var result: intelligenceDetailBean? = null
}
