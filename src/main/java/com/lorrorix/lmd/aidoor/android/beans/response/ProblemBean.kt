/*
 * Holds one help entry, a title and content with an Int sort key, as serializable mutable
 * properties.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class ProblemBean : Serializable {

    var helpId: String? = null
    var helpTitle: String? = null
    var helpContent: String? = null
    /**
     * Sort key; an unset entry reads 0.
     */
    var sort: Int = 0
    var createdTime: String? = null
    var updatedTime: String? = null
    var adminId: String? = null

    companion object {

        private const val serialVersionUID = 8862972403578533267L
    }
}
