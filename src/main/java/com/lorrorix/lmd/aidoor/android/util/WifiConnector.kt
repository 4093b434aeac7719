package com.lorrorix.lmd.aidoor.android.util

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler

/**
 * Joins a Wi-Fi network through the (pre-Android 10) WifiManager configuration API, the same way as
 * WifiConnetUtils. Failures are reported to [mHandler] as a message whose obj is the text to show.
 */
class WifiConnector(private val wifiManager: WifiManager) {

    var mHandler: Handler? = null

    enum class WifiCipherType { WIFICIPHER_NOPASS, WIFICIPHER_WPA }

    fun connect(ssid: String, password: String, type: WifiCipherType) {
        if (!wifiManager.isWifiEnabled && !wifiManager.setWifiEnabled(true)) {
            report("无法打开WiFi")
            return
        }
        val config = WifiConfiguration()
        // A configured SSID and an ASCII passphrase are written in double quotes.
        config.SSID = "\"" + ssid + "\""
        when (type) {
            WifiCipherType.WIFICIPHER_NOPASS -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            WifiCipherType.WIFICIPHER_WPA -> {
                config.preSharedKey = "\"" + password + "\""
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                config.status = WifiConfiguration.Status.ENABLED
            }
        }
        // A saved entry for this SSID is replaced; if it cannot be removed or the new one is refused,
        // the saved entry is used.
        var saved = wifiManager.configuredNetworks?.firstOrNull { it.SSID == config.SSID }
        if (saved != null && wifiManager.removeNetwork(saved.networkId)) {
            saved = null
        }
        var netId = wifiManager.addNetwork(config)
        if (netId == -1 && saved != null) {
            netId = saved.networkId
        }
        if (netId == -1) {
            report("WiFi配置失败：$ssid")
            return
        }
        if (!wifiManager.enableNetwork(netId, true)) {
            report("WiFi连接失败：$ssid")
        }
    }

    private fun report(text: String) {
        mHandler?.obtainMessage(0, text)?.sendToTarget()
    }
}
