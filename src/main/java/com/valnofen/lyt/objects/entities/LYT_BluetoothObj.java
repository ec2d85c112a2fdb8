/*
 * Base for Bluetooth devices, adding an address, a Bluetooth type and a logger to the domotic
 * device. The entity type comes from a device-type code, given directly or read from JSON. The
 * unique id is looked up with type code 2. ToJsonObj writes the id, the optional unique id, the
 * name, the address, the device-type code and the Bluetooth type.
 */
package com.valnofen.lyt.objects.entities;

import android.content.res.Resources;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_BluetoothObj extends LYT_DomoticaDevObj{

	
	public static final String TAG_ID 						= "TAG_ID";
	public static final String TAG_DEVICE_TYPE 				= "TAG_DEVICE_TYPE";
	public static final String TAG_UNIQUE_ID 				= "TAG_UUID";
	/**
	 * TAG_BLUETOOTH_ADDRESS: indirizzo bluetooth a 48 bit che identifica una device
	 */
	public static final String TAG_BLUETOOTH_ADDRESS		= "BLE_ADDRESS";
	public static final String TAG_BLUETOOTH_NAME			= "BLE_NAME";
	public static final String TAG_BLUETOOH_TYPE			= "TAG_BLUETOOH_TYPE";
	
	
	/**
	 * Defaults to an empty string, so an object that was never given an address serialises ""
	 * instead of dropping the key.
	 */
	protected String mDeviceAddress = "";
	/**
	 * Created by the type-only and JSON constructors; the five-argument constructor does not
	 * create it.
	 */
	protected LYT_Log l;
	protected int bluetoothType;
	

	public LYT_BluetoothObj(ConstantValueLYT.LYT_ENTITY_TYPE t)
	{
		super(t);
		l = new LYT_Log(LYT_BluetoothObj.class);
	}

	public LYT_BluetoothObj(String mBleName, String mBleaddress, int bDeviceType, int dbID, int bluetoothType) throws IllegalArgumentException, JSONException {

		// The entity type is resolved from bDeviceType through getLYTtype before any field is set.
		super(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(bDeviceType));
		this.setmDbID(dbID);
		this.mDescription = mBleName;
		this.setDeviceAddress(mBleaddress);
		this.setBluetoothType(bluetoothType);


		UIDObj uuid = UIDDBController.getInstance().getUniqueId(this.mID, 2);
		if (uuid == null) this.setUniqueID("");
		else					this.setUniqueID(uuid.mUID);
	}


	/**
	 * TAG_DEVICE_TYPE is read in the super call, outside the try, so its absence throws
	 * JSONException to the caller. Failures on later keys are only logged.
	 */
	public LYT_BluetoothObj(JSONObject rawObj) throws IllegalArgumentException, JSONException {

		super(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(rawObj.getInt(TAG_DEVICE_TYPE)));

		l = new LYT_Log(this);

		try{
			this.setDeviceAddress(rawObj.getString(TAG_BLUETOOTH_ADDRESS));
			this.setDescription(rawObj.getString(TAG_BLUETOOTH_NAME));
			this.setmDbID(rawObj.getInt(TAG_ID));
			this.setBluetoothType(rawObj.getInt(TAG_BLUETOOH_TYPE));

			UIDObj uuid = UIDDBController.getInstance().getUniqueId(rawObj.getInt(TAG_ID), 2);
			if (uuid == null) this.setUniqueID("");
			else					this.setUniqueID(uuid.mUID);

		}catch(JSONException e){
			l.print("error constructing the LYT_BleDeviceObj from jsonObj: "+e.getMessage());
		}
	}

	public int getBluetoothType() {
		return this.bluetoothType;
	}

	public void setBluetoothType(int bluetoothType) {
		this.bluetoothType = bluetoothType;
	}

	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	public void setDeviceAddress(String devAddress) {
		this.mDeviceAddress = devAddress;
	}

	/**
	 * Stores the database id in the inherited mID, which the unique-id lookups read.
	 */
	protected void setmDbID(int dbID) {
		this.mID = dbID;
	}

	/**
	 * Returns null if any put fails; the unique id is included only from protocol V5 on.
	 */
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject bluetooth = new JSONObject();
		try {
			bluetooth.put(TAG_ID, this.getID());
			//Unique ID
			if(ver.isAtLeast(LytProtocol.EProtocolVersion.V5))
				bluetooth.put(TAG_UNIQUE_ID, this.getUniqueID());
			bluetooth.put(TAG_BLUETOOTH_NAME, this.getDescription());
			bluetooth.put(TAG_BLUETOOTH_ADDRESS, this.getDeviceAddress());
			bluetooth.put(TAG_DEVICE_TYPE,this.getLYTDeviceType().type_code);
			bluetooth.put(TAG_BLUETOOH_TYPE, this.getBluetoothType());
			
		} catch (JSONException e) {
			LYT_Log l = new LYT_Log(this);
			l.print("error constructing the jsonObj: "+e.getMessage());
			bluetooth = null;
		}
		return bluetooth;
	}

	public static int EventAddingDevice(ConstantValueLYT.LYT_ENTITY_TYPE tipo, int idDevice)
	{
		Resources res = LytApplication.getAppContext().getResources();
		String risorsa = res.getString(R.string.adding_device_event);
		
		
		//TODO da completare
		
		risorsa = String.format(risorsa, tipo.toString());
		
		return 0;
	}
	
	public static int EventRemovingDevice(ConstantValueLYT.LYT_ENTITY_TYPE tipo, int idDevice)
	{
		Resources res = LytApplication.getAppContext().getResources();
		String risorsa = res.getString(R.string.removing_device_event);

		
		
		//TODO da completare
		
		risorsa = String.format(risorsa, tipo.toString());
		return 0;
	}

}
