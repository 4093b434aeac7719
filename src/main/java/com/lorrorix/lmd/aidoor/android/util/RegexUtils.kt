package com.lorrorix.lmd.aidoor.android.util

object RegexUtils {
    private val MOBILE_SIMPLE = Regex("^1\\d{10}$")

    /** An 11-digit mainland mobile number starting with 1. */
    fun isMobileSimple(input: CharSequence?): Boolean = input != null && MOBILE_SIMPLE.matches(input)
}
