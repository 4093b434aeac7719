/*
 * Serializable wrapper around one nullable list of SceneBean, null until set, with fixed
 * serialVersionUID.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable
import java.util.ArrayList

class SceneTempBean : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    var list: ArrayList<SceneBean>? = null
}
