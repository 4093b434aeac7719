package com.lorrorix.lmd.aidoor.android.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /** "yyyy-MM-dd HH:mm:ss"; empty for no date. */
    fun dateToStrLong(date: Date?): String =
        if (date == null) "" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)

    /** "mm:ss" (minutes and seconds of a picked delay); empty for no date. */
    fun dateToStrLongHour(date: Date?): String =
        if (date == null) "" else SimpleDateFormat("mm:ss", Locale.getDefault()).format(date)

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    fun getStringDate(): String = dateToStrLong(Date())
}
