package com.lorrorix.lmd.aidoor.android.util

object Base64 {
    /** Standard Base64, no line breaks. */
    fun encode(data: ByteArray): String = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
