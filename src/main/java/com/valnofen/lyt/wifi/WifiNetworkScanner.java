/*
 * Starts a network scan on a background thread, with at most one scan running at a time, and
 * reports scan and access-point state as JSON. performNetworkScan sets a static flag and runs this
 * class as a Runnable that hands the work to WifiAdmin, and scan_finished clears the flag.
 * NetworkScanStatus reads the same two keys back from a reply that wraps them in CMD_INFO.
 */
package com.valnofen.lyt.wifi;

import com.valnofen.lyt.utilities.RuntimeUtils;
import com.valnofen.lyt.wifi.manager.WifiAdmin;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiNetworkScanner implements Runnable{

	static final String TAG_AP_MODE = "AP_MODE";
	static final String TAG_IS_SCANNING = "IS_SCANNING";
	static boolean scan_in_progress=false;
	private static Object sLock = new Object();
	
	public interface ApEleps{
		public void checkStartAPEleps();
	}
	
	public static synchronized void performNetworkScan(){		
		synchronized (sLock) {
			// The flag is set before the thread starts and stays set until scan_finished is
			// called, so repeat calls in the meantime start no second scan.
			if(!scan_in_progress){
				scan_in_progress=true;
				Thread t = new Thread(new WifiNetworkScanner());
				t.start();
			}
		}
	}
	public static synchronized boolean getIsScanning(){
		return scan_in_progress;
	}
	
	public static synchronized JSONObject isScanning(){
		JSONObject rVal = new JSONObject();
		try {
			rVal.put(TAG_IS_SCANNING, scan_in_progress);
			rVal.put(TAG_AP_MODE, RuntimeUtils.getInstance().checkWifiAPStatus());
		} catch (JSONException e) {
		}
		return rVal;
	}

	public static synchronized void scan_finished(){
		synchronized (sLock) {
			scan_in_progress=false;	
		}
	}
	
	@Override
	public void run() {
		WifiAdmin wAdmin = WifiAdmin.getIstance();
		wAdmin.performNetworkScan();	
	}
	
	public static class NetworkScanStatus{
		public boolean in_progress = false;
		public boolean ap_mode = false;
		
		public NetworkScanStatus(){
			
		}
		
		public NetworkScanStatus(JSONObject j){
			try {
				JSONObject jsonObject = j.getJSONObject("CMD_INFO");

				in_progress = jsonObject.getBoolean(TAG_IS_SCANNING);
				ap_mode = jsonObject.getBoolean(TAG_AP_MODE);
			} catch (JSONException e) {
			}
		}
		
	}
}
