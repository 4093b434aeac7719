/*
 * Reply wrapper on BaseResponseBean with a settable SceneTempBean result, the same shape as
 * SceneHomeResonse.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SceneResonse : BaseResponseBean(), Serializable {
    var result: SceneTempBean? = null

    companion object {

        private const val serialVersionUID = -2294765940641030406L
    }
}
