/*
 * Keeps process-wide device state in static fields: the application context, cached storage paths,
 * and snapshots of Wi-Fi, mobile, battery and data-network status. Broadcast receivers fill these
 * snapshots, and other code reads them through static getters and JSON builders. onCreate stores
 * the application context before anything else, so getAppContext, DataNetwork and
 * SignalStrengthListener only work after it has run. The protected register methods attach the
 * receivers; until they are called, the nested info classes report their defaults (-1, false or
 * null). Battery charge-status listeners added through registerBatteryChargeStatusReceiver are
 * notified from chargeInfoReceiver.
 */
package com.valnofen.lyt;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torrinor.apnlib422.ApnObj;
import com.torrinor.apnlib422.ApnRom422;
import com.valnofen.lyt.flavors.FlavorsController;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.led.LedControl;
import com.valnofen.lyt.notifications.BatteryNotifDispatcher;
import com.valnofen.lyt.notifications.ChargerNotifDispatcher;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.APNMappedObj;
import com.valnofen.lyt.protocolserver.commands.central.ServersListDownloader;
import com.valnofen.lyt.utilities.SdCardChecker;
import com.valnofen.lyt.wifi.WifiNetworkScanner;

import it.torrinor.hardware.AlytHardware;
import it.torrinor.uiusage.UiUsageBroadcastReceiver;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytApplication extends Application {

	public static final String NEW_BILLING_STATUS_INTENT="alyt.newbillingstatus";
	
	/**
	 * Callback holder; executeInterfaceAPEleps does nothing until setInterfaceAPElepes has stored
	 * a non-null instance.
	 */
	static WifiNetworkScanner.ApEleps interfaceAPElepes;
	
	public static void  setInterfaceAPElepes( WifiNetworkScanner.ApEleps ap){
		interfaceAPElepes = ap;
	}
	
	public static void executeInterfaceAPEleps(){
		
		if (interfaceAPElepes!=null)
			interfaceAPElepes.checkStartAPEleps();
	}
	
	/**
	 * The getter returns this field's own map and not a copy, so callers that change it change the
	 * shared state; the setter replaces the map outright and accepts null. Neither method is
	 * synchronized.
	 */
	private static HashMap<Integer,LYT_CapabilityObj> automaticDevices = new  HashMap<Integer,LYT_CapabilityObj>();
	
	public static HashMap<Integer, LYT_CapabilityObj> getAutomaticDevices() {
		return automaticDevices;
	}
	public static void setAutomaticDevices(
			HashMap<Integer, LYT_CapabilityObj> automaticDevices) {
		LytApplication.automaticDevices = automaticDevices;
	}
	
	private static boolean  getSdCardPresent(){
		return SdCardChecker.getInstance().getSdCardPresent();
	}
	
	/**
	 * Builds a one-key object {"IS_PRESENT": bool}; a JSONException is swallowed and leaves the
	 * object empty.
	 */
	public static JSONObject getSdCardJsonInfo(){
		JSONObject rVal=new JSONObject();
		try {
			rVal.put("IS_PRESENT", getSdCardPresent());	
		}
		catch (JSONException e) {
		}
		return rVal;
	}
	
	/**
	 * Caches used only on HUB_4G hardware. Each is computed once and never reset, so a card
	 * inserted after the first call is not picked up.
	 */
	private static String sRecDirectory=null;
	private static String sSdDirectory=null;
	
	/**
	 * On HUB_4G, probes /storage/sdcard1 and falls back to primary external storage, then appends
	 * "/records/" and caches the result. On other hardware with KitKat or later it recomputes the
	 * path on each call, and only when storage is mounted. Otherwise, including before KitKat, it
	 * returns null, so callers must handle null. The method is synchronized because it lazily
	 * fills shared static state.
	 */
	public synchronized static String getRecordsDirectory(){
		String recordsDirPath=null;		
		if(AlytHardware.hwVersion==AlytHardware.EHardwareVersion.HUB_4G){
			if(sRecDirectory==null){				
				try{
					StatFs stat = new StatFs("/storage/sdcard1");
					// The long casts come before the multiply; 4096 bytes times 2,000,000 blocks
					// is 8,192,000,000, which would overflow an int. A zero capacity, or a StatFs
					// exception on a missing path, leaves the cache null so the fallback applies.
					long totalCapacity = (long)stat.getBlockSize() * (long)stat.getBlockCount();
					if(totalCapacity!=0)
						sRecDirectory="/storage/sdcard1";
				}catch (Exception e){}

				if(sRecDirectory==null)
					sRecDirectory=Environment.getExternalStorageDirectory().getAbsolutePath();
					
				// The suffix is appended inside the null check, so it is added once and the cache
				// holds the full path ending in a slash.
				sRecDirectory+="/records/";
			}
			recordsDirPath=sRecDirectory;
		}
		else if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				 String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				 dirPath+="/records/";
				 recordsDirPath = dirPath;
			 }
		}
		return recordsDirPath;
	}
	
	/**
	 * Uses the same probe as getRecordsDirectory but adds no suffix and keeps a separate cache, so
	 * each method probes once on its own. On other hardware it returns the external storage path
	 * each time, without checking whether storage is mounted.
	 */
	public synchronized static String getSdDirectory(){
		String sdDirPath=null;		
		if(AlytHardware.hwVersion==AlytHardware.EHardwareVersion.HUB_4G){
			if(sSdDirectory==null){				
				try{
					StatFs stat = new StatFs("/storage/sdcard1");
					long totalCapacity = (long)stat.getBlockSize() * (long)stat.getBlockCount();
					if(totalCapacity!=0)
						sSdDirectory="/storage/sdcard1";
				}catch (Exception e){}

				if(sSdDirectory==null)
					sSdDirectory=Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			sdDirPath=sSdDirectory;
		}
		else{
			 sdDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdDirPath;
	}
	

	static boolean elepsSpecific=false; 
	
	private static boolean mBilling = true;

	/**
	 * Null until onCreate runs; getAppContext returns this field.
	 */
	private static Context context; 
	/**
	 * Null until setActivityContext is called.
	 */
	private static Context activityContext; 
	private static Timestamp startTime; 
	
	/**
	 * The context is assigned before FlavorsController.start because the start call receives
	 * getAppContext(), which reads that field.
	 */
	public void onCreate(){ 
		super.onCreate(); 
		
		context = getApplicationContext();
		
		FlavorsController.start(getAppContext());
	} 
	
	 public static Context getAppContext() { 
	      return LytApplication.context; 
	 } 
	 
	 /**
	  * Lets callers pass a configuration straight to the framework's onConfigurationChanged
	  * handling.
	  */
	 public void changeConf(Configuration conf){
		 onConfigurationChanged(conf);
	 }

	 
	/**
	 * Null until setStartTime records the current wall-clock time in milliseconds.
	 */
	public static Timestamp getStartTime() {
		return startTime;
	}

	public static void setStartTime() {
		startTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Looks up the launcher activity of this package and broadcasts a crash action carrying a
	 * message, that activity's class name and the package name, so a receiver elsewhere can
	 * relaunch the app. It then closes the LED control, ignoring any failure, and ends the process
	 * with exit status 10. It needs context to be set, so it can only run after onCreate.
	 */
	public static void  restart( ){
 
	      PackageManager pm = context.getPackageManager();
	      Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
	 
	      Intent itent = new Intent ("com.valnofen.lyt.unexpectedcrash");
   	    itent.putExtra("ErrMsg", "software restart");
   	    itent.putExtra("StartActivityName",intent.getComponent().getClassName());
   	    itent.putExtra("PacketName",context.getPackageName());
   	    context.sendBroadcast(itent);
   	    try {
			LedControl.getInstance().close();
		} catch (Exception e) {
		}
   	    android.os.Process.killProcess(android.os.Process.myPid());
   		System.exit(10);
	}
	
	/**
	 * WifiInfo and MobileInfo change only after this registration.
	 */
	protected void registerConnectivityChanges() {
		registerReceiver(connectivityStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}	
	/**
	 * Static Wi-Fi snapshot written by connectivityStatusReceiver. The fields are package-private
	 * so that receiver can assign them directly, and they are not synchronized.
	 */
	public static class WifiInfo{
		static boolean isConnected=false;
		/**
		 * Holds the RSSI in dBm reported by WifiManager; -1 means no update yet.
		 */
		static int signalStrength=-1;
		static String ssid=null;
		static int linkSpeed=-1;
		static String macAddress=null;
		static String ipAddress=null;
		
		public static boolean isConnected() {
			return isConnected;
		}
		public static int getSignalStrenght() {
			return signalStrength;
		}
		public static String getSSID() {
			return ssid;
		}
		public static int getLinkSpeed() {
			return linkSpeed;
		}
		public static String getMacAddress() {
			return macAddress;
		}
		public static String getIpAddress() {
			return ipAddress;
		}
		
		/**
		 * With org.json, putting a null value removes the key, so SSID, MAC_ADDRESS and IP_ADDRESS
		 * are absent before the first update. On an exception it returns an empty object rather
		 * than a partial one.
		 */
		public static JSONObject getJsonInfo(){
			JSONObject retVal=new JSONObject();
			try {
				retVal.put("IS_CONNECTED", isConnected);
				retVal.put("SIGNAL_STRENGHT", signalStrength);
				retVal.put("SSID", ssid);
				retVal.put("LINK_SPEED", linkSpeed);
				retVal.put("MAC_ADDRESS", macAddress);
				retVal.put("IP_ADDRESS", ipAddress);
			}catch (Exception e) {
				retVal=new JSONObject();
			}
			return retVal;
		}
	}
	
	/**
	 * Filled by the non-Wi-Fi branch of connectivityStatusReceiver; networkType is the NetworkInfo
	 * subtype integer and networkTypeDescription is its name.
	 */
	public static class MobileInfo{
		static boolean isConnected=false;
		static int signalStrength=-1;
		static boolean hasSim=false;
		static int networkType=-1;
		static String networkTypeDescription="";
		
		public static boolean isConnected() {
			return isConnected;
		}
		public static int getSignalStrenght() {
			return signalStrength;
		}
		public static boolean hasSim() {
			return hasSim;
		}
		public static int getNetworkType(){
			return networkType;
		}
		public static String getNetworkTypeDescription(){
			return networkTypeDescription;
		}
		
		public static JSONObject getJsonInfo(){
			JSONObject retVal=new JSONObject();
			try {
				retVal.put("IS_CONNECTED", isConnected);
				retVal.put("SIGNAL_STRENGHT", signalStrength);
				retVal.put("HAS_SIM", hasSim);
				retVal.put("NETWORK_TYPE", networkType);
				retVal.put("NETWORK_TYPE_DESCRIPTION", networkTypeDescription);
			}catch (Exception e) {
				retVal=new JSONObject();
			}
			return retVal;
		}
	}
	
	/**
	 * The charge flags come from chargeInfoReceiver and battery_level, a percentage, comes from
	 * batteryLevelReceiver; the level stays -1 until the first battery broadcast.
	 */
	public static class BatteryInfo{
		static boolean isCharging=false;
		static boolean usbCharge=false;
		static boolean acCharge=false;
		static int battery_level=-1;
		
		public static boolean isCharging() {
			return isCharging;
		}
		public static boolean isUsbCharge() {
			return usbCharge;
		}
		public static boolean isAcCharge() {
			return acCharge;
		}
		public static int getBattery_level() {
			return battery_level;
		}
		
		/**
		 * Unlike WifiInfo and MobileInfo, a JSONException here leaves a partly filled object
		 * instead of replacing it with an empty one.
		 */
		public static JSONObject getJsonInfo(){
			JSONObject rVal=new JSONObject();
			try {
				rVal.put("IS_CHARGING", isCharging);
				rVal.put("USB_CHARGE", usbCharge);
				rVal.put("AC_CHARGE", acCharge);
				rVal.put("BATTERY_LEVEL_PERCENTAGE", battery_level);
			}
			catch (JSONException e) {
			}
			return rVal;
		}
	}
	/**
	 * Reads telephony and connectivity state live on each call, with no caching, through the
	 * application context. Changes are not applied here; they go out as broadcasts on one settings
	 * action with string extras.
	 */
	public static class DataNetwork{
		/**
		 * Private, but DataNetworkData reads these keys back from the object getJsonInfo builds,
		 * so the two must stay in step.
		 */
		private final static String TAG_APN_PROG="APN_PROG";
		private final static String TAG_OPERATOR_NAME="OPERATOR_NAME";
		private final static String TAG_SIGNAL_STRENGTH="SIGNAL_STRENGTH";
		private final static String TAG_DATA_NETWORK_TYPE="DATA_NETWORK_TYPE";
		private final static String TAG_DATA_STATUS="DATA_STATUS";
		private final static String TAG_ROAMING_STATUS="ROAMING_STATUS";

		final static String SIM_DETECTED_TAG="SIM_DETECTED";
		final static String SIM_MCC_TAG="SIM_MCC";
		final static String SIM_MNC_TAG="SIM_MNC";
		final static String APN_LIST_TAG="APN_LIST";
		final static String DEFAULT_APN="DEFAULT_APN";
		
		/**
		 * Builds the shape that the DataNetworkData constructor parses: two booleans plus the
		 * nested APN object.
		 */
		public static JSONObject getJsonInfo(){
			JSONObject rVal=new JSONObject();
			try {
				rVal.put("DATA_STATUS", getDataStatus());
				rVal.put("ROAMING_STATUS", getRoamingStatus());
				rVal.put("APN_PROG", getApnProg());
			}
			catch (JSONException e) {
			}
			return rVal;
		}
		
		/**
		 * Sends the flag as the string "true" or "false" in the "datanetwork" extra. The broadcast
		 * is one-way, so getDataStatus shows the change only after some receiver applies it.
		 */
		public static void changeDataStatus(boolean activateData){
			Intent datetimeIntent=new Intent("it.takeoff.lyt.newDataNetworkSetting");
			datetimeIntent.putExtra("datanetwork", activateData?"true":"false");
			LytApplication.getAppContext().sendBroadcast(datetimeIntent);
		}
		public static void changeRoamingStatus(boolean activateRoaming){
			Intent datetimeIntent=new Intent("it.takeoff.lyt.newDataNetworkSetting");
			datetimeIntent.putExtra("roaming", activateRoaming?"true":"false");
			LytApplication.getAppContext().sendBroadcast(datetimeIntent);
		}
		
		/**
		 * A null command is ignored; otherwise the JSON is sent as a string in the "apn_command"
		 * extra.
		 */
		public static void changeApnSettings(JSONObject apncmd){
			if(apncmd!=null){
				Intent changeApnSettingIntent=new Intent("it.takeoff.lyt.newDataNetworkSetting");
				changeApnSettingIntent.putExtra("apn_command", apncmd.toString());
				LytApplication.getAppContext().sendBroadcast(changeApnSettingIntent);
			}
		}
		
		/**
		 * Returns "none" when the manager call fails or returns null; an empty name passes through
		 * unchanged.
		 */
		private static String getOperatorName(){
			String rVal=null;
			try{
				TelephonyManager tm =(TelephonyManager)LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	        	rVal=tm.getNetworkOperatorName();
			}catch (Exception e){
			}
			if(rVal==null)
				rVal="none";
			return rVal;
		}
		private static int getSignalStrength(){
			return SignalStrengthListener.getInstance().getGsmSignalStrength();
		}
		/**
		 * Maps the active network to a label: Wi-Fi gives "WIFI", and mobile subtypes give short
		 * labels, for example LTE gives "4G" and HSPAP gives "H+". Any other subtype, no active
		 * network, a network that is neither connected nor connecting, or an exception gives an
		 * empty string.
		 */
		private static String getDataNetworkType(){
			String rVal=null;
			try{
				ConnectivityManager cm =(ConnectivityManager)LytApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if((activeNetwork!=null)&&activeNetwork.isConnectedOrConnecting()){
					if(activeNetwork.getType()==(ConnectivityManager.TYPE_WIFI))
						rVal="WIFI";
					else if(activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE)
					{
						switch (activeNetwork.getSubtype()) {

							case TelephonyManager.NETWORK_TYPE_GPRS: 
							{
								rVal = "G";
								break;
							}
							case TelephonyManager.NETWORK_TYPE_EDGE:
							{
								rVal = "E";
								break;	
							}

							case TelephonyManager.NETWORK_TYPE_HSPA:
							{
								rVal = "H";
								break;
							}
							case TelephonyManager.NETWORK_TYPE_UMTS: 
							{
								rVal = "3G";
								break;
							}

							case TelephonyManager.NETWORK_TYPE_HSPAP: 
							{
								rVal = "H+";
								break;
							}
							case TelephonyManager.NETWORK_TYPE_LTE:
							{
								rVal = "4G";
								break;
							}
						}
					}
				}
			}catch (Exception e){
			}
			// Ensures callers receive an empty string, not null.
			if(rVal==null)
				rVal=new String();
			return rVal;
		}

		private static boolean getDataStatus(){
			return isMobileDataEnabled();
		}
		// getMobileDataEnabled is hidden API, so it is called through reflection
		private static Boolean isMobileDataEnabled(){  
			ConnectivityManager cm = (ConnectivityManager) LytApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		    try {  
		        // Uses the manager's runtime class; getDeclaredMethod searches only that class and
		        // not its superclasses. Any failure returns false, which reads the same as data
		        // being disabled.
		        Class<?> c = Class.forName(cm.getClass().getName());  
		        Method m = c.getDeclaredMethod("getMobileDataEnabled");
		        m.setAccessible(true);  
		        return (Boolean)m.invoke(cm);  
		    } catch (Exception e) {  
		        e.toString();  
		        return false;  
		    }  
		}  

		@SuppressLint({ "NewApi", "InlinedApi" })
		private static boolean getRoamingStatus(){
			boolean bRet = false;

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ){
				if( android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.DATA_ROAMING, 0) == 1){
					bRet = true;
				}
			} 
			return bRet;
		}
		/**
		 * The codes are read once and passed to getApnList, so the list matches the SIM_MCC and
		 * SIM_MNC values stored next to it.
		 */
		private static JSONObject getApnProg(){
			JSONObject rVal=new JSONObject();
			try {
				rVal.put(SIM_DETECTED_TAG, isSimDetected());
				String mcc=getSimMcc();
				rVal.put(SIM_MCC_TAG, mcc);
				String mnc=getSimMnc();
				rVal.put(SIM_MNC_TAG, mnc);
				rVal.put(APN_LIST_TAG, getApnList(mcc, mnc));
				rVal.put(DEFAULT_APN, getDefaultAPNId());
			}
			catch (JSONException e) {
			}
			return rVal;
		}

		private static int getDefaultAPNId(){
			return ApnRom422.getInstance(LytApplication.getAppContext()).getDefaultApnId();
		}

		/**
		 * Returns an empty array if either code is null or blank. For example, an operator string
		 * that is too short makes getSimMcc return null, and the lookup is skipped. Otherwise it
		 * fetches each id found by lookForApn and adds its JSON, skipping null APNs and null JSON.
		 */
		private static JSONArray getApnList(String mcc, String mnc) {
			JSONArray rVal = new JSONArray(); 
			if((mcc==null)||(mnc==null)||(mcc.trim().length()==0)||(mnc.trim().length()==0)){
				return rVal;
			}else{
				ArrayList<Integer> list = ApnRom422.getInstance(LytApplication.getAppContext()).lookForApn(mcc, mnc);
				for (Integer temp : list) {
					ApnObj apn = ApnRom422.getInstance(LytApplication.getAppContext()).getApn(temp);
					if(apn!=null){
						JSONObject japn = apn.toJson();
						if(japn!=null){
							rVal.put(japn);
						}
					}
				}
				
				return rVal;
			}

		}
		/**
		 * Splits TelephonyManager.getNetworkOperator, the MCC+MNC of the registered network:
		 * "12345" gives MCC "123" and MNC "45". A three-character string gives an empty MNC; a
		 * shorter one throws inside the try and leaves null.
		 */
		private static String getSimMnc(){
			String s=null;
			TelephonyManager telMgr = (TelephonyManager) LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			String numeric = telMgr.getNetworkOperator();
			if(numeric!=null){
				try{
					s=numeric.substring(3);
				}catch (Exception e) {
				}
			}
			return s;
		}
		private static String getSimMcc(){
			String s=null;
			TelephonyManager telMgr = (TelephonyManager) LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			String numeric = telMgr.getNetworkOperator();
			if(numeric!=null){
				try{
					s=numeric.substring(0, 3);
				}catch (Exception e) {
				}
			}
			return s;
		}
		/**
		 * Only SIM_STATE_READY counts; absent, locked or unknown states return false.
		 */
		private static boolean isSimDetected(){
			boolean bRet = false;
			TelephonyManager telMgr = (TelephonyManager) LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			if(simState == TelephonyManager.SIM_STATE_READY){
				bRet = true;
			}
			return bRet;
		}
		
		
		/**
		 * Parses the object built by DataNetwork.getJsonInfo. getBoolean, getJSONObject and getInt
		 * throw when a key is missing, so construction fails instead of falling back to defaults.
		 * When no SIM is detected, mcc and mnc become "0" and the stored codes are ignored.
		 */
		public static class DataNetworkData{
			boolean dataActive=false;
			boolean roamingActive=false;
			boolean simDetected=false;
			APNMappedObj defaultAPN=null;
			List<APNMappedObj> apns=new ArrayList<APNMappedObj>();
    		String mcc;
    		String mnc;
    		int defaultAPNId;
    		JSONObject jdata;
    		public DataNetworkData(JSONObject jdata) throws JSONException{
				dataActive=jdata.getBoolean(DataNetwork.TAG_DATA_STATUS);
				roamingActive=jdata.getBoolean(DataNetwork.TAG_ROAMING_STATUS);
				JSONObject apnProg=jdata.getJSONObject(DataNetwork.TAG_APN_PROG);
				if(apnProg!=null){
					simDetected=apnProg.getBoolean(DataNetwork.SIM_DETECTED_TAG);
					if(simDetected){
						mcc=apnProg.getString(DataNetwork.SIM_MCC_TAG);
						mnc=apnProg.getString(DataNetwork.SIM_MNC_TAG);
					}else{
						mcc="0";
						mnc="0";
					}
					defaultAPNId=apnProg.getInt(DataNetwork.DEFAULT_APN);
					JSONArray japns=apnProg.getJSONArray(DataNetwork.APN_LIST_TAG);
					for(int i=0; i<japns.length(); i++){
						APNMappedObj apn = APNMappedObj.fromJSON(japns.getJSONObject(i));
						// If several APNs share the default id, the last one wins; if none
						// matches, defaultAPN stays null. The list keeps the JSON order.
						if(apn.getId()==defaultAPNId)
							defaultAPN=apn;
			    		apns.add(apn);
					}
				}
    			// toJSONObject returns this same reference, not a rebuilt object.
    			this.jdata=jdata;
    		}
    		
			public boolean isDataActive() {
				return dataActive;
			}
			public boolean isRoamingActive() {
				return roamingActive;
			}			
			public List<APNMappedObj> getAPNList() {
				return apns;
			}
    		public boolean isSimDetected(){
    			return simDetected;
    		}
    		public String getMcc(){
    			return mcc;
    		}
    		public String getMnc(){
    			return mnc;
    		}
    		
    		/**
    		 * Linear search that returns the first APN with a matching id, or null.
    		 */
    		public APNMappedObj getAPNById(long id){
    			APNMappedObj rVal=null;
    			for(APNMappedObj apn:apns){
    				if(apn.getId()==id){
    					rVal=apn;
    					break;
    				}
    			}
    			return rVal;
    		}
    		
    		public APNMappedObj getDefaultAPN(){
    			return defaultAPN;
    		}
    		
    		public JSONObject toJSONObject(){
    			return jdata;
    		}
		}
	}
	
	/**
	 * Every add and every iteration synchronizes on the list itself. Entries are never removed
	 * here, so registrations last for the life of the process.
	 */
	private static ArrayList<BatteryChargeStatusInfo> batteryChargeStatusReceiversList = new ArrayList<BatteryChargeStatusInfo>(); 
	
	public static interface BatteryChargeStatusInfo{
		void onPowerSupply();
		void onBattery();
	}
	
	
	/**
	 * Null is ignored; a listener added twice is notified twice.
	 */
	public static void registerBatteryChargeStatusReceiver(BatteryChargeStatusInfo receiver) {
		if(receiver!=null){
			synchronized (batteryChargeStatusReceiversList) {
				batteryChargeStatusReceiversList.add(receiver);
			}
		}
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is sticky, so both receivers get a delivery as soon as they register.
	 * batteryLevelReceiver passes on the AC and USB flags that chargeInfoReceiver last stored, so
	 * if it handles a broadcast first, those flags may be one update behind.
	 */
	protected void registerToBatteryUpdateInfo(){
		registerReceiver(batteryLevelReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(chargeInfoReceiver, filter);
		
	}
	
	/**
	 * One receiver is registered twice with separate filters, so both date changes and time
	 * changes trigger the server-list check.
	 */
	protected void registerDateChange() {
		registerReceiver(dataChangedReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
		registerReceiver(dataChangedReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));		
	}
	
	UiUsageBroadcastReceiver connectivityStatusReceiver=new UiUsageBroadcastReceiver("connectivityStatusReceiver") {
		
		@Override
		public void onReceiveUiCheck(Context context, Intent intent) {

			// Any type other than Wi-Fi, mobile or not, goes to the MobileInfo branch.
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				android.net.wifi.WifiInfo info=wifiManager.getConnectionInfo();
				
				WifiInfo.isConnected=netInfo.isConnected();
				WifiInfo.linkSpeed=info.getLinkSpeed();
				WifiInfo.signalStrength=info.getRssi();
				WifiInfo.ssid=info.getSSID();
				WifiInfo.macAddress=info.getMacAddress();

				// getIpAddress packs the address low byte first: 0x0100A8C0 gives 192, 168, 0 and
				// then 1.
				WifiInfo.ipAddress=String.format("%d.%d.%d.%d", 
						(info.getIpAddress() & 0xff),
						(info.getIpAddress() >> 8 & 0xff),
						(info.getIpAddress() >> 16 & 0xff),
						(info.getIpAddress() >> 24 & 0xff));

			} else {
				TelephonyManager telManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				
				MobileInfo.isConnected=netInfo.isConnected();
				// The first getInstance call registers the listener, so this reads 99 until the
				// first signal callback arrives.
				MobileInfo.signalStrength= SignalStrengthListener.getInstance().getGsmSignalStrength();
				MobileInfo.hasSim=(TelephonyManager.SIM_STATE_READY==telManager.getSimState());
				MobileInfo.networkType=netInfo.getSubtype();		
				MobileInfo.networkTypeDescription=netInfo.getSubtypeName();
			}
		}
	};
	
	/**
	 * Lazily created singleton that registers itself for signal-strength updates and keeps the
	 * latest GSM value. getInstance is synchronized, so only one listener is created and
	 * registered.
	 */
	public static class SignalStrengthListener extends PhoneStateListener {
		static SignalStrengthListener instance=null;
		/**
		 * Starts at the no-data sentinel 99 until onSignalStrengthsChanged runs.
		 */
		int gsmSignalStrength=GSM_SIGNAL_STRENGTH_NO_DATA; 
		public final static int GSM_SIGNAL_STRENGTH_NO_DATA=99;
		
		public synchronized static SignalStrengthListener getInstance(){
			if(instance==null){
				instance= new SignalStrengthListener();
				TelephonyManager telephonyManager = (TelephonyManager)LytApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(instance, LISTEN_SIGNAL_STRENGTHS);
			}
			return instance;
		}
		
		public int getGsmSignalStrength(){
			return gsmSignalStrength;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Log.d("gsmsignal", "changed: old "+gsmSignalStrength+", new "+ signalStrength.getGsmSignalStrength());
			gsmSignalStrength=signalStrength.getGsmSignalStrength();
		}
		
		
	}
	
	boolean isFisrt = true;
	UiUsageBroadcastReceiver batteryLevelReceiver=new UiUsageBroadcastReceiver("batteryLevelReceiver") {
		@Override
		public void onReceiveUiCheck(Context context, Intent intent) {
			
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			// Integer percentage: level 37 with scale 50 gives 74, and level 1 with scale 3
			// truncates to 33. A negative level or a scale of zero or less gives -1.
			BatteryInfo.battery_level=((level>=0)&&(scale>0))?(level*100)/scale:-1;
			
			// The charge flags and the level are set first, and evaluateEvent runs last, so the
			// evaluation sees all the new values.
			BatteryNotifDispatcher.getInstance(BatteryInfo.battery_level).setIsAcCharged(BatteryInfo.isAcCharge());
			BatteryNotifDispatcher.getInstance(BatteryInfo.battery_level).setIsUsbCharged(BatteryInfo.isUsbCharge()); 
			BatteryNotifDispatcher.getInstance(BatteryInfo.battery_level).setBatteryLevel(BatteryInfo.battery_level);
			BatteryNotifDispatcher.getInstance(BatteryInfo.battery_level).evaluateEvent();
		}
	};
	
	UiUsageBroadcastReceiver dataChangedReceiver=new UiUsageBroadcastReceiver("dataChangedReceiver") {
		@Override
		public void onReceiveUiCheck(Context context, Intent intent) {
			String action = intent.getAction();
			// Asks ServersListDownloader for a status check on either change; exceptions are
			// swallowed so they do not escape the receiver.
			if(intent.getAction().equals(Intent.ACTION_DATE_CHANGED)
					|| action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)
					|| action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)){
				try {
					ServersListDownloader.getInstance().check_status(false);
				}
				catch (Exception e) {
					e.toString();
				}
			}
		}
	};
	
	UiUsageBroadcastReceiver chargeInfoReceiver = new UiUsageBroadcastReceiver("chargeInfoReceiver") {
	    @Override
	    public void onReceiveUiCheck(Context context, Intent intent) {
	    	// Power connected/disconnected broadcasts carry no battery extras; the battery change
	    	// broadcast that follows them updates the state.
	    	if(!intent.hasExtra(BatteryManager.EXTRA_STATUS))
	    		return;
	    	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	    	int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    	
	    	// A full battery counts as charging, so a device on the charger at 100% still reports
	    	// power supply to listeners.
	    	if((status==BatteryManager.BATTERY_STATUS_CHARGING)||
					(status==BatteryManager.BATTERY_STATUS_FULL)){
	    		BatteryInfo.isCharging=true;
			}else{
				BatteryInfo.isCharging=false;
			}
	    	
	    	switch (chargePlug) {
	    	case BatteryManager.BATTERY_PLUGGED_AC:{
	    		BatteryInfo.acCharge=true;
				break;
			}
	    	
	    	case BatteryManager.BATTERY_PLUGGED_USB:{
	    		BatteryInfo.usbCharge=true;
				break;
			}
			// Unplugged, wireless or missing plug values clear both flags.
			default:{
				BatteryInfo.usbCharge=false;
				BatteryInfo.acCharge=false;
			}
			}
			

	    	
	    	// Each listener gets one callback per battery broadcast, chosen by isCharging. An
	    	// exception from one listener is logged and does not stop the rest. Callbacks run
	    	// while the list lock is held, so a slow listener delays registrations from other
	    	// threads.
	    	synchronized (batteryChargeStatusReceiversList) {
				for(BatteryChargeStatusInfo temp:batteryChargeStatusReceiversList){
					try {
						if(BatteryInfo.isCharging){
							temp.onPowerSupply();
						}else {
							temp.onBattery();
						}
					}catch (Exception e) {
						Log.d("BatteryChargeStatusInfo", "BatteryChargeStatusInfo exception "+ e.getMessage());
					}
				}
			}
	    	
	    	// Charger notifications go out only when this global flag is set; the timestamp and
	    	// the charged state are set before evaluateEvent.
	    	if(LytGlobalValues.send_charging_notification){
		    	ChargerNotifDispatcher.getInstance().setCurrentTimestamp(System.currentTimeMillis());
		    	ChargerNotifDispatcher.getInstance().setIsCharged(BatteryInfo.isCharging());
		    	ChargerNotifDispatcher.getInstance().evaluateEvent();
	    	}
	    }
	};


	public static Context getActivityContext() {
		return activityContext;
	}
	
	public static void setActivityContext(Context activityContext) {
		LytApplication.activityContext = activityContext;
	}
}
