/*
 * Keeps a local view of Netatmo thermostats in step with the Netatmo servers and offers it to the
 * external-module integrator through one lazily built instance. A background task runs about every
 * two minutes. It fetches relay data through the shared HTTP client, flattens each relay's modules
 * into one numbered list, and reconciles them with a local device database. The integrator reads
 * that list to build device containers, to test temperature, set-point and mode conditions, and to
 * send set-point changes. Almost all state is static and shared by the polling thread and by
 * callers, and both fetch methods hold a common lock. getInstance must run before login or logout.
 */
package it.takeoff.netatmo.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.integratorobj.ExModuleDeviceContainer;
import com.valnofen.lyt.integratorobj.ExternalModulesIntegrator;
import com.valnofen.lyt.integratorobj.StandardExModulesInterface;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.NetatmoAccount;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.utilities.DeviceContainer;

import it.takeoff.netatmo.com.netatmo_api_android.api.NetatmoUtils;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.NetatmoEntityObj;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.Station;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatRelay;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetatmoManager implements DeviceList, StandardExModulesInterface	{
	
	/**
	 * Rebuilt from scratch on every getDeviceList call.
	 */
	private DeviceContainer myDeviceContainer;
	/**
	 * Set once by getInstance. logout never resets it, so the same instance is used again after a
	 * new login.
	 */
	private static NetatmoManager singInstance;
	/**
	 * Held by getStations and getThermostats for their whole retry loop, which can last about 10
	 * s. The polling thread and doAction's refresh therefore fetch one at a time.
	 */
	public static Object lock;
	/**
	 * Null until the first getInstance call.
	 */
	public static NetatmoAccount netAcc;
	public static final String tag = "NETATMO";
	static final String MODULE_NAME = "NETATMO_MODULE";
	static final int MODULE_INT_CODE = 125;
	/**
	 * Two minutes, counted from the start of one polling cycle to the start of the next.
	 */
	private static final int MEASURE_INTERVAL = 120000;
	/**
	 * Success flag set by the response listeners and read by the fetch loops. It is volatile so
	 * that a write from the listener's thread is seen by the waiting loop.
	 */
	static volatile boolean result = false;
	/**
	 * Replaced on each successful getStations response and null until then.
	 */
	public static HashMap<String, Station> myStations;
	/**
	 * Relays from the latest good thermostat response, replaced as a whole. doAction looks relays
	 * up here by a module's getDevId().
	 */
	public static HashMap<String, ThermostatRelay> myThermostatRelays = new HashMap<String, ThermostatRelay>();
	/**
	 * Staging map. getModules adds to it, updateDB removes the ids already stored, and
	 * insertInTable inserts whatever is left and then clears it.
	 */
	public static HashMap<String, ThermostatModule> myThermostatModules;
	/**
	 * Rebuilt by getModules. Each module's arrayId equals its index here, and getDeviceList,
	 * verifyState, doAction and checkVisibility all read from it.
	 */
	private static ArrayList<ThermostatModule> ThermostatList = new ArrayList<ThermostatModule>();
	public static SampleHttpClient sampleHttpClient;
	/**
	 * Default preferences. A stored KEY_ACCESS_TOKEN decides whether polling starts.
	 */
	private static SharedPreferences mSharedPreferences;
	private static	Thread measuresThread;
	private static Runnable measuresTask;
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	public static final String KEY_EXPIRES_AT = "expires_at";
	public static final String KEY_USERNAME = "username";
	
	
	private NetatmoManager()	{
	
		ExternalModulesIntegrator.ModuleInfo lDevice;		
		// Pairs the module name with MODULE_INT_CODE. linkModule receives this, so the integrator
		// holds the instance from construction on.
		lDevice = new ExternalModulesIntegrator.ModuleInfo(new String(MODULE_NAME) ,MODULE_INT_CODE);
		ExternalModulesIntegrator.getInstance().linkModule(lDevice,this);
		
		// Created only here, and the constructor runs once, so every fetch synchronizes on the
		// same monitor.
		lock = new Object();
		
		sampleHttpClient = new SampleHttpClient(LytApplication.getAppContext());
		
		myThermostatModules = new HashMap<String, ThermostatModule>();
		
		
		// The polling task is built only once, with the only instance; getInstance and login build
		// a new thread on it when the old one was dropped or has ended.
		if(measuresThread == null)	{
			
			 
			// Loops until interrupted. Each cycle checks connectivity, refreshes relays,
			// reconciles the database and then sleeps for the rest of the interval.
			measuresTask = new Runnable() {
				
				@Override
				public void run() {
					
					
					while(true)	{	
						try {
							
							
							long init = System.currentTimeMillis();
							

							if(isNetworkAvailable(LytApplication.getAppContext()) == true)	{							

								try {
									
									// getDevices must come first, because updateDB calls
									// getModules, which reads the relay map that getDevices has
									// just replaced.
									getDevices();
									updateDB(LytApplication.getAppContext());									
									
								} catch (UnknownHostException e) {

									// A connection failure ends only this cycle. The loop still
									// sleeps and tries again on the next interval.
									Log.e(tag	,  "CANNOT Connect!!");									
									e.printStackTrace();

								} catch (NoConnectionError e) {
									
									Log.e(tag	,  "CANNOT Connect!!");									
									e.printStackTrace();
									
								}								
								
							}else	{
								
								Log.e(tag	,  "Internet not available!!");
														
							}
								
							long end = System.currentTimeMillis() - init;
							
							// The elapsed time is subtracted so cycles start about 120 s apart.
							// For example, a cycle of two 5 s waits plus 1 s of database work
							// takes 11000 ms, so the thread sleeps 109000 ms.
							Thread.sleep(MEASURE_INTERVAL - end);
														
							
						} catch (InterruptedException e) {

							e.printStackTrace();
							// An interrupt during any sleep in this loop, such as the one sent by
							// logout, ends the thread here.
							return;
							
						}	

					}						
					
				}
			};
			measuresThread = new Thread(measuresTask);

		}

     		
	}
	
	
	/**
	 * A thread that was dropped at logout or has ended cannot be started again, so a new one is
	 * built on the same task.
	 */
	private static void renewMeasuresThread() {
		// A thread still in the NEW state is kept, so an unstarted thread is never replaced.
		if(measuresThread == null || measuresThread.getState() == Thread.State.TERMINATED)
			measuresThread = new Thread(measuresTask);
	}

	public static NetatmoManager getInstance()	{
			
		Log.d(tag	,  "getInstance()!!");
				
		if(singInstance == null)	{
			
			Log.d(tag	,  "singInstance == null!!");
			
			// The account starts as not logged in. The token check below may mark it logged in.
			netAcc = new NetatmoAccount(false);
			
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(LytApplication.getAppContext());
			Log.d(tag	,  "Create NetatmoManager module!!");						
													
		}
		
		// Runs only on the first call, so the module is linked once and lock, the HTTP client
		// and myThermostatModules are not replaced later.
		if(singInstance == null)
			singInstance = new NetatmoManager();

		// After logout the thread reference is null, so a new thread must exist before the isAlive
		// check below.
		renewMeasuresThread();
		
        Log.d(tag+'1', "check shared 2 " 	+ mSharedPreferences.contains(KEY_ACCESS_TOKEN) + " " + (!measuresThread.isAlive()));              

        // if accessTokenExists we'll start the thread in order to get the modules list and status periodically
        if (mSharedPreferences.contains(KEY_ACCESS_TOKEN) && !measuresThread.isAlive()) {

            Log.d(tag+'1', "after getInstance");

        	// A stored token counts as logged in without a new login. The username is restored
        	// from preferences, with "no" as the default. The isAlive check prevents start from
        	// being called on a running thread, which Thread does not allow.
        	netAcc.setLogged(true);
        	netAcc.setdUsername(mSharedPreferences.getString(KEY_USERNAME,"no" ));	
        	mSharedPreferences.getString(KEY_ACCESS_TOKEN,"no" );
        	
			Log.d(tag	,  "Start thread updating Netatmo available devices list and status!!");			
	         	
        	measuresThread.start();
        }
		
		return singInstance;		
		
	}	
	
	
	/**
	 * Only thermostats are fetched, and stations are not part of the polling cycle. Connection
	 * exceptions pass straight to the caller.
	 */
	public void getDevices() throws UnknownHostException, NoConnectionError	{
		
		getThermostats();
	
	}
	
	
	/**
	 * Under the lock, makes up to two attempts. Each attempt sends the request and then sleeps 5
	 * s, and the loop stops early once a listener has set result. An interrupted sleep is only
	 * logged here. The flag is reset on exit so the next fetch starts clean.
	 */
	public void getStations() throws UnknownHostException, NoConnectionError	{
		
			
		synchronized (lock) {
			
			result = false;
			// Worked case: if a reply is parsed 2 s after the first request, there is one attempt
			// lasting about 5 s. If no reply arrives within each wait, two requests are sent and
			// the method takes about 10 s.
			for(int i = 0 ; result == false && i< 2 ; i++)	{
			
				sampleHttpClient.getStationsData(null, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
	
	
						try {
	
							JSONObject res = new JSONObject(response);
							if (res != null) {
								result = true;
								
								Log.d(tag	,  "Available Wheather Stations:");
								
								myStations = NetatmoUtils.parseStationList(res);	
	
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {					
						Log.e(tag	,  "Error on api getstationsdata: " + error.toString());						
					}
				});
	
	
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	
	
			}
			
			result = false;	
			
		}
			
		
	}
	
	
	/**
	 * Same retry pattern as getStations, except that a parse failure empties the relay map, an
	 * error response clears the flag, and an interrupted sleep restores the interrupt.
	 */
	public void getThermostats() throws UnknownHostException, NoConnectionError	{

		
		// wait before checking whether result is true
		
		synchronized (lock) {
			
			result = false;
			for(int i = 0 ; result == false && i< 2 ; i++)	{					

			
				sampleHttpClient.getThermostatsData(null, new Response.Listener<String>() {		
										
					@Override
					public void onResponse(String response) {
						
						try {
	
							JSONObject res = new JSONObject(response);
							if (res != null) {
								result = true;
																	
								Log.d(tag	,  "Available thermostats: " + res.toString());	
								
								myThermostatRelays = NetatmoUtils.parseThermostatList(res);
								
							
							}
							
						} catch (JSONException e) {
							
							// With an empty relay map, the next getModules yields no modules.
							// updateDB then deactivates every thermostat stored in the database.
							myThermostatRelays = new HashMap<String, ThermostatRelay>();
							
						}
	
					}
					
				}, new Response.ErrorListener() {					
					
					@Override
					public void onErrorResponse(VolleyError error) {						
						Log.e(tag	,  "Error on api getthermostatsdata: " + error.toString());
						result = false;						
					}
					
				});
	
				try {
					Thread.sleep(5000);	

				} catch (InterruptedException e) {
					e.printStackTrace();
					// With the flag restored, later sleeps throw at once. The remaining attempt
					// does not wait, and the polling loop's own sleep throws, which ends the task.
					Thread.currentThread().interrupt();
				}



			}


			result = false;
			
			}	
	
		
	}
	
	// update the netatmo modules present in the LYTDB and in the netatmo servers
	public void updateDB(Context ctx)	{

		Cursor modRemaining;
		
		// Copies the current relay modules into myThermostatModules before the comparison with
		// stored rows.
		getModules();
		
		DeviceDB mdb = new DeviceDB(ctx);
		mdb.open();
		
		/* Search for device in the DB */
		Cursor all = mdb.fetchThermostats();
		// This cursor is used only to test for an empty table. With no stored thermostats, every
		// module goes straight to insertInTable.
		int count = all.getCount();
		all.close();
		if(count != 0)
		{
			
			modRemaining = mdb.fetchThermostatsID();
			
			if (modRemaining.moveToFirst())
			{
				
				do {					
					
					// Example: the server has modules A and B, and the database holds A and C. A's
					// row is updated, C is marked inactive, and B is left in the map to be
					// inserted.
					if(myThermostatModules.containsKey(modRemaining.getString(0))	== true)	{
					
						Log.d(tag	,  "Updating device id "+ modRemaining.getString(0) +" present in DB");	
												
						
						mdb.updateThermostats(myThermostatModules.get(modRemaining.getString(0)));

						
					}else	{
						
						Log.d(tag	,  "Deactivating device id "+ modRemaining.getString(0) +" present in DB");	
						
							
						mdb.changeThermostatState(modRemaining.getString(0),false);

					}
					
					// Each stored id is removed whether updated or deactivated, so only ids absent
					// from the database remain.
					myThermostatModules.remove(modRemaining.getString(0));
					
				}while (modRemaining.moveToNext());
				
               }
			
			modRemaining.close();
		}
		
		// Must run after the loop above, so that only new modules are inserted. It also empties
		// the staging map.
		insertInTable(mdb);
		
		mdb.close();
		
	}
	
	/**
	 * Treats every entry still in myThermostatModules as a new row, then clears the map ready for
	 * the next cycle.
	 */
	public void insertInTable(DeviceDB db)  {
		
		Set<String> modulekeys = myThermostatModules.keySet();
		Iterator<String> iterator2 = modulekeys.iterator();
		String key2;
		
		while(iterator2.hasNext())	{
			
			key2 = iterator2.next();

			ThermostatModule m = myThermostatModules.get(key2);
			

			
			Log.d(tag	,  "Inserting device id "+ key2 +" in DB");		
			 
			db.insertThermostat(m);
			
			
		}
		myThermostatModules.clear();
	
	}
	
	
	/**
	 * Numbers modules across all relays in the maps' iteration order, starting from 0. Example:
	 * relay R1 with modules a and b, then relay R2 with c, gives ids 0, 1 and 2. The ids are
	 * reassigned on every call. myThermostatModules is not cleared here, only overwritten by key.
	 */
	public void getModules()	{
		
		Set<String> devicekeys = myThermostatRelays.keySet();
		Iterator<String> iterator1 = devicekeys.iterator();
		String key1;
		
		int devId = 0;
		
		ThermostatList.clear();
		
		while(iterator1.hasNext())	{
			
			key1 = iterator1.next();

			HashMap<String, ThermostatModule> modules = myThermostatRelays.get(key1).getModules();
					
			Set<String> modulekeys = modules.keySet();
			Iterator<String> iterator2 = modulekeys.iterator();
			String key2;
			
			while(iterator2.hasNext())	{
				
				key2 = iterator2.next();


				ThermostatModule m = modules.get(key2);
				
				// The id equals the module's position in ThermostatList. verifyState, doAction and
				// checkVisibility look modules up by this id.
				m.setArrayId(devId);
				
				myThermostatModules.put(key2, m);
				
				
				ThermostatList.add(m);
				
				devId++;
				
			}
			
		}
		
	}
	
	public static String getModuleName()	{
	
		return new String(MODULE_NAME);
		
	}
	
	@Override
	public ExModuleDeviceContainer getModuleDeviceList(LytCommandGetList.EGetListFilter eFilter) {
		
		// Wraps the container that getDeviceList builds.
		return new NetatmoDeviceContainer(getDeviceList(eFilter));
	}
	
	@Override
	public DeviceContainer getDeviceList(LytCommandGetList.EGetListFilter eFilter) {	
		
		
		
		myDeviceContainer = new DeviceContainer() ;
		
		// Each module becomes one entry, in list order, as V0 protocol JSON. An empty list gives
		// an empty container.
		Iterator<ThermostatModule> iterator1 = ThermostatList.iterator();
		ThermostatModule m;
		
		Log.d(tag	,  "ThermostatList dimension: "+ ThermostatList.size() );
		
		
		while(iterator1.hasNext())	{
			
			m = iterator1.next();			
			
			myDeviceContainer.putTermostaticheadDevice(m.ToJsonObj(LytProtocol.EProtocolVersion.V0));
				
			
		}
		
	    return myDeviceContainer;
		
	}
	
	
	/**
	 * Finds the module whose arrayId equals devID, then tests one condition chosen by the
	 * capability's value name: current temperature, set-point temperature or set-point mode. An
	 * unknown devID, any other value name, a non-Celsius unit or missing values all give false.
	 * The local result shadows the static flag, so the fetch loops' state is untouched.
	 */
	@Override
	public boolean verifyState(LYT_CapabilityObj cap, int devID) {
		
	       int i,posizione=-1;
	       boolean result=false;
	       for(i=0;i< ThermostatList.size();i++) {

	    	   if(ThermostatList.get(i).getArrayId() == devID){
	               posizione = i;
	               break;
	           	}
	       }
	       if(posizione!=-1){

	    	   if((cap.geteValueName()).equals(LYT_CapabilityObj.EValueName.TEMPERATURE)) {

					JSONArray values = cap.getCapabilityValues();
					String cmdOp_string;
					String value_string;
					Boolean cmpResult = false;

					//verify the states
					Log.d(tag+"_CMP", "verifyState");
					try {
						cmdOp_string = values.getString(0);
						value_string = values.getString(1);

						//get the command operator: > <
						if(LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name.equals(cmdOp_string)){
							 cmpResult=true;
							 Log.d(tag+"_CMP", "verify if " + LYT_CapabilityObj.EValueName.TEMPERATURE + " is greater than " +value_string);}
						else if(LYT_CapabilityObj.EComparisonOperator.LESSER_THAN.name.equals(cmdOp_string)){ 
							cmpResult=false;
							Log.d(tag+"_CMP", "verify if " + LYT_CapabilityObj.EValueName.TEMPERATURE + " is lesser than " +value_string);}

						//get the measure unit
						if(cap.geteValueUnit().equals(LYT_CapabilityObj.EValueUnit.Celsius)) {

							double command=Double.valueOf(value_string);
							double sensorNow = ThermostatList.get(posizione).getTemp();

							if(cmpResult) {
								if(sensorNow>command) {
									result=true;
									Log.d(tag+"_CMP", " TRUE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name + " " + command);
								} else {
									result=false;
									Log.d(tag+"_CMP", " FALSE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.LESSER_THAN.name + "= " + command);
								}
							}
							else {

								if(sensorNow<command) {
									result=true;
									Log.d(tag+"_CMP", " TRUE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.LESSER_THAN.name + " " + command);
								}
								else {
									result=false;
									Log.d(tag+"_CMP", " FALSE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name + "= " + command);
								}
							}
						}
					} catch (JSONException e) {
						result=false;
					}
	    	   } else if((cap.geteValueName()).equals(LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE)) {
					JSONArray values = cap.getCapabilityValues();
					String cmdOp_string;
					String value_string;
					Boolean cmpResult = false;

					//verify the states
					Log.d(tag+"_CMP", "verifyState");
					try {
						cmdOp_string = values.getString(0);
						value_string = values.getString(1);

						//get the command operator: > <
						if(LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name.equals(cmdOp_string)){
							 cmpResult=true;
							 Log.d(tag+"_CMP", "verify if " + LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE + " is greater than " +value_string);}
						else if(LYT_CapabilityObj.EComparisonOperator.LESSER_THAN.name.equals(cmdOp_string)){ 
							cmpResult=false;
							Log.d(tag+"_CMP", "verify if " + LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE + " is lesser than " +value_string);}

						//get the measure unit
						if(cap.geteValueUnit().equals(LYT_CapabilityObj.EValueUnit.Celsius)) {

							double command=Double.valueOf(value_string);
							// Same test as the temperature branch, but against the module's
							// set-point temperature.
							double sensorNow = ThermostatList.get(posizione).getSetPointTemp();

							if(cmpResult) {
								if(sensorNow>command) {
									result=true;
									Log.d(tag+"_CMP", " TRUE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name + " " + command);
								} else {
									result=false;
									Log.d(tag+"_CMP", " FALSE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.LESSER_THAN.name + "= " + command);
								}
							}
							else {

								if(sensorNow<command) {
									result=true;
									Log.d(tag+"_CMP", " TRUE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.LESSER_THAN.name + " " + command);
								}
								else {
									result=false;
									Log.d(tag+"_CMP", " FALSE: " + sensorNow + " " + LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name + "= " + command);
								}
							}
						}
					} catch (JSONException e) {
						result=false;
					}
	    	   } else if((cap.geteValueName()).equals(LYT_CapabilityObj.EValueName.MODE)) {
					Log.d(tag+"_CMP", "verifyState");
					try {
						JSONArray values = cap.getCapabilityValues();
						// Only values[0] is used. It must match the mode's toString exactly,
						// including case.
						String value_string = values.getString(0);

						ThermostatModule.SetPointMode sensorNow = ThermostatList.get(posizione).getSetPointMode();
						String strSensorNow = sensorNow.toString();
						
						if(strSensorNow.equals(value_string)) {
							result=true;
							Log.d(tag+"_CMP", " TRUE: " + " SetPointMode is " + value_string);
						}
						else {
							result=false;
							Log.d(tag+"_CMP", " FALSE: " + " SetPointMode is NOT"+value_string+" but is " + strSensorNow);	
						}

					} catch (JSONException e) {
						result = false;
					}
               }		
	       }	

	    	    return result;
	       
	}
	
	
	/**
	 * Returns false for an unknown devID, bad JSON, a manual detail without '-', or a failed
	 * connection. Action codes other than SET_VALUE return true without sending anything. The
	 * search has no break, so the last module with that arrayId is used.
	 */
	@Override
	public boolean doAction(LYT_CapabilityObj cap, int devID)	{
		
        int i,posizione=-1;
        
		for(i=0;i< ThermostatList.size();i++)
			if(ThermostatList.get(i).getArrayId() == devID)
				posizione = i;
			
		if(posizione == -1)
			return false;
			
		ThermostatModule module = ThermostatList.get(posizione);
		ThermostatRelay relay = myThermostatRelays.get(module.getDevId());

		if(cap.getActionID() == (NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.action_code)) {

		JSONArray values = cap.getCapabilityValues();
			try {
				// Expects "mode:detail". In manual mode the detail is "temp-minutes" or
				// "temp--minutes"; in max mode it is just minutes. If a manual detail has no '-',
				// nothing is sent and false is returned.
				String[] choice = values.getString(0).split(":");
				
				
				// Example: "manual:21-30" gives mode manual, temperature "21" and an end 1800 s
				// from now. A detail such as "-5--30" splits on "--" into "-5" and "30".
				String termPointMode = choice[0];
				String termPointTemp = null;
				String termPointEnd = null;
				
				if(choice[0].equals(String.valueOf(ThermostatModule.SetPointMode.manual)))	{
									
					String[] choice1 = null;
					
					if(choice[1].contains("--"))	{
						
						choice1 = choice[1].split("--");
						
					}else if(choice[1].contains("-"))	{
						
						choice1 = choice[1].split("-");
					}
					
					if(choice1 == null)
						return false;
					
					// The check is in seconds, minutes times 60. Anything under 5 s, such as "0"
					// or "0.05" (3 s), falls back to 180 minutes, or 10800 s from now. The end is
					// Unix seconds as a string.
					if((Double.valueOf(choice1[1]))*60 < 5)	{
						
						termPointEnd = String.valueOf((System.currentTimeMillis()/1000)+Long.valueOf("180") * 60);
						
					}else	{
						
						termPointEnd = String.valueOf((long)((System.currentTimeMillis()/1000)+Double.valueOf(choice1[1]) * 60));
						
					}
					
					termPointTemp = choice1[0];					
					
				}
				
				// In max mode the detail is only minutes and the temperature stays null. Example:
				// "max:15" ends 900 s from now.
				if(choice[0].equals(String.valueOf(ThermostatModule.SetPointMode.max)))	{
					
					if((Double.valueOf(choice[1]))*60 < 5)	{
						
						termPointEnd = String.valueOf((System.currentTimeMillis()/1000)+Long.valueOf("180") * 60);
						
					}else	{
						
						termPointEnd = String.valueOf((long)((System.currentTimeMillis()/1000)+Double.valueOf(choice[1]) * 60));
					}				
					
				}
				
				// The "frost guard" label is sent as the hg mode. Any other mode passes through
				// unchanged, with null temperature and end unless set above.
				if(choice[0].equals("frost guard"))	{
					
					termPointMode = String.valueOf(ThermostatModule.SetPointMode.hg);
					
				}
				
				relay.setTermPoint(module, termPointMode, termPointTemp, termPointEnd);
				
				/* get again the list of  modules and the available ones */
				try {
				
					// A 1 s pause precedes the refresh. getDevices then waits at least another 5 s
					// under the lock, so a successful call blocks for 6 s or more.
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				getDevices();
				// Renumbers ThermostatList so later reads see the new set point. The database is
				// only updated by the next polling cycle.
				getModules();
								
				
			} catch (JSONException e) {
				return false;
			} catch (UnknownHostException e) {
				Log.e(tag	,  "CANNOT connect!!");	
				e.printStackTrace();
				return false;
			} catch (NoConnectionError e) {
				Log.e(tag	,  "CANNOT connect!!");	
				e.printStackTrace();
				return false;
			}			
			
		}
		
		return true;
	
	}
	
	@Override
	public boolean setProg(String moduleInfo, JSONObject jObj) {

		return false;
		
	}
	
	@Override
	public StandardExModulesInterface getProg(String moduleInfo) {

		return null;
		
	}
	
	
	private boolean isNetworkAvailable(Context context)	{
		
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Called at the start of each polling cycle. Without an active, connected network no
	    // request is made.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	    
	}
	
	
	/**
	 * Needs getInstance first, because netAcc, sampleHttpClient and mSharedPreferences are set
	 * there. It waits a fixed 3 s for the listener and returns the flag read at that moment. A
	 * reply later than 3 s gives false, and the setLogged(true) in the token block below does not
	 * change the returned value.
	 */
	public static boolean login(String netAccInfo_Username, String netAccInfo_Password)	{
		
		
		Log.d(tag+"1", "netatmomanager logging");
		
		try {

			// the answer's listener sets the account logged, or not, within the wait
			netAcc.setLogged(false);
			sampleHttpClient.login(netAccInfo_Username, netAccInfo_Password);

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean logged = netAcc.isLogged();

            // logout nulls the thread, so a new thread must be built here before polling can
            // restart.
            renewMeasuresThread();

            // if accessTokenExists we'll start the thread in order to get the modules list and status periodically
            if (mSharedPreferences.contains(KEY_ACCESS_TOKEN) && !measuresThread.isAlive()) {
            	netAcc.setLogged(true);            	        	
            	netAcc.setdUsername(mSharedPreferences.getString(KEY_USERNAME,"no" ));	
            	mSharedPreferences.getString(KEY_ACCESS_TOKEN,"no" );
            	
    			Log.d(tag	,  "Start thread updating Netatmo available devices list and status!!");			
    	         	
            	measuresThread.start();
            }	
					
				
			return logged;

		} catch (NoConnectionError e) {
			e.printStackTrace();
            return false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
            return false;
		} 
		
		
	}
	
	
	/**
	 * Needs getInstance first, because sampleHttpClient is set there. It empties the in-memory
	 * module state, stops polling, marks the account logged out and deletes the app database named
	 * DeviceDB.
	 */
	public static boolean logout() {
   
		sampleHttpClient.clearTokens();
		
		myThermostatModules.clear();
		myThermostatRelays.clear();
		ThermostatList.clear();
		
		// The interrupt ends the polling loop. Dropping the reference is what lets the next
		// getInstance or login create and start a new thread.
		measuresThread.interrupt();		
		measuresThread = null;		
		
		netAcc.setLogged(false);
		
		
		LytApplication.getAppContext().deleteDatabase("DeviceDB");			
		
		return true;
	}

	/**
	 * Updates the first module whose arrayId matches, in memory and in the database, using its own
	 * DeviceDB connection. An unknown id changes nothing.
	 */
	public void checkVisibility(int id, boolean state) {
		for(int i=0; i<ThermostatList.size(); i++) {
			if(ThermostatList.get(i).getArrayId()==id) {
				ThermostatList.get(i).setVisibility(state);
				
				ThermostatModule m = ThermostatList.get(i);
				m.setVisibility(state);
				DeviceDB db=new DeviceDB(LytApplication.getAppContext());
				db.open();
				db.changeThermostatVisibility(m, state);
				db.close();
				
				return;
			}
		}
	}

	/**
	 * Null until the first getInstance call.
	 */
	public static NetatmoAccount getNetAcc() {
		return netAcc;
	}


	
}
