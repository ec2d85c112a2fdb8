/*
 * Represents a generic BLE device identified by a database id, a name, an address and a Bluetooth
 * type. It is built from values or from a JSON object, and in both cases a unique id is looked up
 * with the BLE_DEV type code. ToJsonObj writes the fields without a device-type key.
 * checkLogicalJSON serialises the object and then checks the id and the presence of the name and
 * address.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a generic BLE device
 */
public class LYT_BleDeviceObj extends LYT_BluetoothObj {

	public static final String TAG_CATEGOTY_TYPE				= "TAG_CATEGOTY_TYPE";

	
	/**
	 * Sets only the entity type and the logger; the address keeps the inherited empty default.
	 */
	public LYT_BleDeviceObj() {
		
		super(ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV);
		l = new LYT_Log(LYT_BleDeviceObj.class);
	}
	
	/**
	 * The database id is stored first because the unique-id lookup reads mID. A missing record
	 * leaves the unique id empty.
	 */
	public LYT_BleDeviceObj(String mBleName, String mBleaddress,int dbID,int mbtype) throws IllegalArgumentException, JSONException {
		
		super(ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV);
		this.setmDbID(dbID);
		this.mDescription = mBleName;
		this.setDeviceAddress(mBleaddress);
		this.setBluetoothType(mbtype);

		UIDObj uuid = UIDDBController.getInstance().getUniqueId(this.mID, ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV.type_code);
		if (uuid != null) this.setUniqueID(uuid.mUID);
		else					this.setUniqueID("");
	}
	
	
	
	/**
	 * A JSONException inside the try is only logged, so the constructor does not throw it. Fields
	 * read before the failing key keep their values, the rest keep defaults, and the unique id
	 * stays unset.
	 */
	public LYT_BleDeviceObj(JSONObject rawObj) throws IllegalArgumentException, JSONException {
		
		super(ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV);
		
		l = new LYT_Log(this);
		
		try{
			this.setDeviceAddress(rawObj.getString(TAG_BLUETOOTH_ADDRESS));
			this.setDescription(rawObj.getString(TAG_BLUETOOTH_NAME));
			this.setmDbID(rawObj.getInt(TAG_ID));
			this.setBluetoothType(rawObj.getInt(TAG_BLUETOOH_TYPE));
			UIDObj uuid = UIDDBController.getInstance().getUniqueId(rawObj.getInt(TAG_ID), ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV.type_code);
			if (uuid != null) this.setUniqueID(uuid.mUID);
			else					this.setUniqueID("");

		}catch(JSONException e){
			l.print("error constructing the LYT_BleDeviceObj from jsonObj: "+e.getMessage());
		}
	}
	
	/**
	 * Unlike the parent, this method omits TAG_DEVICE_TYPE. It returns null on any JSONException.
	 */
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject ble = new JSONObject();
		try {
			ble.put(TAG_ID, this.getID());
			//Unique ID
			if(ver.isAtLeast(LytProtocol.EProtocolVersion.V5))
				ble.put(TAG_UNIQUE_ID, this.getUniqueID());
			ble.put(TAG_BLUETOOTH_NAME, this.getDescription());
			ble.put(TAG_BLUETOOTH_ADDRESS, this.getDeviceAddress());
			ble.put(TAG_BLUETOOH_TYPE, this.getBluetoothType());
			

		} catch (JSONException e) {
			LYT_Log l = new LYT_Log(this);
			l.print("error constructing the jsonObj: "+e.getMessage());
			ble = null;
		}
		return ble;
	}
	
	/**
	 * Returns false for a negative or unreadable id. It also returns false, after logging, when
	 * the name or address is absent; only the first missing one is reported. It returns true
	 * otherwise.
	 */
	public boolean checkLogicalJSON()
	{
		boolean predicato = false;
		
		JSONObject ble = ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion());
		
		try {
			if(ble.getInt(TAG_ID) < 0 )
			{
				MyLog.e("BleObj - Logical Error","The ID don't have to be negative!");
				return false;
			}
		} catch (JSONException e) {
			MyLog.e("BleObj", "Error during rule's creation: it's impossible to get the ID!");
			return false;
		}
		
		// isNull is true for an absent key or JSON null; a null description does not appear as a
		// value after put, so it counts as missing here.
		if(ble.isNull(TAG_BLUETOOTH_NAME))
		{
			MyLog.e("BleObj - Logical Error","The Ble Name is missing");
		}
		else if(ble.isNull(TAG_BLUETOOTH_ADDRESS))
		{
			MyLog.e("BleObj - Logical Error","The Ble Address is missing");
		}
		else
			predicato = true;

		return predicato;			
	}

	/**
	 * Replaces capabilities with a new list and configures a single simple temperature input. Both
	 * exception types are printed and swallowed.
	 */
	private void createCapabilities(ConstantValueLYT.LYT_ENTITY_TYPE deviceType)
	{
		LYT_CapabilityObj cap1;
		capabilities = new LYT_CapabilitiesList();
		try{
			
			cap1 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.SIMPLE);
			cap1.seteValueName(LYT_CapabilityObj.EValueName.TEMPERATURE);
			cap1.seteValueUnit(LYT_CapabilityObj.EValueUnit.Celsius);
			cap1.seteValueType(LYT_CapabilityObj.EValueType.DOUBLE);
	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
