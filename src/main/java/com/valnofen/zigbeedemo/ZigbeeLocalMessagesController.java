/*
 * Turns Zigbee sensor readings and status signals into in-process Android broadcasts, and decodes
 * them again for receivers. One shared instance holds one Context, which must be supplied through
 * setContext before anything is sent; until then every send method drops its broadcast without
 * notice. Each reading method packs [type code, device id, value] into a JSONArray, and
 * localBMessage puts that array's text under a single extra key. getExtraInfo reverses this on the
 * receiving side, while status signals carry an empty extra instead of an array.
 */
package com.valnofen.zigbeedemo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;

public class ZigbeeLocalMessagesController {

	private static ZigbeeLocalMessagesController sInstance;
	
	private Context mCtx;
	
	//broadcasts related names
	public static final String ACTION_ZIGBEE_READY = "alyt.zigbee.ready";
	public static final String ACTION_ZIGBEE_45C1 = "alyt.zigbee.45c1";
	public static final String ACTION_ZIGBEE_4480 = "alyt.zigbee.4480";
	public static final String ACTION_ZIGBEE_TEMPERATURE_RECEIVED = "alyt.zigbee.received.temperature";
	public static final String ACTION_ZIGBEE_HUMIDITY_RECEIVED = "alyt.zigbee.received.humidity";
	public static final String ACTION_ZIGBEE_VOC_RECEIVED = "alyt.zigbee.received.voc";
	public static final String ACTION_ZIGBEE_CO2_RECEIVED = "alyt.zigbee.received.co2";
	/**
	 * Type codes lead each reading array so that one parser can tell readings apart; for example,
	 * temperature 21.5 from device 7 is sent as [1,7,21.5].
	 */
	public static final int TEMPERATURE_TYPE_VAL = 1;
	public static final int HUMIDITY_TYPE_VAL = 2;
	public static final int VOC_TYPE_VAL = 3;
	public static final int CO2_TYPE_VAL = 4;
	
	
	private static final String EXTRA = "extra";
	
	private ZigbeeLocalMessagesController()
	{
		//singleton, blank
	}
	
	public static synchronized ZigbeeLocalMessagesController getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new ZigbeeLocalMessagesController();
		}
		return sInstance;
	}
	 
	public void setContext(Context ctx)
	{
		synchronized (sInstance) {
			//only the first non-null context is kept
			if(ctx != null && mCtx == null)
				mCtx = ctx;			
		}
	}

	public void sendTempValReceiveBroadcast(int dev_id, float temperature)
	{
		JSONArray ja = new JSONArray();
		try {
			ja.put(TEMPERATURE_TYPE_VAL);

			ja.put(dev_id);

			// The float is widened to double here, and org.json rejects NaN or infinite values
			// with a JSONException, which is swallowed, so such a reading is still broadcast
			// holding only [type, device id].
			ja.put(temperature);
		} catch (JSONException e) {
			;
		}
		localBMessage(ACTION_ZIGBEE_TEMPERATURE_RECEIVED, ja);
	}
	
	public void sendHumValReceiveBroadcast(int dev_id, float humidity)
	{
		JSONArray ja = new JSONArray();
		try {
			ja.put(HUMIDITY_TYPE_VAL);

			ja.put(dev_id);

			ja.put(humidity);
		} catch (JSONException e) {
			;
		}
		localBMessage(ACTION_ZIGBEE_HUMIDITY_RECEIVED, ja);
	}

	public void sendVOCValReceiveBroadcast(int dev_id, float voc)
	{
		JSONArray ja = new JSONArray();
		try {
			ja.put(VOC_TYPE_VAL);
			
			ja.put(dev_id);

			ja.put(voc);
		} catch (JSONException e) {
			;
		}
		localBMessage(ACTION_ZIGBEE_VOC_RECEIVED, ja);
	}

	
	public void sendCO2ValReceiveBroadcast(int dev_id, float co2)
	{
		JSONArray ja = new JSONArray();
		try {
			ja.put(CO2_TYPE_VAL);
			
			ja.put(dev_id);

			ja.put(co2);
		} catch (JSONException e) {
			;
		}
		localBMessage(ACTION_ZIGBEE_CO2_RECEIVED, ja);
	}

	/**
	 * send ZIGBEE_READY broadcast
	 */
	public void sendZigbeeReady()
	{
		localBMessage(ACTION_ZIGBEE_READY, null);
	}
	
	/**
	 * send ZIGBEE_45C1 broadcast
	 */
	public void sendZigbee45C1()
	{
		localBMessage(ACTION_ZIGBEE_45C1, null);
	}
	
	/**
	 * send ZIGBEE_4480 broadcast
	 */
	public void sendZigbee4480()
	{
		localBMessage(ACTION_ZIGBEE_4480, null);
	}
	
	private void localBMessage(String action, JSONArray params)
	{
		// Locking on the singleton makes a send wait for a concurrent setContext; a null action or
		// a missing Context sends nothing and reports no error.
		synchronized (sInstance) {
			if(action != null 
					&& mCtx != null)
			{
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mCtx);
				Intent it = new Intent(action);
				it.putExtra(EXTRA, (params==null?"":params.toString()));
				lbm.sendBroadcast(it);
			}
		}
	}
	
	public JSONArray getExtraInfo(Intent it)
	{
		// Returns null for a null intent, a missing extra, or extra text that does not parse as a
		// JSON array, so callers must check for null before reading elements.
		JSONArray rVal = null;
		if(it != null)
		{
			String extra = it.getStringExtra(EXTRA);
			if(extra != null)
			{
				try
				{
					rVal = new JSONArray(extra);
				}
				catch(Exception e)
				{ }
			}
		}
		return rVal;
	}
}
