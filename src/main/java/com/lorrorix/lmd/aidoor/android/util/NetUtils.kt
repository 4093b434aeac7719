/*
 * Answers two questions about the active network: is it connected, and is it Wi-Fi.
 */
package com.lorrorix.lmd.aidoor.android.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /**
     * Null when the service or an active network is missing; both checks then return false.
     */
    private fun activeNetwork(context: Context) =
        (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
            ?.activeNetworkInfo

    fun isConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    fun isWifi(context: Context): Boolean = activeNetwork(context)?.type == ConnectivityManager.TYPE_WIFI
}
