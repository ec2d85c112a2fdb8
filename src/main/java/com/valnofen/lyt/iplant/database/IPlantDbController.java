/*
 * Keeps an in-memory list of sensor device records and their persistent store. Each record holds a
 * description, mac, id, the latest temperature, humidity, light and battery readings, alert
 * thresholds and a reading history. The list is loaded from the JSON that IPlantDb returns when
 * the singleton is first built, and save() writes the whole list back after each change. Reads
 * hand out deep copies, while writes find the live entry by id under the instance lock and change
 * it in place. Adding or removing a device also registers or drops its id with UIDDBController,
 * and the nested alert-level class turns thresholds into the 12-byte command sent to the device.
 */
package com.valnofen.lyt.iplant.database;

import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.objects.entities.LYT_BT_IPlantObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method that touches mIPlantList synchronizes on this instance. save() locks the
 * same monitor, and Java monitors are reentrant, so save() can be called from inside those blocks.
 */
public class IPlantDbController {

	
	/**
	 * Created lazily by getInstance(), so the first call also reads the store through IPlantDb.
	 */
	private static IPlantDbController mInstance = null;
	
	
	private static final String		TAG_IPLANT_LIST					= "IPLANT_LIST";
	
	private Random mRng = new Random();
	

	
	/**
	 * Live entries, touched only under the instance lock. addNewIPlant refuses a mac or id already
	 * present, while entries loaded from the store are taken as they are.
	 */
	private ArrayList<IPlantObj> mIPlantList;
	
	
	private IPlantDbController()
	{
		mIPlantList = new ArrayList<IPlantDbController.IPlantObj>();
		
		// If the store yields null, the list stays empty and nothing is written back.
		JSONObject jdb = IPlantDb.getIPlantDb();
		try
		{
			if(jdb!=null)
			{
				// A JSONException anywhere drops every record read so far, and the catch below
				// overwrites the store with an empty list. A missing IPLANT_LIST key or a record
				// lacking a required field in fromJson both cause this.
				JSONArray jiplantlist = jdb.getJSONArray(TAG_IPLANT_LIST);
				for(int i=0;i<jiplantlist.length();i++)
				{
					mIPlantList.add(IPlantDbController.IPlantObj.fromJson(jiplantlist.getJSONObject(i)));
					// Index i is the record just added, because the list started empty and each
					// pass adds exactly one.
					MyLog.d("IPlantControllerThread", "Device: "+mIPlantList.get(i).toJson().toString(2));
				}
			}
		}
		catch(JSONException e)
		{
			mIPlantList = new ArrayList<IPlantDbController.IPlantObj>();
			save();
		}
	}

	public static synchronized IPlantDbController getInstance()
	{
		if(mInstance == null)
			mInstance = new IPlantDbController();
		return mInstance;
	}
	

	/**
	 * Empties the list and persists it; unlike removeIPlant, it makes no UIDDBController call.
	 */
	public void clear()
	{
		synchronized(this)
		{
			mIPlantList = new ArrayList<IPlantDbController.IPlantObj>();
			save();
		}
	}
	
	/**
	 * Returns a deep copy of the first entry with this id, or null when none matches, so changes
	 * to the result never reach the stored list.
	 */
	public IPlantObj getFromId(int id)
	{
		IPlantObj rVal = null;
		synchronized(this)
		{
			for(IPlantObj temp : mIPlantList)
			{
				if(temp.mId == id)
				{
					rVal = temp.getCopy();
					break;
				}
			}
		}
		return rVal;
	}
	
	/**
	 * Exact, case-sensitive match on the stored mac; a null mac returns null without taking the
	 * lock.
	 */
	public IPlantObj getFromMac(String mac)
	{
		IPlantObj rVal = null;
		
		if(mac != null)
		{
			synchronized(this)
			{
				for(IPlantObj temp : mIPlantList)
				{
					if(temp.mMac.equals(mac))
					{
						rVal = temp.getCopy();
						break;
					}
				}
			}
		}
		
		return rVal;
	}
	
	/**
	 * The returned list and its copies can be changed freely.
	 */
	public ArrayList<IPlantObj> getAll()
	{
		ArrayList<IPlantObj> rVal = new ArrayList<IPlantDbController.IPlantObj>();
		synchronized(this)
		{
			for(IPlantObj temp : mIPlantList)
				rVal.add(temp.getCopy());
		}
		return rVal;
	}
	
