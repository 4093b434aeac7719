/*
 * Reply wrapper extending BaseResponseBean that carries a nullable ProblemTemp holding the help
 * entry list.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class ProblemResponse : BaseResponseBean(), Serializable {

    val result: ProblemTemp? = null

    companion object {

        private const val serialVersionUID = 4898777047800262102L
    }
}
