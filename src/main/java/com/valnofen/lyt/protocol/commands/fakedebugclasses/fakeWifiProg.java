/*
 * Holds one network setup (IP address, subnet mask, gateway, two DNS servers, SSID and password)
 * and converts it to and from JSON. getIstance creates the single instance with built-in default
 * values on the first call, and later calls return that same object. A fromJson on it therefore
 * changes what every later toJson returns. Addresses are kept as four-byte arrays and sent as
 * arrays of four numbers.
 */
package com.valnofen.lyt.protocol.commands.fakedebugclasses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fakeWifiProg {
	
	
	/**
	 * Each address array has exactly four bytes, one per octet, allocated in the constructor;
	 * fromJson writes into these arrays rather than replacing them.
	 */
	byte ip[];
	byte subnetmask[];
	byte gateway[];
	byte dns1[];
	byte dns2[];
	String ssid;
	String password;
	
	/*
	 *           ----> "SSID"          ---------> string
    				"WIFI_PASSWORD"   ---------> string
    				"IP"              ---------> array
    				"SUBNET_MASK"     ---------> array
                    "GATEWAY"         ---------> array
    				"DNS1"            ---------> array
    				"DNS2"            ---------> array
		
	 */
	

	private final static String TAG_SSID = "SSID";
	private final static String TAG_PASSWORD = "WIFI_PASSWORD";
	private final static String TAG_IP = "IP";
	private final static String TAG_SUBNETMASK = "SUBNET_MASK";
	private final static String TAG_GATEWAY = "GATEWAY";
	private final static String TAG_DNS1 = "DNS1";
	private final static String TAG_DNS2 = "DNS2";

	
	/**
	 * Single shared instance, created lazily by getIstance.
	 */
	static fakeWifiProg istance = null;
	
	
	private fakeWifiProg() {
		ip = new byte[4];
		subnetmask = new byte[4];
		gateway = new byte[4];
		dns1= new byte[4];
		dns2= new byte[4];
		
		ip[0] = (byte)0xc0;
		ip[1] = (byte)0xa8;
		ip[2] = (byte)0x01;
		ip[3] = (byte)0x64;
		
		subnetmask[0] = (byte)0xff;
		subnetmask[1] = (byte)0xff;
		subnetmask[2] = (byte)0xff;
		subnetmask[3] = (byte)0x0;
		
		gateway[0] = (byte)0xc0;
		gateway[1] = (byte)0xa8;
		gateway[2] = (byte)0x01;
		gateway[3] = (byte)0x01;
		
		dns1[0] = (byte)0xD5;
		dns1[1] = (byte)0x8C;
		dns1[2] = (byte)0x02;
		dns1[3] = (byte)0x2B;
		
		dns2[0] = (byte)0xD5;
		dns2[1] = (byte)0x8C;
		dns2[2] = (byte)0x02;
		dns2[3] = (byte)0x31;
		
		ssid = new String("wifi_access_point");
		password = new String("default_password"); 
	}
	
	public static fakeWifiProg getIstance() {
		if (istance == null ) {
			istance = new fakeWifiProg();
		}
		return istance;
	}
	
	
	/**
	 * Masks each signed byte with 0xff so it is sent as 0-255; for example, the byte -1 becomes
	 * 255 and -128 becomes 128.
	 */
	private static JSONArray toOctetArray(byte[] addr) {
		JSONArray a = new JSONArray();
		for (byte b : addr) {
			a.put(b & 0xff);
		}
		return a;
	}
	
	public JSONObject toJson() {
		JSONObject rVal = new JSONObject();
		
		try {
			// Each address is sent as a flat array of four unsigned octets (0-255).
			JSONArray jArray = toOctetArray(ip);
			
			rVal.put(TAG_IP, jArray);
			
			JSONArray subnetMaskArray = toOctetArray(subnetmask);
			
			rVal.put(TAG_SUBNETMASK, subnetMaskArray);
			
			JSONArray gatewayArray = toOctetArray(gateway);
			
			rVal.put(TAG_GATEWAY, gatewayArray);
			
			JSONArray dns1Array = toOctetArray(dns1);
			
			rVal.put(TAG_DNS1, dns1Array);

			JSONArray dns2Array = toOctetArray(dns2);
			
			rVal.put(TAG_DNS2, dns2Array);
			
			rVal.put(TAG_SSID, ssid);
			rVal.put(TAG_PASSWORD, password);
		
		} catch (JSONException e) {
			rVal = null;
		}
		
		return rVal;
	}
	
	
	
	/**
	 * Reads the first four numbers of each address array and ignores any extra elements. The cast
	 * to byte keeps only the low eight bits, so 255 is stored as -1 and comes back as 255 from
	 * toJson, while 256 would be stored as 0.
	 */
	public boolean fromJson(JSONObject jsonNewProg) {
		boolean bRet = false;
		
		// Fields are overwritten as they are read, so a missing tag or an array shorter than four
		// leaves the earlier fields already changed while false is returned.
		try {
			JSONArray jArray = jsonNewProg.getJSONArray(TAG_IP);
			for (int i =0;i <4; ++i) {
				ip[i] = (byte)jArray.getInt(i); 
			}
			jArray = jsonNewProg.getJSONArray(TAG_SUBNETMASK);
			for (int i =0;i <4; ++i) {
				subnetmask[i] = (byte)jArray.getInt(i); 
			}
			
			jArray = jsonNewProg.getJSONArray(TAG_GATEWAY);
			for (int i =0;i <4; ++i) {
				gateway[i] = (byte)jArray.getInt(i); 
			}	


			jArray = jsonNewProg.getJSONArray(TAG_DNS1);
			for (int i =0;i <4; ++i) {
				dns1[i] = (byte)jArray.getInt(i); 
			}			

			jArray = jsonNewProg.getJSONArray(TAG_DNS2);
			for (int i =0;i <4; ++i) {
				dns2[i] = (byte)jArray.getInt(i); 
			}		
			
			ssid = jsonNewProg.getString(TAG_SSID);
			password = jsonNewProg.getString(TAG_PASSWORD);
			
			bRet = true;
			
		} catch (JSONException e) {
				bRet = false;
		}
		
		
		return bRet;
	}
	
}
