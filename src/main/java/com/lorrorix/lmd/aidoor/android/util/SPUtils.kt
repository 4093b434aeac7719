/*
 * put queues each write with apply and returns at once. get chooses the typed getter by the
 * runtime type of the default, so the default must match the stored type. For example, reading an
 * Int key with a String default makes SharedPreferences throw ClassCastException.
 */
package com.lorrorix.lmd.aidoor.android.util

import android.content.Context

/**
 * Key-value storage in one SharedPreferences file. A value is read with the type of its default.
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    private fun prefs(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        // Values outside the five handled types are stored as their toString, so a Double 1.5 is
        // saved as the String "1.5".
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    operator fun get(context: Context, key: String, defaultObject: Any): Any? {
        val sp = prefs(context)
        // For any other default type the key is read as a String with a null default, so the given
        // default is never returned.
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            else -> sp.getString(key, null)
        }
    }

    /** Removes every saved value (sign-out). */
    fun <T> clear(context: Context) {
        // Drops every key in share_data and is applied in the background, like put.
        prefs(context).edit().clear().apply()
    }
}
