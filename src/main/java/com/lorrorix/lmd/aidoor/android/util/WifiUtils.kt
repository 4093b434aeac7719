package com.lorrorix.lmd.aidoor.android.util

import android.content.Context
import android.net.wifi.WifiManager
import com.lorrorix.lmd.aidoor.android.app.MyApplication

/** Wi-Fi calls that need no context: the WifiManager comes from the application. */
object WifiUtils {
    private val wifiManager: WifiManager
        get() = MyApplication.instance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** Asks for a scan; results arrive as WifiManager.SCAN_RESULTS_AVAILABLE_ACTION. */
    fun startScan() {
        wifiManager.startScan()
    }

    /** Joins the network: open when the password is empty, WPA/WPA2-PSK otherwise. */
    fun connect(ssid: String, password: String) {
        val type = if (password.isEmpty()) WifiConnector.WifiCipherType.WIFICIPHER_NOPASS
                   else WifiConnector.WifiCipherType.WIFICIPHER_WPA
        WifiConnector(wifiManager).connect(ssid, password, type)
    }
}
