/*
 * Describes one infrared-controlled device (type, brand, code set, and a TV, air-conditioner or
 * decoder code) and keeps it in two forms: typed enum fields and a JSONObject. Each typed
 * constructor fills both forms; the JSON constructor keeps the given object and decodes the fields
 * from it. The getters other than istv decode again from the JSON object on every call, so they
 * reflect that object rather than the fields. ToJsonObj hands out the JSON object only after
 * checkLogicalJSON accepts it.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_InfraRedObj {
	

	public static final String DEVICETYPE = "TAG_DEVICETYPE";
	public static final String BRAND = "TAG_BRAND";
	public static final String TVCODE = "TAG_TVCODE";
	public static final String AIRCODE = "TAG_AIRCODE";
	public static final String CODESET = "TAG_CODESET";
	public static final String ISTV = "TAG_ISTV";
	public static final String DECODERCODE = "TAG_DECODERCODE";
	
	private LytCommandSendIR.ESendIrDeviceType devicetype;
	private LytCommandSendIR.ESendIrBrand brand;
	private LytCommandSendIR.ESendIrTvCodes tvcode;
	private LytCommandSendIR.ESendIrAirCodes aircode;
	private LytCommandSendIR.ESendIrCodeSet codeset;
	private boolean istv;
	private LytCommandSendIR.ESendIrDecoderCodes decodercode;
	
	/**
	 * Backing JSON form. ToJsonObj returns this same instance, so changes a caller makes through
	 * it are seen by later getters and checks.
	 */
	private JSONObject irobj;
	

	/**
	 * TV variant: istv is true and the air code is written as JSON null, which satisfies
	 * checkLogicalJSON's rule that a TV entry carries no air code. No decoder code key is written.
	 */
	public LYT_InfraRedObj(LytCommandSendIR.ESendIrDeviceType devicetype, LytCommandSendIR.ESendIrBrand brand, LytCommandSendIR.ESendIrCodeSet codeset, LytCommandSendIR.ESendIrTvCodes tvcode){
		this.devicetype = devicetype;
		this.brand = brand;
		this.tvcode = tvcode;
		this.codeset = codeset;
		aircode = null;
		istv=true;
		irobj = new JSONObject();
		try {
			irobj.put(DEVICETYPE, devicetype.getString());
			irobj.put(BRAND, brand.getString());
			irobj.put(TVCODE, tvcode.getString());
			irobj.put(CODESET, codeset.getString());
			irobj.put(AIRCODE, JSONObject.NULL);
			irobj.put(ISTV, istv);
		} catch (JSONException e) {
			MyLog.e("InfraRedObj", "Error during infraredobj creation: it's impossible to put some parametres");
		}
	}
	
	/**
	 * Air-conditioner variant: istv is false and TVCODE is written as JSON null; the decoder code
	 * field and key are left unset.
	 */
	public LYT_InfraRedObj(LytCommandSendIR.ESendIrDeviceType devicetype, LytCommandSendIR.ESendIrBrand brand, LytCommandSendIR.ESendIrCodeSet codeset, LytCommandSendIR.ESendIrAirCodes aircode){
		this.devicetype = devicetype;
		this.brand = brand;
		this.aircode = aircode;
		this.codeset = codeset;
		istv=false;
		irobj = new JSONObject();
		try {
			irobj.put(DEVICETYPE, devicetype.getString());
			irobj.put(BRAND, brand.getString());
			irobj.put(TVCODE, JSONObject.NULL);
			irobj.put(AIRCODE, aircode.getString());
			irobj.put(CODESET, codeset.getString());
			irobj.put(ISTV, istv);
		} catch (JSONException e) {
			MyLog.e("InfraRedObj", "Error during infraredobj creation: it's impossible to put some parametres");
		}
	}


	/**
	 * Decoder variant, like the air-conditioner one but writing DECODERCODE. No AIRCODE key is
	 * written, so getAirCode on this object logs and returns null.
	 */
	public LYT_InfraRedObj(LytCommandSendIR.ESendIrDeviceType devicetype, LytCommandSendIR.ESendIrBrand brand, LytCommandSendIR.ESendIrCodeSet codeset, LytCommandSendIR.ESendIrDecoderCodes decodercode){
		this.devicetype = devicetype;
		this.brand = brand;
		this.decodercode = decodercode;
		this.codeset = codeset;
		istv=false;
		irobj = new JSONObject();
		try {
			irobj.put(DEVICETYPE, devicetype.getString());
			irobj.put(BRAND, brand.getString());
			irobj.put(TVCODE, JSONObject.NULL);
			irobj.put(DECODERCODE, decodercode.getString());
			irobj.put(CODESET, codeset.getString());
			irobj.put(ISTV, istv);
		} catch (JSONException e) {
			MyLog.e("InfraRedObj", "Error during infraredobj creation: it's impossible to put some parametres");
		}
	}

	
	/**
	 * Wraps the given object without copying it. Which code key is read depends on ISTV and, when
	 * that is false, on the device type: air conditioners read AIRCODE, decoders read DECODERCODE,
	 * and other non-TV types read no code. A JSONException logs and stops decoding, leaving the
	 * later fields unset.
	 */
	public LYT_InfraRedObj(JSONObject irobj){
		this.irobj = irobj;
		try {
			this.devicetype = LytCommandSendIR.ESendIrDeviceType.getSendIrDeviceTypeFromString(irobj.getString(DEVICETYPE));
			this.brand = LytCommandSendIR.ESendIrBrand.getSendIrBrandFromString(irobj.getString(BRAND));
			this.codeset = LytCommandSendIR.ESendIrCodeSet.getSendIrCodeSetFromString(irobj.getString(CODESET));
			istv = irobj.getBoolean(ISTV);
			if(istv){
				this.tvcode = LytCommandSendIR.ESendIrTvCodes.getSendIrTvCodesFromString(irobj.getString(TVCODE));
				this.aircode = null;
				this.decodercode = null;
			} else {
				if(this.devicetype == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION){
					this.aircode = LytCommandSendIR.ESendIrAirCodes.getSendIrAirCodesFromString(irobj.getString(AIRCODE));
					this.tvcode = null;
					this.decodercode = null;
				}
				if (this.devicetype == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_DECODER) {
					this.decodercode = LytCommandSendIR.ESendIrDecoderCodes.getSendIrDecoderCodesFromString(irobj.getString(DECODERCODE));
					this.tvcode = null;
					this.aircode = null;
				}
			}

		} catch (JSONException e) {
			MyLog.e("InfraRedObj", "Error during infraredobj creation: it's impossible to get some parametres");
		}
	}

	/**
	 * returns true if the JSONObj is logical valid from a protocol point of view
	 * @return true if the JSONobj is valid, else false
	 */
	public boolean checkLogicalJSON(){
		// Checks run in order and return false at the first failure. Device type, brand and code
		// set must be present, and ISTV must be readable. For TV entries, TVCODE must also be
		// present while AIRCODE is absent or JSON null. Non-TV entries pass without any code being
		// checked.
		boolean result = false;
		try {
			String device = irobj.getString(DEVICETYPE);
			if(device == null){
				MyLog.e("InfraRedObj - Logical Error", "The DeviceType don't have to be null!");
				return result;
			}
		} catch (JSONException e) {
			MyLog.e("InfraRedObj", "Error during InfraRedObj checklogical: it's impossible to get the devicetype!");
			return result;
		}
		try{
			String brand = irobj.getString(BRAND);
			if(brand == null){
				MyLog.e("InfraRedObj - Logical Error", "The Brand don't have to be null!");
				return result;
			}
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "Error during InfraRedObj checklogical: it's impossible to get the brand!");
			return result;
		}
		try{
			String codeset = irobj.getString(CODESET);
			if(codeset == null){
				MyLog.e("InfraRedObj - Logical Error", "The Codeset don't have to be null!");
				return result;
			}
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "Error during InfraRedObj checklogical: it's impossible to get the codeset!");
			return result;
			}
		try{
			if(irobj.getBoolean(ISTV)){
				String tvcode = irobj.getString(TVCODE);
				if(tvcode == null){
					MyLog.e("InfraRedObj - Logical Error", "The tvcode don't have to be null!");
					return result;
				} else if (!irobj.isNull(AIRCODE)){
					MyLog.e("InfraRedObj - Logical Error", "If istv, the aircode must be null!");
					return result;
				}
			}
			result = true;
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "Error during InfraRedObj checklogical: it's impossible to get the tvcode or aircode!");
		}
		return result;
	}

	

	/**
	 * Returns the backing object itself, or null when it fails checkLogicalJSON.
	 */
	public JSONObject ToJsonObj(){
		if(!checkLogicalJSON()){
			return null;
		}
		return irobj;
	}
	
	/**
	 * Decodes from the JSON form on each call; a missing key logs and yields null.
	 */
	public LytCommandSendIR.ESendIrDeviceType getDeviceType(){
		LytCommandSendIR.ESendIrDeviceType devicetyp = null;
		try{
			devicetyp = LytCommandSendIR.ESendIrDeviceType.getSendIrDeviceTypeFromString(irobj.getString(DEVICETYPE));
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "JSONException: infraRed deviceType not available.");
		}
		return devicetyp;
	}
	
	public LytCommandSendIR.ESendIrBrand getBrand(){
		LytCommandSendIR.ESendIrBrand brand = null;
		try{
			brand = LytCommandSendIR.ESendIrBrand.getSendIrBrandFromString(irobj.getString(BRAND));
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "JSONException: infraRed brand not available.");
		}
		return brand;
	}
	
	public LytCommandSendIR.ESendIrTvCodes getTvCode(){
		LytCommandSendIR.ESendIrTvCodes tvcode = null;
		try{
			tvcode = LytCommandSendIR.ESendIrTvCodes.getSendIrTvCodesFromString(irobj.getString(TVCODE));
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "JSONException: infraRed tvcode not available.");
		}
		return tvcode;
	}
	
	public LytCommandSendIR.ESendIrAirCodes getAirCode(){
		LytCommandSendIR.ESendIrAirCodes aircode = null;
		try{
			aircode = LytCommandSendIR.ESendIrAirCodes.getSendIrAirCodesFromString(irobj.getString(AIRCODE));
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "JSONException: infraRed aircode not available.");
		}
		return aircode;
	}

	/**
	 * Only objects built as decoders, or parsed from JSON carrying DECODERCODE, have this key; the
	 * others log and return null.
	 */
	public LytCommandSendIR.ESendIrDecoderCodes getDecoderCode(){
		LytCommandSendIR.ESendIrDecoderCodes decodercode = null;
		try{
			decodercode = LytCommandSendIR.ESendIrDecoderCodes.getSendIrDecoderCodesFromString(irobj.getString(DECODERCODE));
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "JSONException: infraRed aircode not available.");
		}
		return decodercode;
	}

	public LytCommandSendIR.ESendIrCodeSet getCodeset(){
		LytCommandSendIR.ESendIrCodeSet codeset = null;
		try{
			codeset = LytCommandSendIR.ESendIrCodeSet.getSendIrCodeSetFromString(irobj.getString(CODESET));
		} catch (JSONException e){
			MyLog.e("InfraRedObj", "JSONException: infraRed codeset not available.");
		}
		return codeset;
	}
	
	/**
	 * Unlike the other getters, this returns the field instead of decoding the JSON form.
	 */
	public boolean istv(){
		return istv;
	}

}
