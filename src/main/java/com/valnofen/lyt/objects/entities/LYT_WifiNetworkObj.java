package com.valnofen.lyt.objects.entities;

import android.net.wifi.ScanResult;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * LYT representation of a wifi network
 * 
 * 
 */
public class LYT_WifiNetworkObj {

	// elements of the wifi network
	private String ssid;
	private int signal_level;
	/**
	 * Null only when built by a path that never sets it; the getters below then throw
	 * NullPointerException.
	 */
	private encryptionType protection_type;
	private String password;

	// TAGs to parse en to JSONobj
	public static final String TAG_SSID = "SSID";
	public static final String TAG_SIGNAL_STRENGTH = "SIGNAL_STRENGTH";
	public static final String TAG_PASSWORD = "PASSWORD";
	public static final String TAG_PROTECTION_TYPE = "PROTECTION_TYPE";

	private LYT_Log log;

	/**
	 * Sample JSON text showing the expected keys and value formats.
	 */
	public static final String DefaultNetwork = " { " + TAG_SSID + ": Example_WIFI," + " " + TAG_SIGNAL_STRENGTH
			+ ": -60 ," + " " + TAG_PROTECTION_TYPE + ": 2 " + "," + TAG_PASSWORD + ":WIFI_PASSWORD_PLACEHOLDER  }";

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getSignal_level() {
		return signal_level;
	}

	public void setSignal_level(int signal_level) {
		this.signal_level = signal_level;
	}

	/**
	 * Returns the stored code (0, 1 or 2) that is written to JSON, not the platform-facing code.
	 */
	public int getProtection_type() {
		return protection_type.GetdbCode();
	}

	public String getProtection_type_string() {
		return this.protection_type.name();
	}

	/**
	 * Returns the second code held by the enum constant, kept apart from the stored JSON code.
	 */
	public int getWifiAdmin_code() {
		return protection_type.GetwifiCode();
	}

	/**
	 * Unknown codes fall back to NO_PASSWD instead of failing.
	 */
	public void setProtection_type(int protection_type) {
		this.protection_type = encryptionType.getType(protection_type);
	}

	/**
	 * Creates a WIFI network from the specified parameters
	 * 
	 * @param ssid
	 *            of the wifi network
	 * @param signal_level
	 *            the strength of the signal
	 * @param protection_type
	 *            of the wifi network One of the constants defined in this class:
	 *            NO PASSWD, WEP, WPA
	 * @param password
	 *            needed if present
	 */
	public LYT_WifiNetworkObj(String ssid, int signal_level,
			int protection_type, String password) {
		super();
		this.ssid = ssid;
		this.signal_level = signal_level;
		this.protection_type = encryptionType.getType(protection_type);
		this.password = password;
	}

	/**
	 * creates an LYT_WifiNetworkObj from the systems results
	 * 
	 * @param rawObj
	 *            the systems results
	 * @throws LytException
	 */
	public LYT_WifiNetworkObj(ScanResult rawObj) throws LytException {

		log = new LYT_Log(this);
		// WEP is checked before PSK, so a network advertising both is treated as WEP.
		if (rawObj.capabilities.contains("WEP")) {

			this.setProtection_type(encryptionType.WEP.getCodDb());

		} else if (rawObj.capabilities.contains("PSK")) {

			this.setProtection_type(encryptionType.WPA.getCodDb());

		} else if (rawObj.capabilities.contains("EAP")) {

			throw new LytException("EAP network not supported");

		} else {

			this.setProtection_type(encryptionType.NO_PASSWD.getCodDb());

		}
		this.setSsid(rawObj.SSID);
		this.setSignal_level(rawObj.level);
		// Scan results carry no password, so it starts empty.
		this.setPassword("");

	}

	/**
	 * create an LYT_WifiNetworkObj from a JSONObject
	 * 
	 * 
	 * @param rawObj
	 *            a JSONOBJ with this format: { SSID:network1 , SIGNAL_STRENGTH: -60,
	 *            PROTECTION_TYPE: 0, PASSWORD: ...}
	 */
	public LYT_WifiNetworkObj(JSONObject rawObj) {

		log = new LYT_Log(this);
		try {

			// The fields are set in order, so a missing key leaves the later fields null or zero.
			this.setProtection_type(rawObj.getInt(TAG_PROTECTION_TYPE));
			this.setSignal_level(rawObj.getInt(TAG_SIGNAL_STRENGTH));
			this.setSsid(rawObj.getString(TAG_SSID));
			this.setPassword(rawObj.getString(TAG_PASSWORD));

		} catch (JSONException e) {
			log.print("error constructing the LYT_deviceObj from jsonObj: "
					+ e.getMessage());
		}

	}

	/**
	 * parse the LYT_WifiNetworkObj to a JSONObj
	 * 
	 * @return the parsed JSONOBJ with this format: { SSID:network1 , SIGNAL_STRENGTH:
	 *         -60, PROTECTION_TYPE: 0, PASSWORD: ...}
	 */
	public JSONObject ToJsonObj() {

		JSONObject wifiNet = new JSONObject();

		try {

			wifiNet.put(TAG_SSID, this.getSsid());
			wifiNet.put(TAG_SIGNAL_STRENGTH, this.getSignal_level());
			wifiNet.put(TAG_PROTECTION_TYPE, this.getProtection_type());
			wifiNet.put(TAG_PASSWORD, this.getPassword());

		} catch (JSONException e) {
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the jsonObj: " + e.getMessage());
			wifiNet = null;
		}
		return wifiNet;
	}

	/**
	 * permits to define the encryption type of a wifi network and has some
	 * method to convert it in integer and string
	 * 
	 */
	public enum encryptionType {
		/**
		 * The arguments are the stored code, the label string resource and the platform code, so
		 * the label is idString.
		 */
		NO_PASSWD(0, R.string.not_protected, 17), WEP(
				1, R.string.wep, 18), WPA(2, R.string.wpa,
				19);

		private final int codDb;
		private final int codWifi;
		public final int idString;

		private encryptionType(int type, int idStringa, int ConfValue) {
			this.codDb = type;
			this.codWifi = ConfValue;
			this.idString = idStringa;
		}

		public int GetdbCode() {
			return this.getCodDb();
		}

		public int GetwifiCode() {
			return this.codWifi;
		}

		/**
		 * 
		 * @param code
		 *            the integer code that you need the enum constant.
		 * @return the matching constant, NO_PASSWD if none matches
		 */
		public static encryptionType getType(int code) {

			for (encryptionType types : encryptionType.values()) {

				if (types.GetdbCode() == code) {

					return types;
				}
			}
			// Any code outside 0 to 2 maps to NO_PASSWD.
			return encryptionType.NO_PASSWD;
		}

		public int getCodDb() {
			return codDb;
		}
	}
}
