package com.lorrorix.lmd.aidoor.android.util

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Size and clearing of the app's cache: the internal cache dir plus the external one when present.
 */
object FileCacheUtils {

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** Total cache size such as "0.0Byte", "12.5KB", "1.2MB". */
    fun getTotalCacheSize(context: Context): String = getFormatSize(cacheDirs(context).sumOf { getFolderSize(it) })

    /** Deletes the contents of the cache dirs (the dirs themselves stay). */
    fun cleanInternalCache(context: Context) {
        for (dir in cacheDirs(context)) {
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    private fun getFolderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L else file.length()

    private fun getFormatSize(size: Long): String {
        val units = arrayOf("Byte", "KB", "MB", "GB", "TB")
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit]
    }
}
