/*
 * Serves a fixed list of four wifi networks as a JSON array, each entry holding SSID,
 * SIGNAL_STRENGTH and PROTECTED. The list is built on the first getList call and reused
 * afterwards, while each call returns a new JSONArray. The private constructor keeps the class
 * from being instantiated.
 */
package com.valnofen.lyt.protocol.commands.fakedebugclasses;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fakeWifiList {

	static private LinkedList<WifiNet> l = null;

	public static JSONArray getList() {
		JSONArray wifiList = new JSONArray();

		// Built once, on the first call; later calls reuse the same four entries in insertion
		// order.
		if (l == null) {
			l = new LinkedList<WifiNet>();

			
			l.add(new WifiNet("TOFF_NETGEAR", -60, true));
			l.add(new WifiNet("default", -53, true));
			l.add(new WifiNet("tua madre", -42, false));
			l.add(new WifiNet("mia madre", -80, true));

		}

		Iterator<WifiNet> iter = l.iterator();

		while (iter.hasNext()) {
			WifiNet wn = iter.next();
			wifiList.put(wn.toJson());
		}
		
		return wifiList;
	}

	private fakeWifiList() {

	}

	private static class WifiNet {
		String ssid;
		int signal_strength;
		boolean wifi_protected;

		private static final String SSID_TAG = "SSID";
		private static final String SIGNAL_TAG = "SIGNAL_STRENGTH";
		private static final String PROTECTION_TAG = "PROTECTED";

		WifiNet(String ssid, int signal_strength, boolean wifi_protected) {
			this.ssid = ssid;
			this.signal_strength = signal_strength;
			this.wifi_protected = wifi_protected;
		}

		/**
		 * Returns null instead of a partial object if any put throws.
		 */
		JSONObject toJson() {
			JSONObject rVal = new JSONObject();

			try {
				rVal.put(SSID_TAG, ssid);
				rVal.put(SIGNAL_TAG, signal_strength);
				rVal.put(PROTECTION_TAG, wifi_protected);

			} catch (JSONException e) {
				rVal = null;
			}
			return rVal;
		}

	}

}
