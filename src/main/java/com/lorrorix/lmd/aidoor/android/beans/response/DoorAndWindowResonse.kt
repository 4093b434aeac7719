/*
 * Response bean that adds a nullable result to the fields it inherits from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DoorAndWindowResonse : BaseResponseBean(), Serializable {
    /**
     * 门信息
     */
    var result: DoorAndWindowTemp? = null
    companion object {
        private const val serialVersionUID = -2569119181047524363L
    }

}
