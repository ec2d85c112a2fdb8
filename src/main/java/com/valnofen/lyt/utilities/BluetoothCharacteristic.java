/*
 * Pairs a UUID string with a value string and keeps a JSON copy under the TAG_CHA_UUID and
 * TAG_CHA_VALUE keys. One constructor takes the two strings directly; the other reads them from a
 * JSON object with the same keys and then rebuilds the copy. JSON errors are only printed through
 * LYT_Log.
 */
package com.valnofen.lyt.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothCharacteristic {

	private LYT_Log l;
	private String uuid;
	private String value;
	
	public static final String TAG_CHA_UUID="CHA_UUID";
	public static final String TAG_CHA_VALUE="CHA_VALUE";
	public static final String TAG_CHA_LIST="CHA_LIST";
	
	
	JSONObject bleCharacteristic;
	
	public BluetoothCharacteristic(String uuid,String value)
	{
		l=new LYT_Log(BluetoothCharacteristic.class);
		this.uuid=uuid;
		this.value=value;
		bleCharacteristic=new JSONObject();
		try
		{
			bleCharacteristic.put(TAG_CHA_UUID,uuid);
			bleCharacteristic.put(TAG_CHA_VALUE,value);
		}
		catch(JSONException e)
		{
			l.print("error constructing the BleCharateristic: "+e.getMessage());
		}
	}
	
	public BluetoothCharacteristic(JSONObject rawObj)
	{
		l=new LYT_Log(BluetoothCharacteristic.class);
		try
		{
			this.uuid=rawObj.getString(TAG_CHA_UUID);
			this.value=rawObj.getString(TAG_CHA_VALUE);
		}
		catch(JSONException e)
		{
			l.print("error constructing the LYT_BleDeviceObj from jsonObj: "+e.getMessage());
		}
		// If a key was missing, its field is still null. org.json drops a key put with a null
		// value, so that key is left out of the rebuilt copy.
		bleCharacteristic=new JSONObject();
		try
		{
			bleCharacteristic.put(TAG_CHA_UUID, uuid);
			bleCharacteristic.put(TAG_CHA_VALUE, value);
		}
		catch(JSONException e)
		{
			l.print("error constructing the LYT_BleDeviceObj from jsonObj: "+e.getMessage());
		}
	}
	
	public JSONObject ToJsonObj(){return bleCharacteristic;}
	
	public String getUuid() {	return uuid;}
	public String getValue() {	return value;}
	
}
