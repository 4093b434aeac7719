/*
 * Extends the base response with a nullable version-check result holding an integer type (0 by
 * default) and three nullable strings.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class CheckAppVersionResponse : BaseResponseBean(), Serializable {

    var result: ResultBean? = null

    /**
     * Must be Serializable itself, because the outer object holds it in a field.
     */
    class ResultBean:Serializable{

        var type: Int = 0
        var vision: String? = null
        var bugs: String? = null
        var iosLoadUrl: String? = null

    }

    companion object {
        private const val serialVersionUID = -646250912845282504L
    }
}
