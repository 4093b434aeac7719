/*
 * Serializable holder that pairs a mini_boxes count with a list of EquipmentBean entries.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable
import java.util.ArrayList

class EquipmentTemp constructor() : Serializable {

    companion object {
        private const val serialVersionUID = -8110086066311215513L
    }

    var mini_boxes: Int = 0
    /**
     * Starts as an empty list rather than null, but the property is nullable, so it can still be
     * set to null.
     */
    var box_id: ArrayList<EquipmentBean>? = ArrayList()

}
