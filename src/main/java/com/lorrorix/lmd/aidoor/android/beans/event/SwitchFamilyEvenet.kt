/*
 * Holds a family's id and name, both nullable and null until set.
 */
package com.lorrorix.lmd.aidoor.android.beans.event

class SwitchFamilyEvenet {
    var familyId: String? = null
    var familyName: String? = null
}
