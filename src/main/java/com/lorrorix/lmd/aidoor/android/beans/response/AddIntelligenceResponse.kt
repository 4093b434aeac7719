/*
 * Adds no fields to the base response and only pins a serialization version.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AddIntelligenceResponse : BaseResponseBean(), Serializable {
    companion object {
        private const val serialVersionUID = -526144076076936962L
    }
}
