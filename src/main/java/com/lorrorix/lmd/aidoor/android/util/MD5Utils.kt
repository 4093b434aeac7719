package com.lorrorix.lmd.aidoor.android.util

import java.security.MessageDigest

object MD5Utils {
    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    fun digest(content: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
