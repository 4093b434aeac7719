/*
 * Serializable response that carries a nullable GroupTempBean result.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class GroupResponse: BaseResponseBean,Serializable {
    companion object {
        private const val serialVersionUID = 2028771116220890458L
    }
    /**
     * The class has no primary constructor, so this secondary constructor implicitly calls
     * BaseResponseBean's no-argument constructor.
     */
    constructor()
    var result: GroupTempBean? = null
}
