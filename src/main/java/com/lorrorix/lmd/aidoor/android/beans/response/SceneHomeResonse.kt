/*
 * Reply wrapper on BaseResponseBean carrying a nullable, reassignable SceneTempBean result.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class SceneHomeResonse : BaseResponseBean(), Serializable {
    var result: SceneTempBean? = null

}