	/**
	 * Returns the new id, or -1 when description or mac is null or the mac is already stored.
	 */
	public int addNewIPlant(String description, String mac)
	{
		int rVal = -1;
		
		if(description != null && mac != null)
		{
			synchronized(this)
			{
				
				
				//COMPUTE RANDOM
				int randomid;
				// duplicateid forces another draw, while error (mac already stored) ends the loop
				// without drawing again.
				boolean duplicateid;
				boolean error;
				do
				{
					// nextInt(999) yields 0..998, so the suffix is 1..999, and ids for type code c
					// fall in c*1000+1 to c*1000+999; for c = 2 that is 2001 to 2999.
					randomid = (ConstantValueLYT.LYT_ENTITY_TYPE.BT_IPLANT.type_code*1000) + (mRng.nextInt(999) + 1);
					duplicateid = false;
					error = false;
					// The scan stops at the first entry that matches either test, so a mac match
					// lying after an id collision is only seen on a later draw.
					for(IPlantObj temp : mIPlantList)
					{
						if(temp.mMac.equals(mac))
						{
							error = true;
							break;
						}
						if(temp.mId == randomid)
						{
							duplicateid = true;
							break;
						}
					}
				}while(duplicateid && !error);
				
				if(!error)
				{
					// Readings and last communication start as NO_VALUE; the null levels and null
					// history become defaults and an empty list in the constructor.
					IPlantObj newiplant = new IPlantObj(description, mac, randomid, IPlantObj.NO_VALUE, IPlantObj.NO_VALUE, IPlantObj.NO_VALUE, IPlantObj.NO_VALUE, null, null, IPlantObj.NO_VALUE);
					mIPlantList.add(newiplant);
					// Must come after the add, because found() calls back into getIPlantObj(mId),
					// which only finds the entry once it is listed; it re-enters this lock on the
					// same thread.
					newiplant.found();
					rVal = randomid;
					
					//DB IPLANT UNIQUE ID
					UIDDBController.getInstance().addNewDeviceUniqueIdToDB(randomid, 5);
					save();
				}
			}
		}
		
		return rVal;
	}
	
	/**
	 * The alert levels must parse from jwl, otherwise the method returns false. The lookup by id
	 * changes the description and the alert levels.
	 */
	public boolean updateIPlantProg(int id, String newDescription, JSONObject jwl)
	{
		boolean bRet = false;
		
		if(newDescription != null && jwl != null)
		{
			IPlantObj.IPlantObjAlertLevels wl = null;
			try
			{
				// LIGHT_LEVEL may be absent (default 53), but a missing or non-numeric
				// LIGHT_HOURS, T_MIN, T_MAX, H_MIN or H_MAX throws here and leaves wl null.
				wl = new IPlantObj.IPlantObjAlertLevels(jwl);
			}
			catch (Exception e) {}
			
			if(wl!=null)
			{
				synchronized(this)
				{
					Iterator<IPlantObj> it = mIPlantList.iterator();
					while(it.hasNext())
					{
						IPlantObj temp = it.next();
						
						if(temp!=null)
						{
							if(temp.mId == id)
							{
								// Changed in place, so copies handed out earlier keep the old
								// values.
								temp.mDescription = new String(newDescription);
								temp.mAlertLevels = wl;
								bRet = true;
								break;
							}
						}
					}
					
				}
			}
		}
		
		// Runs after the lock is released; save() takes the lock again itself.
		if(bRet)
			save();
		
		return bRet;
	}
	
	/**
	 * t, h, l and b are stored as given and lastCommunication becomes the current epoch
	 * milliseconds; an unknown id returns false and saves nothing.
	 */
	public boolean updateIPlantValues(int id, double t, double h, double l, int b,	ArrayList<IPlantObj.IPlantObjHistoryRecord> hrlist)
	{
		boolean bRet = false;

		synchronized(this)
		{
			Iterator<IPlantObj> it = mIPlantList.iterator();
			
			while(it.hasNext())
			{
				IPlantObj temp = it.next();
					
				if(temp!=null)
				{
					if(temp.mId == id)
					{
						temp.setTemperature(t);
						temp.setHumidity(h);
						temp.setLuminance(l);
						temp.setBattery(b);
						temp.setLastCommunication((new Date()).getTime());
						
						if(hrlist!=null)
						{
							for(IPlantObj.IPlantObjHistoryRecord temphr : hrlist)
							{
								// Records are appended after existing ones and stored without
								// copying; null records are skipped.
								if(temphr!=null)temp.mHistory.add(temphr);
							}
						}
						
						
						bRet = true;
						break;
					}
				}
			}
		}
		
		if(bRet)
			save();
		
		return bRet;
	}
	
