package com.valnofen.lyt.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.LytApplication;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * MAC addresses of the hub. The Wi-Fi MAC is read once from the WifiManager and kept in the
 * SharedPreferences, so it stays known while the Wi-Fi is off; deleteWifiMacFromPrefs forgets it.
 */
public class IpUtils {

	private static final String PREFS_NAME = "IpUtilsPrefs";
	private static final String PREF_WIFI_MAC = "wifi_mac";
	private static final String ETH0_ADDRESS_FILE = "/sys/class/net/eth0/address";

	/** The Wi-Fi MAC ("aa:bb:cc:dd:ee:ff"), or null when it is unknown. */
	public static synchronized String getWifiMACAddress() {
		Context context = LytApplication.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String mac = prefs.getString(PREF_WIFI_MAC, null);
		if (mac == null) {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress();
				prefs.edit().putString(PREF_WIFI_MAC, mac).commit();
			}
		}
		return mac;
	}

	/** The Ethernet MAC, read from /sys/class/net/eth0/address; null when there is no eth0. */
	public static String getEth0MACAddress() {
		String mac = null;
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(ETH0_ADDRESS_FILE));
			String line = r.readLine();
			if (line != null) {
				mac = line.trim();
			}
		} catch (Exception e) {
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
				}
			}
		}
		return mac;
	}

	public static synchronized void deleteWifiMacFromPrefs() {
		LytApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.remove(PREF_WIFI_MAC).commit();
	}
}
