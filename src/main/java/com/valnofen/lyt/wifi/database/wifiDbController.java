/*
 * Wraps the wifi settings database behind a singleton that turns JSON errors into logged null or
 * false results. Incoming JSON is converted to a LYT_WifiDataObj and, unless DHCP is on, its
 * addresses and mask are checked before being written; a successful write is announced by a
 * broadcast. initData wipes the database file and leaves a hotspot request in shared preferences.
 */
package com.valnofen.lyt.wifi.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class wifiDbController {

	private database db;
	private static LYT_Log l;
	private static wifiDbController istanza = null;

	private wifiDbController() {
		db = database.getInstance();
	}

	public static synchronized  wifiDbController getInstance() {

		if (istanza == null) {
			istanza = new wifiDbController();
		}
		// The logger is assigned on every call, so static l is set by the time any instance method
		// uses it, since instances are reached only through here.
		l=new LYT_Log(wifiDbController.class);
		return istanza;
	}
	
	public synchronized LYT_WifiDataObj getWifiData(){
		LYT_WifiDataObj obj=null;
		try {
			obj=db.getWifiData();
		} catch (JSONException e) {
			l.print("Error Reading Wifi data: "+e.getMessage());
		}
		return obj;
	}
	
	public static synchronized void initData(){
		// Deletes the whole database file rather than clearing its rows.
		LytApplication.getAppContext().deleteDatabase(database.DATABASE_NAME);
		reportToSharedPrefs();
	}
	
	private static void reportToSharedPrefs(){
    	MyLog.d("WifiReconnection", "HOTSPOT_REQUEST");
    	String CMANAGER_SHARED_PREF = "it.takeoff.lytcentral.connection";
		String CHECK_CONNECTION_TAG = "CHECK_CONNECTION_TAG";
		SharedPreferences mSharedPref =  LytApplication.getAppContext().getSharedPreferences(CMANAGER_SHARED_PREF,Context.MODE_PRIVATE);
		SharedPreferences.Editor e = mSharedPref.edit();
		e.putString(CHECK_CONNECTION_TAG, "HOTSPOT_REQUEST");
		e.commit();
	}

	
	public synchronized JSONObject getWifiJsonData(LytProtocol.EProtocolVersion version){
		JSONObject wifiData=null;
		try {
			wifiData = db.getWifiJsonData(version);
		} catch (JSONException e) {
			l.print("Error Reading Wifi data in JSON: "+e.getMessage());
		}
		return wifiData;
	}
	
	public synchronized boolean setWifiData(JSONObject rawData){
		boolean res=false;
		LYT_WifiDataObj wifiObj = check(rawData);
		if(wifiObj!=null)
			res = db.setWifiData(wifiObj);
		// The broadcast goes out only when a row was actually updated, not when validation or the
		// write fails.
		if(res){
			Intent wifiIntent = new Intent("MyCustomIntent");
			wifiIntent.setAction("com.valnofen.lyt.new_wifi_data_obj");
			LytApplication.getAppContext().sendBroadcast(wifiIntent);
		}
		return res;
	}
	
	/**
	 * getWifiData() returns null on an empty table or bad stored JSON, and this call then does nothing.
	 */
	public synchronized void setWifiConnectionValid(){
		LYT_WifiDataObj wdobj= getWifiData();
		if(wdobj==null)
			return;
		wdobj.setConnectionValid(true);
		db.setWifiData(wdobj);
	}
	
	private LYT_WifiDataObj check(JSONObject rawData){
		try {
			LYT_WifiDataObj wifiObj = new LYT_WifiDataObj(rawData);
				// With DHCP on, the static address fields are accepted without any check.
				if(wifiObj.isUse_dhcp())
					return wifiObj;
				else{
					if(isValidIp(wifiObj.getIp_address()) && isValidSubnetMask(wifiObj.getSubnet_mask()) && isValidIp(wifiObj.getGateway()) && isValidIp(wifiObj.getDns_server()) && isValidIp(wifiObj.getAlt_dns_server()))
						return wifiObj;					
				}
		}catch  (JSONException e) {
		}
		return null;
	}
	

	private boolean isValidSubnetMask(int mask) {
		// The mask is a prefix length: values from 1 to 32 pass, so 24 is valid while 0 or 33 is
		// rejected.
		return ( mask <1 || mask >32 )?false:true;
	}

	
	private boolean isValidIp(String ipString) {
		return InetAddressUtils.isIPv4Address(ipString);
	}
}