	/**
	 * Removes the first entry with this id, then drops the id from UIDDBController and saves; an
	 * unknown id returns false with no side effects.
	 */
	public boolean removeIPlant(int id)
	{
		boolean bRet = false;
		
		synchronized(this)
		{
			Iterator<IPlantObj> it = mIPlantList.iterator();
			
			while(it.hasNext())
			{
				IPlantObj temp = it.next();
				if(temp!=null)
				{
					if(temp.mId == id)
					{
						it.remove();
						bRet = true;
						break;
					}
				}
			}
		}
		
		if(bRet)
		{
			UIDDBController.getInstance().removeUniqueId(id, 5);
			save();
		}
		
		return bRet;
	}
	
	
	
	
	
	
	
	/**
	 * Rewrites the whole list each time it is called, holding the lock while it iterates. Null
	 * entries are not written out.
	 */
	private synchronized void save()
	{
		JSONObject jdb = new JSONObject();
		JSONArray jlist = new JSONArray();
		
		for(IPlantObj temp : mIPlantList)
		{
			if(temp!=null)
			jlist.put(temp.toJson());
		}
		try
		{
			jdb.put(TAG_IPLANT_LIST, jlist);
		}
		catch(JSONException e)
		{
			
		}
		
		IPlantDb.saveIPlantDb(jdb);
	}
	
	
	
	
	/**
	 * Builds the view from a copy taken by getFromId, or returns null for an unknown id; found()
	 * depends on this.
	 */
	public LYT_BT_IPlantObj getIPlantObj(int id) {
		LYT_BT_IPlantObj rVal = null;
		synchronized(this)
		{
			IPlantObj iplant = getFromId(id);
			if(iplant!=null)
			rVal =  new LYT_BT_IPlantObj(id, iplant.getDescription(), iplant.getTemperature(), iplant.getHumidity(), iplant.getLuminance(), iplant.getBattery(), iplant.getAlertLevels().toJson());
		}
		return rVal;
	}
	
	
	/**
	 * Same view as getIPlantObj for each non-null entry, read from the live entries, whose getters
	 * return copies or primitives.
	 */
	public ArrayList<LYT_BT_IPlantObj> getAllIPlantObj() {
		ArrayList<LYT_BT_IPlantObj> rVal = new ArrayList<LYT_BT_IPlantObj>();
		
		synchronized(this)
		{
			for(IPlantObj iplant : mIPlantList)
			{
				if(iplant!=null)
				rVal.add(new LYT_BT_IPlantObj(iplant.getId(), iplant.getDescription(), iplant.getTemperature(), iplant.getHumidity(), iplant.getLuminance(), iplant.getBattery(), iplant.getAlertLevels().toJson()));
			}
		}
		
		return rVal;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * One device record. Instances in the controller list are live and changed by the controller;
	 * everything handed out is made by getCopy().
	 */
	public static class IPlantObj
	{
		/**
		 * Marks a reading or timestamp that was never set; a freshly added device reports -1234
		 * for temperature and battery until updateIPlantValues runs.
		 */
		public static final int NO_VALUE = -1234; 
	
		private String		mDescription;
		private String		mMac;
		private int			mId;
		private double 		mTemperature;
		private double 		mHumidity;
		private double 		mLight;
		private int			mBattery;
		private IPlantObjAlertLevels		mAlertLevels;
		private ArrayList<IPlantObjHistoryRecord>	mHistory;
		private long		mLastCommunication;

		
		private final static String		TAG_DESCRIPTION					= "DESCRIPTION";
		private final static String		TAG_MAC							= "MAC";
		private final static String		TAG_ID							= "ID";
		private final static String		TAG_TEMPERATURE					= "TEMPERATURE";
		private final static String		TAG_HUMIDITY					= "HUMIDITY";
		private final static String		TAG_LIGHT						= "LIGHT";
		private final static String		TAG_BATTERY						= "BATTERY";
		private final static String		TAG_ALERT_VALUES				= "ALERT_VALUES";
		private final static String		TAG_HISTORY						= "HISTORY";
		private final static String		TAG_LAST_COMMUNICATION			= "LAST_COMMUNICATION";
		
		
		
		/**
		 * Null levels become the defaults (light 53 for 1 hour, temperature 5 to 30, humidity 5 to
		 * 80) and null history an empty list; the other arguments, including the list, are kept by
		 * reference.
		 */
		private IPlantObj(String description, String mac, int id, double t, double h, double l, int b,IPlantObjAlertLevels levels, ArrayList<IPlantObjHistoryRecord> list, long lastcommunication)
		{
			this.mDescription = description;
			this.mMac = mac;
			this.mId = id;
			this.mTemperature = t;
			this.mHumidity = h;
			this.mLight = l;
			this.mBattery = b;
			this.mAlertLevels = (levels==null)?new IPlantObjAlertLevels():levels;
			this.mHistory = (list==null)?new ArrayList<IPlantDbController.IPlantObj.IPlantObjHistoryRecord>():list;
			this.mLastCommunication = lastcommunication;
		}
		


		

		public IPlantObjAlertLevels getAlertLevels()
		{
			return mAlertLevels.getCopy();
		}
		
		public String getDescription()
		{
			return new String(mDescription);
		}
		
		public String getMac()
		{
			return new String(mMac);
		}
		
		public int getId(){
			return mId;
		}
		
		public long getLastCommunication() { return mLastCommunication; }

		
		/**
		 * Keys match what fromJson reads back, and history is written as an array of 7-element
		 * arrays; a JSONException leaves a partial object.
		 */
		private JSONObject toJson()
		{
			JSONObject rVal = new JSONObject();
			try
			{
				rVal.put(TAG_DESCRIPTION, mDescription);
				rVal.put(TAG_MAC, mMac);
				rVal.put(TAG_ID, mId);
				rVal.put(TAG_TEMPERATURE, mTemperature);
				rVal.put(TAG_HUMIDITY, mHumidity);
				rVal.put(TAG_LIGHT, mLight);
				
				rVal.put(TAG_BATTERY, mBattery);
				rVal.put(TAG_ALERT_VALUES, mAlertLevels.toJson());
				
				//History
				JSONArray hrlist= new JSONArray();
				for(IPlantObjHistoryRecord temp : mHistory)
				{
					hrlist.put(temp.toJson());
				}
				rVal.put(TAG_HISTORY, hrlist);
				
				rVal.put(TAG_LAST_COMMUNICATION, mLastCommunication);
			}
			catch(JSONException e)
			{
				
			}
			return rVal;
		}
		
		
		/**
		 * Duplicates the strings, the alert levels and each history record, so later changes to
		 * the original do not reach the copy.
		 */
		private IPlantObj getCopy()
		{
			ArrayList<IPlantObjHistoryRecord> historycopy = new ArrayList<IPlantObjHistoryRecord>();
			for(IPlantObjHistoryRecord temp : mHistory)
			{
				historycopy.add(temp.getCopy());
			}
			return new IPlantObj(new String(mDescription), new String(mMac), mId, mTemperature, mHumidity, mLight, mBattery, mAlertLevels.getCopy(), historycopy, mLastCommunication);
		}
		
		/**
		 * Description, mac, id, temperature, humidity, light and battery are required, and a
		 * missing one throws JSONException to the caller; alert levels, history and last
		 * communication fall back to defaults.
		 */
		private static IPlantObj fromJson(JSONObject jiplant) throws JSONException
		{
			IPlantObj rVal = null;
			
			if(jiplant!=null)
			{
				IPlantObjAlertLevels wl = null;
				try
				{
					wl = new IPlantObjAlertLevels(jiplant.getJSONObject(TAG_ALERT_VALUES));
				}
				catch (Exception e) {}
				
				ArrayList<IPlantObjHistoryRecord> hrlist = new ArrayList<IPlantDbController.IPlantObj.IPlantObjHistoryRecord>();
				try
				{
					JSONArray jlist = jiplant.getJSONArray(TAG_HISTORY);
					for(int i=0;i<jlist.length();i++)
					{
						hrlist.add(new IPlantObjHistoryRecord(jlist.getJSONArray(i)));
					}
				}
				catch (Exception e)
				{
					// One unreadable history record discards the whole history, since the
					// constructor turns null into an empty list.
					hrlist = null;
				}
				
				long lastcommunication = IPlantObj.NO_VALUE;
				try
				{
					lastcommunication = jiplant.getLong(TAG_LAST_COMMUNICATION);
				}
				catch (Exception e) {}
				
				rVal = new IPlantObj(jiplant.getString(TAG_DESCRIPTION), jiplant.getString(TAG_MAC), jiplant.getInt(TAG_ID), jiplant.getDouble(TAG_TEMPERATURE), jiplant.getDouble(TAG_HUMIDITY), jiplant.getDouble(TAG_LIGHT), jiplant.getInt(TAG_BATTERY), wl, hrlist, lastcommunication);
			}
			
			return rVal;
		}
		
		
		
		
		
		
		
		
		
		/**
		 * Thresholds are stored as JSON and encoded into a 12-byte command for the device.
		 */
		static class IPlantObjAlertLevels {

			private static final int DEFAULT_L_LEVEL = 53;
			private static final int DEFAULT_L_HOURS = 1;
			private static final double DEFAULT_T_MIN = 5;
			private static final double DEFAULT_T_MAX = 30;
			private static final double DEFAULT_H_MIN = 5;
			private static final double DEFAULT_H_MAX = 80;
			
			private final boolean mNotify;
			private final int mLightLevel;
			private int mLightHours;
			private double mTemperatureMin;
			private double mTemperatureMax;
			private double mHumidityMin;
			private double mHumidityMax;
			
			
			IPlantObjAlertLevels()
			{
				mNotify = true;
				mLightLevel = DEFAULT_L_LEVEL;
				mLightHours = DEFAULT_L_HOURS;
				mTemperatureMin = DEFAULT_T_MIN;
				mTemperatureMax = DEFAULT_T_MAX;
				mHumidityMin = DEFAULT_H_MIN;
				mHumidityMax = DEFAULT_H_MAX;
			}
			
			IPlantObjAlertLevels(int lightlevel, int lighthours, double tmin, double tmax, double hmin, double hmax)
			{
				mNotify = true;
				mLightLevel = lightlevel;
				// Only this constructor clamps non-positive light hours to 1; the JSON constructor
				// keeps 0 as read, so getCopy of such an object yields 1.
				mLightHours = (lighthours>0)?lighthours:1;
				mTemperatureMin = tmin;
				mTemperatureMax = tmax;
				mHumidityMin = hmin;
				mHumidityMax = hmax;
			}
			
			private IPlantObjAlertLevels(JSONObject jsonObject) throws Exception
			{
				mNotify = true;
	
				int light_level = DEFAULT_L_LEVEL;
				try
				{
					light_level = jsonObject.getInt(TAG_W_LIGHT_LEVEL);
				}
				catch(Exception e) {}
				
				mLightLevel = light_level;
				mLightHours = jsonObject.getInt(TAG_W_LIGHT_HOURS);
				mTemperatureMin = jsonObject.getDouble(TAG_W_T_MIN);
				mTemperatureMax = jsonObject.getDouble(TAG_W_T_MAX);
				mHumidityMin = jsonObject.getDouble(TAG_W_H_MIN);
				mHumidityMax = jsonObject.getDouble(TAG_W_H_MAX);
			}
			
			private static final String 	TAG_W_LIGHT_LEVEL 	= "LIGHT_LEVEL";
			private static final String 	TAG_W_LIGHT_HOURS 	= "LIGHT_HOURS";
			private static final String 	TAG_W_T_MIN 		= "T_MIN";
			private static final String 	TAG_W_T_MAX 		= "T_MAX";
			private static final String 	TAG_W_H_MIN 		= "H_MIN";
			private static final String 	TAG_W_H_MAX 		= "H_MAX";
			
			/**
			 * Fills the same 12-byte layout as getCmdBuffer_v2, but with fixed formulas instead of
			 * the calibration tables.
			 */
			byte[] getCmdBuffer()
			{
				
				int light = mLightLevel;
				int light_hr = mLightHours;
				double tmin = mTemperatureMin;
				double tmax = mTemperatureMax;
				double mmin = mHumidityMin;
				double mmax = mHumidityMax;
 				byte[] rVal = new byte[12];
				
				// Humidity maps linearly: 20 gives 900 + 20 * 3.5 = 970.
				mmin = 900 + (mmin*3.5);
				mmax = 900 + (mmax*3.5);
				
				// For example, 10 gives (10 - 5.5) * 14 + 411 = 474; values from 0 up to 5.5
				// become 0, while values below 0 or from 65 up take the last formula.
				if(tmin >= 0 && tmin < 5.5) tmin = 0;
				else
					if(tmin >= 5.5 && tmin < 24) tmin = (tmin-5.5)*14 + 411;
				else
					if(tmin >= 24 && tmin < 65) tmin = (tmin-24)*8.1 + 665;
				else
					tmin = (tmin-65)*9.8 + 997;
				
				if(tmax >= 0 && tmax < 5.5) tmax = 0;
				else
					if(tmax >= 5.5 && tmax < 24) tmax = (tmax-5.5)*14 + 411;
				else
					if(tmax >= 24 && tmax < 65) tmax = (tmax-24)*8.1 + 665;
				else
					tmax = (tmax-65)*9.8 + 997;
				
				
				

				rVal[0] = 1;
				// The light level goes out as 16 bits, big-endian, and light hours as one byte, so
				// higher bits are dropped.
				rVal[1] = (byte)(light>>8);
				rVal[2] = (byte)light;
				rVal[3] = (byte)light_hr;
				// Each threshold contributes the second-lowest and then the lowest byte of its
				// IEEE 754 bit pattern, as returned by doubleToByte.
				rVal[4] = doubleToByte(mmin)[1];
				rVal[5] = doubleToByte(mmin)[0];
				rVal[6] = doubleToByte(mmax)[1];
				rVal[7] = doubleToByte(mmax)[0];
				rVal[8] = doubleToByte(tmin)[1];
				rVal[9] = doubleToByte(tmin)[0];
				rVal[10] = doubleToByte(tmax)[1];
				rVal[11] = doubleToByte(tmax)[0];
				

				return rVal;
			}
			
			/**
			 * Used by getAlertValuesCmdBytes: a leading 1, then light level, light hours, humidity
			 * min and max, and temperature min and max, each converted through the tables and sent
			 * as 16 bits, big-endian. For the defaults that is 29, 1, 968, 1304, 409 and 686.
			 */
			byte[] getCmdBuffer_v2()
			{
				int light = mLightLevel;
				int light_hr = mLightHours;
				double tmin = mTemperatureMin;
				double tmax = mTemperatureMax;
				double mmin = mHumidityMin;
				double mmax = mHumidityMax;
				
				int light_current = getLightVoltage(light);
				int temp_min_current = getTempVoltage(tmin);
				int temp_max_current = getTempVoltage(tmax);
				int mois_min_current = getMoisVoltage(mmin);
				int mois_max_current = getMoisVoltage(mmax);

				
				MyLog.d("BLE","alert notify true");
				MyLog.d("BLE","light_current "+ light_current);
				MyLog.d("BLE","light_hr "+ light_hr);

				MyLog.d("BLE","temp_min_current "+ temp_min_current);
				MyLog.d("BLE","temp_max_current "+ temp_max_current);
				MyLog.d("BLE","mois_min_current "+ mois_min_current);
				MyLog.d("BLE","mois_max_current "+ mois_max_current);
				
				byte[] writeByte = new byte[]{
						1,
						(byte)(light_current >> 8),
						(byte) light_current,
						(byte) light_hr,
						(byte)(mois_min_current >> 8),
						(byte) mois_min_current,
						(byte)(mois_max_current >> 8),
						(byte) mois_max_current,
						(byte)(temp_min_current >> 8),
						(byte) temp_min_current,
						(byte)(temp_max_current >> 8),
						(byte) temp_max_current
				};

				return writeByte;
			}
			
			/**
			 * Returns the two lowest-order bytes of the double's raw IEEE 754 bits, least
			 * significant first; the number is not first converted to an integer.
			 */
			static final byte[] doubleToByte(double d) {
				byte[] b = new byte[2];
			    long l = Double.doubleToLongBits(d);
			    for (int i = 0; i < b.length; i++) {
			       b[i] = Long.valueOf(l).byteValue();
			       l = l >> 8;
			    }
			    return b;
			}
			
			/**
			 * Uses the clamping constructor, so light hours of 0 or less come back as 1.
			 */
			public IPlantObjAlertLevels getCopy()
			{
				return new IPlantObjAlertLevels(mLightLevel, mLightHours, mTemperatureMin, mTemperatureMax, mHumidityMin, mHumidityMax);
			}
			
			
			public JSONObject toJson()
			{
				JSONObject rVal = new JSONObject();
				try
				{
					rVal.put(TAG_W_LIGHT_LEVEL, mLightLevel);
					rVal.put(TAG_W_LIGHT_HOURS, mLightHours);
					rVal.put(TAG_W_T_MIN, mTemperatureMin);
					rVal.put(TAG_W_T_MAX, mTemperatureMax);
					rVal.put(TAG_W_H_MIN, mHumidityMin);
					rVal.put(TAG_W_H_MAX, mHumidityMax);
				}
				catch (Exception e) {}
				return rVal;
			}


			// Calibration tables: measured values (descending) and the matching sensor readings
			private Double[] temp_array ={68.8,49.8,24.3,6.4,1.0,-5.5,-20.5,-41.0};
			/**
			 * Each value array pairs index by index with the array above it, and the lookups below
			 * assume the measured values strictly descend.
			 */
			private int[] temp_value    ={1035,909,668,424,368,273,159,0};
			private Double[] mois_array ={60.0,58.0,54.0,22.0,2.0,0.0};
			private int[] mois_value    ={1254,1249,1202,1104,944,900};
			private Double[] light_array={175300.0,45400.0,32100.0,20300.0,14760.0,7600.0,1200.0,444.0,29.0,17.0,0.0};
			private int[] light_value    ={911,764,741,706,645,545,196,117,24,17,0};

			/**
			 * Scratch fields shared by every conversion call on this object; each call overwrites
			 * them before reading.
			 */
			private int temp_i, temp_v_diff, mois_i, mois_v_diff, light_i, light_v_diff;
			private Double temp_diff, mois_diff, light_diff;

			// Linear interpolation between the two nearest calibration points
			private int getTempVoltage(double temp) {
				// Picks the segment from temp_array[i+1] to temp_array[i] holding temp: the top
				// segment is extended above 68.8, the bottom one is used below -20.5, and
				// otherwise i advances while temp is below the next point. Thus 30 stops at i = 1
				// and gives (30 - 24.3) * 241 / 25.5 + 668 = 721.87, truncated by intValue to 721.
				if (temp < -41)temp = -41;
				temp_i = 0;
				if (temp > temp_array[0]) {
					temp_i = 0;
				} else if (temp < temp_array[6]) {
					temp_i = 6;
				} else
					while (temp < temp_array[temp_i + 1])
						temp_i++;

				temp_diff = temp_array[temp_i] - temp_array[temp_i + 1];
				temp_v_diff = temp_value[temp_i] - temp_value[temp_i + 1];

				Double temp_current = (temp - temp_array[temp_i + 1]) * ((double) temp_v_diff / (double) temp_diff) + (double) temp_value[temp_i + 1];
				MyLog.d("BLE", "temp current=> " + temp_current);
				return temp_current.intValue();
			}

			/**
			 * Same lookup over the humidity table, clamped at 0. Above 60 the 60..58 segment is
			 * extended, so 80 gives (80 - 58) * 2.5 + 1249 = 1304, while 5 falls in the 22..2
			 * segment: 944 + 3 * 8 = 968.
			 */
			private int getMoisVoltage(double mois) {
				if (mois < 0)mois = 0;
				mois_i = 0;
				if (mois > mois_array[0]) {
					mois_i = 0;
				} else if (mois < mois_array[4]) {
					mois_i = 4;
				} else
					while (mois < mois_array[mois_i + 1])
						mois_i++;

				mois_diff = mois_array[mois_i] - mois_array[mois_i + 1];
				mois_v_diff = mois_value[mois_i] - mois_value[mois_i + 1];

				Double mois_current = (mois - mois_array[mois_i + 1]) * ((double) mois_v_diff / (double) mois_diff) + (double) mois_value[mois_i + 1];
				MyLog.d("BLE", "mois current=> " + mois_current);
				return mois_current.intValue();
			}

			/**
			 * Same lookup over the light table, clamped at 0; 53 lies between 444 and 29, giving
			 * (53 - 29) * 93 / 415 + 24 = 29.38, returned as 29.
			 */
			private int getLightVoltage(double light) {
				if (light < 0)light = 0;
				light_i = 0;
				if (light > light_array[0]) {
					light_i = 0;
				} else if (light < light_array[10]) {
					light_i = 10;
				} else
					while (light < light_array[light_i + 1])
						light_i++;

				light_diff = light_array[light_i] - light_array[light_i + 1];
				light_v_diff = light_value[light_i] - light_value[light_i + 1];

				Double light_current = (light - light_array[light_i + 1]) * ((double) light_v_diff / (double) light_diff) + (double) light_value[light_i + 1];
				MyLog.d("BLE", "light current=> " + light_current);
				return light_current.intValue();
			}
		}
		
		
		
		
		
		/**
		 * Stored in JSON as a 7-element array, in the order year, month, day, hour, temperature,
		 * humidity, light, which the array constructor reads back.
		 */
		static public class IPlantObjHistoryRecord {
			
			int mYear;
			int mMonth;
			int mDay;
			int mHour;
			
			double mTemperature;
			double mHumidity;
			double mLight;
			
			
			
			
			
			
			
			
			public IPlantObjHistoryRecord(int year, int month, int day, int hour, double temperature, double humidity, double light)
			{
				this.mYear = year;
				this.mMonth = month;
				this.mDay = day;
				this.mHour = hour;
				this.mTemperature = temperature;
				this.mHumidity = humidity;
				this.mLight = light;
			}
			
			/**
			 * Throws when the array has fewer than 7 elements or a non-numeric one.
			 */
			public IPlantObjHistoryRecord(JSONArray jhr) throws Exception
			{
				this.mYear = jhr.getInt(0);
				this.mMonth = jhr.getInt(1);
				this.mDay = jhr.getInt(2);
				this.mHour = jhr.getInt(3);
				this.mTemperature = jhr.getDouble(4);
				this.mHumidity = jhr.getDouble(5);
				this.mLight = jhr.getDouble(6);
			}
			
			public JSONArray toJson()
			{
				JSONArray rVal = new JSONArray();
				try
				{
					rVal.put(mYear);
					rVal.put(mMonth);
					rVal.put(mDay);
					rVal.put(mHour);
					rVal.put(mTemperature);
					rVal.put(mHumidity);
					rVal.put(mLight);
				}
				catch(JSONException e) {}
				return rVal;
			}
			
			public IPlantObjHistoryRecord getCopy()
			{
				return new IPlantObjHistoryRecord(mYear, mMonth, mDay, mHour, mTemperature, mHumidity, mLight);
			}
		}
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		/**
		 * Passes SensorDisconnectionHandler the controller's current view of this id, which is
		 * null if the id is not stored; it takes the controller lock through getIPlantObj.
		 */
		public void found()
		{
			SensorDisconnectionHandler.getInstance().sensorCommunication(IPlantDbController.getInstance().getIPlantObj(mId), Event_V2_Generator.callerType.BLUETOOTH, ConstantValueLYT.LYT_ENTITY_TYPE.BT_IPLANT);
		}
		
		
		
		
		

		
		public double getTemperature()
		{
			return mTemperature;
		}
		
		public double getHumidity()
		{
			return mHumidity;
		}
		
		public double getLuminance()
		{
			return mLight;
		}
		
		public int getBattery()
		{
			return mBattery;
		}
		
		
		private void setTemperature(double t)
		{
			this.mTemperature = t;
		}
		
		private void setHumidity(double h)
		{
			this.mHumidity = h;
		}
		
		private void setLuminance(double l)
		{
			this.mLight = l;
		}
		
		private void setBattery(int b)
		{
			this.mBattery = b;
		}
		
		private void setLastCommunication(long lastcommunication) { this.mLastCommunication = lastcommunication; }
		
		
		
		/**
		 * Encodes this object's levels; on a copy from getFromId those are the values at copy
		 * time.
		 */
		public byte[] getAlertValuesCmdBytes()
		{
			return mAlertLevels.getCmdBuffer_v2();
		}
		
	}

}
