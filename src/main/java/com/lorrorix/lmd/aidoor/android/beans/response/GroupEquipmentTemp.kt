/*
 * Serializable holder of a total count and a DoorAndWindowBean list; the list starts as null and
 * the total starts at zero.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable
import java.util.ArrayList

class GroupEquipmentTemp constructor() : Serializable{

    companion object {
        private const val serialVersionUID = -5343694711019983760L
    }

    var total:Int = 0
    var list:ArrayList<DoorAndWindowBean>? = null

}
