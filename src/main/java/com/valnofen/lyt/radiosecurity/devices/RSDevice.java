/*
 * Holds the state that every radio security device shares: family, three-byte address, description
 * and a reachable flag. A missing address is replaced by all 0xff bytes, which exists() reads as
 * "no device". toJson writes the shared keys, and subclasses add their own keys on top of them.
 */
package com.valnofen.lyt.radiosecurity.devices;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RSDevice {
	protected static final String TAG_FAMILY = "FAMILY";
    protected static final String TAG_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    protected static final String TAG_DESCRIPTION = "DESCRIPTION";
    /**
     * Address length used for copying addresses out of frames and for parsing them back from JSON.
     */
    protected static final int MAC_LENGTH = 3;
    
	RadioSecurityIncomingFrameHandler.RSDeviceFamilies family;
	byte[] deviceAddress;
	String mDescription;
	boolean reachable  = true;
	
	protected RSDevice(RadioSecurityIncomingFrameHandler.RSDeviceFamilies family, byte[] deviceAddress, String description) {
		super();
		this.family = family;
		// A null address becomes 0xff 0xff 0xff, so the device then reports false from exists().
		this.deviceAddress = (deviceAddress==null)?new byte[]{(byte)0xff, (byte)0xff, (byte)0xff}:deviceAddress;
		this.mDescription = (description!=null)?new String(description):new String();
	}
	
	public byte[] getAddress(){
		return deviceAddress;
	}
	
	public boolean isReachable(){
		return reachable;
	}
	
	public String getDescription(){
		return new String(this.mDescription);
	}
	
	public boolean exists(){
		boolean bRet = false;
		// The device exists unless all three bytes are 0xff; it reads indexes 0 to 2, so a shorter
		// address array throws.
		if((deviceAddress[0]!=(byte)0xff)||(deviceAddress[1]!=(byte)0xff)||(deviceAddress[2]!=(byte)0xff))
            bRet = true;
		return bRet;
	}
	
	JSONObject toJson(){
		JSONObject rVal = new JSONObject();
		JSONArray jaddress = new JSONArray();
		try {
			rVal.put(TAG_FAMILY, this.family.getValue());

			// The bytes are written as signed values, so 0xff is stored as -1; fromJson casts them
			// back to byte.
			for(int i=0; i< this.deviceAddress.length; i++)
				jaddress.put(this.deviceAddress[i]);
			rVal.put(TAG_DEVICE_ADDRESS, jaddress);
			rVal.put(TAG_DESCRIPTION, this.mDescription);

		} catch (JSONException e){
		}

		return rVal;
	}
	
}//RSDevice
