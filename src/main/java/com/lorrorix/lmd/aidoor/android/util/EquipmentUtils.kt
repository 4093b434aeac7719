/*
 * Returns the device's brand, model and Android release straight from Build.
 */
package com.lorrorix.lmd.aidoor.android.util

import android.os.Build

object EquipmentUtils {
    fun getBrand(): String? = Build.BRAND

    fun getDeviceName(): String? = Build.MODEL

    fun getSystemVersion(): String? = Build.VERSION.RELEASE
}
