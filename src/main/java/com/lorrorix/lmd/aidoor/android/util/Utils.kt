package com.lorrorix.lmd.aidoor.android.util

import java.net.URLEncoder

object Utils {
    /** URL-encodes the text as UTF-8 (space becomes '+'). */
    fun toURLEncoded(text: String): String = URLEncoder.encode(text, "UTF-8")
}
