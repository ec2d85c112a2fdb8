/*
 * Keeps an in-memory, per-node cache in front of the Z-Wave database object, so repeated reads of
 * a node's last switch state, power, energy, sensor readings, device object and mode skip the
 * database after the first lookup. Each cached getter checks its map first, falls back to the
 * database on a miss and stores what it read. Each save method writes its map first and then wraps
 * the database write in open and close. One lazily created instance is shared, and every instance
 * method is synchronized on it, so that single lock guards all the maps.
 */
package com.valnofen.lyt.zwave.database;

import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator.callerType;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ZWdbController {

	/**
	 * Nothing in this class sets it to true; when true, most value getters return constant sample
	 * readings and touch neither the cache nor the database.
	 */
	private static boolean DEBUG = false;

	private static ZWdbController mZwDbController = null;

	/**
	 * Static handle assigned in the constructor, so it stays null until the first instance exists;
	 * nearly every method dereferences it.
	 */
	private static database db = null;

	/**
	 * Cached on/off state per node ID: true is reported as 1 and false as 0; shared by
	 * getLastState, getStatus and both setters.
	 */
	private HashMap<Integer, Boolean> stateHM = new HashMap<Integer, Boolean>();

	/**
	 * Device objects keyed by node ID; once this map is non-empty, getAllZwDevInDb builds its list
	 * from here instead of the database.
	 */
	private HashMap<Integer, LYT_ZWDeviceObj> devicesHM = new HashMap<Integer, LYT_ZWDeviceObj>();

	/**
	 * Per-node caches of the last value saved or read; once a node's key is present, the matching
	 * getter no longer consults the database for it.
	 */
	private HashMap<Integer, Float> Watt = new HashMap<Integer, Float>();

	private HashMap<Integer, Float> Energy = new HashMap<Integer, Float>();

	private HashMap<Integer, Float> Luminance = new HashMap<Integer, Float>();

	private HashMap<Integer, int[]> Color = new HashMap<Integer, int[]>();

	private HashMap<Integer, Float> Humidity = new HashMap<Integer, Float>();

	private HashMap<Integer, Float> Temperature = new HashMap<Integer, Float>();

	private HashMap<Integer, Integer> BatteryLevel = new HashMap<Integer, Integer>();

	private HashMap<Integer, Integer> DimmerLevel = new HashMap<Integer, Integer>();

	private HashMap<Integer, Float> StellaZInternalTemperature = new HashMap<Integer, Float>();

	private HashMap<Integer, Float> StellaZExternalTemperature = new HashMap<Integer, Float>();

	private HashMap<Integer, String> LastMode = new HashMap<Integer, String>();

	/**
	 * Sentinel for humidity, temperature, battery and dimmer when nothing is saved; cast to int it
	 * is -100, while the watt and energy getters use -1 instead.
	 */
	public static final float NOVALUE = -100f;

	private ZWdbController() {
		db = database.getInstance();
	}

	/**
	 * Synchronized on the class, so concurrent first calls still build only one instance; the
	 * device cache is preloaded before the instance is returned.
	 */
	public synchronized static final ZWdbController createInstance() {
		if (mZwDbController == null) {
			mZwDbController = new ZWdbController();
			mZwDbController.getAllZwDevInDb();
		}
		return mZwDbController;
	}

	public static final ZWdbController getInstance() {
		return createInstance();
	}

	/**
	 * Deletes the Z-Wave database file.
	 */
	public synchronized static void initData() {
		// The singleton and its maps are left untouched, so values cached before this call are
		// still returned afterwards.
		Context appContext = LytApplication.getAppContext();
		appContext.deleteDatabase("DB_lyt_zwave.db");
	}

	// -------- ZWave devices interface ------------ //

	// ---------- Get values -------------//
	public synchronized Float getLastWatt(int nodeID) {
		// -1 means nothing is saved. A null string is not cached, so the next call queries again.
		// An unparsable string throws NumberFormatException out of this method. Example: a stored
		// "12.5" returns 12.5, and later calls read it from Watt.
		float watt = -1;
		if (DEBUG) {
			watt = (float) 45.23;
		} else if (Watt.containsKey(nodeID)) {
			watt = Watt.get(nodeID);
		} else {
			String w = db.getLastSavedWattValue(nodeID);
			if (w!= null){
				watt = Float.valueOf(w);
				Watt.put(nodeID,watt);
			}
		}
		return watt;
	}

	/**
	 * Reads neither the cache nor the database: yields 45.23 in debug mode and -1 otherwise,
	 * whatever the node ID; the same holds for the two methods that follow the same pattern.
	 */
	public synchronized Float getLastWatt2(int nodeID) {
		float watt = -1;
		if (DEBUG) {
			watt = (float) 45.23;
		}
		return watt;
	}

	public synchronized Float getLastWatt3(int nodeID) {
		float watt = -1;
		if (DEBUG) {
			watt = (float) 45.23;
		}
		return watt;
	}

	/**
	 * Any stored value other than 1 is cached as false, so a database value of 2 is returned as 2
	 * once but as 0 on every later cache hit.
	 */
	public synchronized int getLastState(int nodeID) {
		int state;
		if (DEBUG){
			state = 0;
		} else if (stateHM.containsKey(nodeID)){
			state = stateHM.get(nodeID) ? 1 : 0;
		} else {
			state = db.get_Last_Saved_ON_OFF_state(nodeID);
			stateHM.put(nodeID, state == 1);
		}
		
		return state;
		}

	public synchronized float getLastEnergy(int nodeID) {
		float energy = -1;
		if (DEBUG) {
			energy = (float) 134.53;
		} else if (Energy.containsKey(nodeID)) {
			energy = Energy.get(nodeID);
		} else {
			String en = db.getLastSavedEnergyValue(nodeID);
			if (en != null){
				energy = Float.valueOf(en);
				Energy.put(nodeID, energy);
			}
		}
		return energy;
	}

	/**
	 * Like the numbered watt variants, yields the sample value in debug mode and -1 otherwise,
	 * without any lookup.
	 */
	public synchronized float getLastEnergy2(int nodeID) {
		float energy = -1;
		if (DEBUG) {
			energy = (float) 134.53;
		}
		return energy;
	}

	public synchronized float getLastEnergy3(int nodeID) {
		float energy = -1;
		if (DEBUG) {
			energy = (float) 134.53;
		}
		return energy;
	}

	/**
	 * The database result is cached unconditionally, so the first read fixes the value until
	 * saveZWLuminanceValInDB replaces it.
	 */
	public synchronized float getLastLuminance(int nodeID) {
		float luminance;
		if (DEBUG) {
			luminance = (float) 14.3;
		} else if (Luminance.containsKey(nodeID)) {
			luminance = Luminance.get(nodeID);
		} else {
			luminance = db.getLastSavedLuminanceValue(nodeID);
			Luminance.put(nodeID, luminance);
		}
		return luminance;
	}

	// returns the last saved color values of the node, cached after the first read
	public synchronized int[] getLastColor(int nodeID) {
		int[] temp;
		// A null result is cached too; because containsKey is then true, later calls keep
		// returning null without asking the database until a color is saved. The cached array
		// itself is returned, so callers share it.
		if (Color.containsKey(nodeID)) {
			temp = Color.get(nodeID);
		} else {
			temp = db.getLastSavedColorValue(nodeID);
			Color.put(nodeID, temp);
		}
		return temp;
	}

	public synchronized float getLastHumidity(int nodeID) {
		// Starts at NOVALUE, so a node with no saved humidity returns -100 and stays uncached.
		float humidity = NOVALUE;
		if (DEBUG) {
			humidity = (float) 21.5;
		} else if (Humidity.containsKey(nodeID)) {
			humidity = Humidity.get(nodeID);
		} else {
			String hum = db.getLastSavedHumidityValue(nodeID);
			if ( hum != null){
				humidity = Float.valueOf(hum);
				Humidity.put(nodeID, humidity);
			}
		}
		return humidity;
	}

	public synchronized float getLastTemperature(int nodeID) {
		float temperature = NOVALUE;
		if (DEBUG) {
			temperature = (float) 21.5;
		} else if (Temperature.containsKey(nodeID)) {
			temperature = Temperature.get(nodeID);
		} else {
			String temp = db.getLastSavedTemperatureValue(nodeID);
			if (temp != null){
				temperature = Float.valueOf(temp);
				Temperature.put(nodeID, temperature);
			}
		}
		return temperature;
	}

	public synchronized int getLastBatteryLevel(int nodeID) {
		// A non-numeric string such as "full" is caught, left uncached and yields -100, so the
		// database is read again on the next call.
		int battery_level = (int) NOVALUE;
		if (DEBUG) {
			battery_level = 50;
		} else if (BatteryLevel.containsKey(nodeID)) {
			battery_level = BatteryLevel.get(nodeID);
		} else {
			String battery = db.getLastSavedBatteryLevelValue(nodeID);
			if (battery != null){
				try{
				battery_level = Integer.valueOf(battery);
				BatteryLevel.put(nodeID, battery_level);}
				catch (NumberFormatException e){
					
				}
			}
		}
		return battery_level;
	}

	public synchronized int getLastDimmerLevelVal(int nodeID) {
		// Same fallback as the battery getter: null or unparsable text returns -100 without
		// caching.
		int dimmer_level = (int) NOVALUE;
		if (DEBUG) {
			dimmer_level = 50;
		} else if (DimmerLevel.containsKey(nodeID)) {
			dimmer_level = DimmerLevel.get(nodeID);
		} else {
			String dimmer = db.getLastSavedDimmerLevelValue(nodeID);
			if (dimmer != null){
				try{
				dimmer_level = Integer.valueOf(dimmer);
				DimmerLevel.put(nodeID, dimmer_level);}
				catch (NumberFormatException e){}
			}
		}
		return dimmer_level;
	}
	
	/**
	 * Not cached; each call reads the database total directly, as does the produced-energy total
	 * below.
	 */
	public synchronized  float getTotalZwConsumedEnergyInDb(){
		return db.getTotalZwConsumedEnergyValue();
	}
	
	public synchronized  float getTotalZwProducedEnergyInDb(){
		return db.getTotalZwProducedEnergyValue();
	}


	/**
	 * Passes 0 to the database call, whereas the external getter passes 1. The parsed value is
	 * cached without a null check.
	 */
	public synchronized  float getLastStellaZInternalTemperature(int nodeID){
		float temperature;
		if (DEBUG) {
			temperature = (float) 21.5;
		} else if (StellaZInternalTemperature.containsKey(nodeID)) {
			temperature = StellaZInternalTemperature.get(nodeID);
		} else {
			temperature = Float.valueOf(db.getStellaZLastSavedTemperatureValue(nodeID,0));
			StellaZInternalTemperature.put(nodeID, temperature);
		}
		return temperature;
	}
	
	public synchronized  float getLastStellaZExternalTemperature(int nodeID){
		float temperature;
		if (DEBUG) {
			temperature = (float) 21.5;
		} else if (StellaZExternalTemperature.containsKey(nodeID)) {
			temperature = StellaZExternalTemperature.get(nodeID);
		} else {
			temperature = Float.valueOf(db.getStellaZLastSavedTemperatureValue(nodeID,1));
			StellaZExternalTemperature.put(nodeID, temperature);
		}
		return temperature;
	}
	
	/**
	 * Whatever the database returns, including null, is cached and returned from then on.
	 */
	public synchronized  String getLastMode(int nodeID){
		String mode;
		if (DEBUG) {
			mode = "M";
		} else if (LastMode.containsKey(nodeID)) {
			mode = LastMode.get(nodeID);
		} else {
			mode = db.getStellaZLastSavedWorkMode(nodeID);
			LastMode.put(nodeID, mode);
		}
		return mode;
	}

	// returns -1 unless in debug mode
	public synchronized int getLastImpulseConversionParameter(int nodeID) {
		int param = -1;
		if (DEBUG) {
			param = 1000;
		}
		return param;
	}

	// returns -1 unless in debug mode
	public synchronized int getLastSlotNumber(int nodeID) {
		int num = -1;
		if (DEBUG) {
			num = 3;
		}
		return num;
	}

	// ---------- Get objects -------------//
	public synchronized ArrayList<LYT_ZWDeviceObj> getAllZwDevInDb() {		
		// On the first load, null entries are kept out of the cache but the database list is
		// returned as is, without updateStatus calls. Later calls build a fresh list from the
		// cache, drop nulls and refresh each device's status. If the database holds no devices,
		// the map stays empty and every call queries again.
		if (devicesHM.isEmpty()) {
			ArrayList<LYT_ZWDeviceObj> devs = db.getAllZwDevInDb();
			for(int ii = 0; ii < devs.size(); ii++){
				LYT_ZWDeviceObj zw = devs.get(ii);
				if (zw != null){
					devicesHM.put(zw.getID(), zw);
				}
			}
			return devs;
		} else {
			ArrayList<LYT_ZWDeviceObj> devs = new ArrayList<LYT_ZWDeviceObj>(devicesHM.values());
			Iterator<LYT_ZWDeviceObj> it = devs.iterator();
			while (it.hasNext()) {
				LYT_ZWDeviceObj temp = it.next();
				
				if (temp == null){
					it.remove();
				} else {
					temp.updateStatus();
				}
			}
			return devs;
		}
	}

	/**
	 * Only a cache hit calls updateStatus. On a miss, the node's type is fetched first because the
	 * device lookup needs it. A null device is not cached, so unknown IDs hit the database each
	 * time.
	 */
	public synchronized LYT_ZWDeviceObj getZwDevInDb(int id) {
		LYT_ZWDeviceObj dev;
		if(devicesHM.containsKey(id)) {
			dev = devicesHM.get(id);
			if (dev != null){
				dev.updateStatus();
			}
		} else {
			int type = db.getZWDeviceType(id);
			dev = db.getZwDevInDb(type, id);
			if (dev != null){
				devicesHM.put(id, dev);
			}
		}
		return dev;
	}
	


	/**
	 * Bypasses the device cache and returns the database's list for the converted type directly.
	 */
	public synchronized ArrayList<LYT_ZWDeviceObj> getGroupZwDevInDb(int DevType) {
		ConstantValueLYT.LYT_ENTITY_TYPE TargetdevType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(DevType);
		return db.getTargetZwDevTypeListInDb(TargetdevType);
	}

	/**
	 * Same lookup as getLastState but with no debug branch.
	 */
	public synchronized int getStatus(int id) {
		int state;
		if (stateHM.containsKey(id)){
			state = stateHM.get(id) ? 1 : 0;
		} else {
			state = db.get_Last_Saved_ON_OFF_state(id);
			stateHM.put(id, state == 1);
		}
		return state;
	}
	
	
	/**
	 * Types that isZWaveDevice rejects return false with no side effects. For accepted types, the
	 * device is read back using the raw zwType, reported to the disconnection handler and cached.
	 * The unique ID is added with second argument 1, the value the removal passes, whatever the
	 * insert returned.
	 */
	public synchronized boolean addNewZwaveDeviceToDB(int zwaveDeviceID, int zwType) {
		LYT_ENTITY_TYPE devType = LYT_ENTITY_TYPE.getLYTtype(zwType);
		boolean boolVal = false;
		// if it is a ZWave device
		if (LYT_ENTITY_TYPE.isZWaveDevice(devType.type_code)) {
			// add the device to db
			boolVal = db.addNewZwaveDevice(zwaveDeviceID, devType, true);
			LYT_ZWDeviceObj zw = db.getZwDevInDb(zwType, zwaveDeviceID);
			if (zw != null){
				SensorDisconnectionHandler.getInstance().sensorCommunication(zw, callerType.ZWAVE, devType);
				devicesHM.put(zwaveDeviceID, zw);
			}
			UIDDBController.getInstance().addNewDeviceUniqueIdToDB(zwaveDeviceID, 1);
		}
	
		return boolVal;
	}
	
	/*
	 * remove a ZWave device from the database
	 */
	public synchronized boolean removeZwaveDeviceFromDB(int zwaveDeviceID) {
		// The node leaves the device cache before the delete, so it is gone from memory even if
		// the delete fails. The loop also purges null-valued entries. The unique ID is removed
		// only when the delete succeeds.
		devicesHM.remove(zwaveDeviceID);
		
		Iterator<LYT_ZWDeviceObj> it = devicesHM.values().iterator();
		while (it.hasNext()) {
			LYT_ZWDeviceObj temp = it.next();
			if (temp == null){
				it.remove();
			}
		}
		
		boolean rVal = db.deleteZwaveDevice(zwaveDeviceID);
		if (rVal){
			UIDDBController.getInstance().removeUniqueId(zwaveDeviceID, 1);
		}
		return rVal;
	}
	
	
	/*
	 * provisional code for testing the database
	 */
	public synchronized void fakeFillDbWithDevices(){
		/* add three ZWave fake sensors */
		int fakeId;
		// IDs 0 to 2 become sensors, and the loop variable carries on so IDs 3 to 5 become smart
		// energy switches. The device cache is not updated here; getZwDevInDb picks them up on a
		// miss.
		for(fakeId = 0; fakeId < 3; fakeId++){
			if (db.addNewZwaveDevice(fakeId,LYT_ENTITY_TYPE.SENSOR,true)){
				MyLog.d("LYTCENTRAL","added fake device to db");
			}
		}
		/* add three ZWave fake switches */
		for(; fakeId < 6; fakeId++){
			if (db.addNewZwaveDevice(fakeId,LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH,true)){
				MyLog.d("LYTCENTRAL","added fake device to db");
			}
		}
	}

	// ------------- Put values ---------------//

	public synchronized void saveZwWattValInDB(int nodeID, int devType, float watt, String info) {

		// The cache is set before the write, so later reads return the new value whatever the
		// write's outcome; the other save methods follow the same order.
		Watt.put(nodeID, watt);
		db.open();
		db.saveZwWattValInDB(nodeID, devType, watt, info);
		db.close();
	}

	public synchronized void saveZwEnergyValInDB(int nodeID, int devType, float energy, String info) {

		Energy.put(nodeID, energy);
		db.open();
		db.saveZwEnergyValInDB(nodeID, devType, energy, info);
		db.close();
	}

	public synchronized void saveZwTemperatureValInDB(int nodeID, int devType, float tempVal, String tempType, String info) {

		Temperature.put(nodeID, tempVal);
		db.open();
		db.saveZwTemperatureValInDB(nodeID, devType, tempVal, tempType, info);
		db.close();
	}

	public synchronized void saveZwColorValInDB(int nodeID, int devType, int[] color, String info) {

		Color.put(nodeID, color);
		db.open();
		db.saveZwColorValInDB(nodeID, devType, color, info);
		db.close();
	}

	public synchronized void saveZwHumidityValInDB(int nodeID, int devType, float humidityVal, String info) {

		Humidity.put(nodeID, humidityVal);
		db.open();
		db.saveZwHumidityValInDB(nodeID, devType, humidityVal, info);
		db.close();
		
	}

	public synchronized void saveZwBatteryLevelValInDB(int nodeID,int devType,int battery_level, String info) {

		BatteryLevel.put(nodeID,battery_level);
		db.open();
		db.saveZwBatteryLevelValInDB(nodeID,devType,battery_level,info);
		db.close();
	}

	public synchronized void saveZwDimmerLevelValInDB(int nodeID,int devType,int dimmer_level, String info) {

		DimmerLevel.put(nodeID,dimmer_level);
		db.open();
		db.saveZwDimmerLevelValInDB(nodeID,devType,dimmer_level,info);
		db.close();
	}

	public synchronized void saveZWLuminanceValInDB(int nodeID,int devType,int luminance_level, String info) {

		// The level is cached as a float, e.g. 300 becomes 300.0, and only the node ID and level
		// are passed to the database.
		Luminance.put(nodeID,(float) luminance_level);
		db.open();
		db.saveZwLuminanceValInDB(nodeID,luminance_level);
		db.close();
	}
	
	/**
	 * Reads straight through with no caching.
	 */
	public synchronized String getZWInfoColumnVal(String tableName,int zwNodeID) {
		String retVal;
		db.open();
		retVal=db.getZWInfoColumnVal(tableName,zwNodeID);
		db.close();
		return retVal;
	}

	
	public synchronized boolean set_Last_Saved_ON_OFF_state(int nodeID, int val) {
		boolean b;
		// Any val other than 1 counts as off, but the original val is what gets written, e.g. 2 is
		// cached as false and stored as 2. If the cache already holds the same state, it returns
		// true without writing.
		if(val == 1){
			b = true;
		} else {
			b = false;
		}
		
					
		boolean retVal;
		
		if (stateHM.containsKey(nodeID) && stateHM.get(nodeID) == b) {
			retVal = true;
		} else {
			stateHM.put(nodeID, b);
			db.open();
			retVal = db.set_Last_Saved_ON_OFF_state(nodeID, val);
			db.close();
		}

		return retVal;
	}

	public synchronized void set_Last_Saved_ON_OFF_state(int nodeID, boolean b) {

		int value;
		if(b){
			value = 1;
		} else {
			value = 0;
		}
		
		// Writes only when the cached state is missing or differs; unlike the int overload, the
		// database result is discarded.
		if (!stateHM.containsKey(nodeID) || stateHM.get(nodeID) != b) {
			stateHM.put(nodeID, b);
			db.open();
			db.set_Last_Saved_ON_OFF_state(nodeID, value);
			db.close();
		}
	}

	// update ZWDevice
	public synchronized void upateZWDevice(LYT_ZWDeviceObj dev){
		int nodeID = dev.getID();
		// The passed object replaces the cached one. The info column gets the slot number for
		// power meters and the impulse conversion parameter for power readers, stored as decimal
		// text; other types leave it unchanged.
		devicesHM.put(nodeID, dev);
		String newDescription = dev.getDescription();
		boolean change_state_event = dev.getChangeStateEventGeneration();
		LYT_ENTITY_TYPE type = dev.getLYTDeviceType();
		
		db.open();
		db.updateZWDevDescription(nodeID, newDescription);
		db.updateZWDevEventGeneration(nodeID, change_state_event);
		
		switch(type){
		case POWER_METER:
			 db.updateZWDevInfoColumn(nodeID,""+dev.getSlot_number());
		 break;
		case POWER_READER:
			 db.updateZWDevInfoColumn(nodeID,""+dev.getImpulseConversionParameter());
		 break;
		default:
			 break;		
		}
		db.close();
	}
	
	public synchronized int getCount(){
		// Goes through getAllZwDevInDb, so the first database-backed call may count null entries,
		// and later calls refresh every cached device's status.
		return getAllZwDevInDb().size();
	}

	public synchronized boolean isDeviceReachable(int id) {
		// An unknown node or any exception yields false; otherwise it is true unless the
		// disconnection handler reports the device as disconnected.
		boolean bRet = false;
		try {
			LYT_ZWDeviceObj zw = getZwDevInDb(id);
			if (zw != null){
				if(SensorDisconnectionHandler.getInstance().isDisconnected(zw.getLYTDeviceType(), zw, callerType.ZWAVE)){
					bRet = false;
				} else {
					bRet = true;
				}
			}
		} catch (Exception e) {
		}
		return bRet;
	}

}
