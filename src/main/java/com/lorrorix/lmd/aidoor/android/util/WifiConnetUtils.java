/*
 * Joins a Wi-Fi network by SSID. An empty password gives an open network. Any other password gives
 * WPA-PSK with TKIP and CCMP ciphers. The network is added and then enabled, and the previously
 * saved entry is used when adding fails.
 */
package com.lorrorix.lmd.aidoor.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnetUtils {
	public static boolean connect(String ssid,String passwd,Activity activity){
		WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// The saved list is read before Wi-Fi is switched on below.
		List<WifiConfiguration> wifiConfigList = wifiMgr.getConfiguredNetworks();
		wifiMgr.setWifiEnabled(true);
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		// Quotes mark the SSID as plain text. Without them the value is read as hex.
		wifiConfig.SSID = "\"" + ssid + "\"";
		
			// A null passwd throws NullPointerException here. An empty one gives key management
			// NONE.
			if (passwd.equals("")){
				wifiConfig.wepKeys[0] = "";//给WEP赋密码
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.wepTxKeyIndex = 0;
			}else{
				wifiConfig.preSharedKey = "\"" + passwd + "\"";//给WPA-PSK密码
				// hiddenSSID makes the system probe for the network by name.
				wifiConfig.hiddenSSID = true;
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedKeyManagement.set(
						WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(
						WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(
						WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(
						WifiConfiguration.PairwiseCipher.CCMP);

				wifiConfig.status = WifiConfiguration.Status.ENABLED;
			}
		
		int netId =wifiMgr.addNetwork(wifiConfig);
		// addNetwork returns -1 on failure. The last saved entry with the same quoted SSID wins,
		// and if none matches, or Wi-Fi was off so no saved list could be read, -1 is passed on.
		if (netId == -1 && wifiConfigList != null){
			// 添加失败时使用已保存的同名网络
			for (WifiConfiguration wifi : wifiConfigList) {
				if (wifiConfig.SSID.equals(wifi.SSID)) {
					netId = wifi.networkId;
				}
			}
		}
		// true disables every other configured network. A netId of -1 makes enableNetwork return
		// false.
		return wifiMgr.enableNetwork(netId, true);
	}
}
