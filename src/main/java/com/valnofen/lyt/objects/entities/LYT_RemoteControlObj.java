/*
 * Represents an IR remote control entity whose device type, brand, code set, visibility, animation
 * flag, background and id are held both in fields and in one backing JSONObject. A remote can be
 * built from those parts, with the JSON assembled here, or from an existing JSONObject that it
 * keeps and then edits. Each setter writes the field and then the same key in the JSON. ToJsonObj
 * first runs checkLogicalJSON and then hands out that backing object itself.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrBrand;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrCodeSet;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrDeviceType;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_RemoteControlObj extends LYT_DomoticaDevObj {

	/**
	 * The same instance that ToJsonObj and toString expose. The JSON constructors keep the
	 * caller's object, so later setters write into it.
	 */
	private JSONObject jsonobj;
	private LytCommandSendIR.ESendIrDeviceType deviceType;
	private LytCommandSendIR.ESendIrBrand brand;
	private LytCommandSendIR.ESendIrCodeSet codeset;
	private boolean isVisible;
	private boolean animate;
	private int background;

	public static final String ID = "TAG_ID";
	public static final String NAME = "TAG_NAME";
	public static final String DEVICETYPE = "TAG_DEVICETYPE";
	public static final String BRAND = "TAG_BRAND";
	public static final String CODESET = "TAG_CODESET";
	public static final String VISIBLE = "TAG_VISIBLE";
	public static final String ANIMATE = "TAG_ANIMATE";
	public static final String BACKGROUND = "TAG_BACKGROUND";

	/**
	 * Sets only the entity type; jsonobj and the enum fields stay null.
	 */
	public LYT_RemoteControlObj(ConstantValueLYT.LYT_ENTITY_TYPE LYTentityType) {
		super(LYTentityType);
	}

	/**
	 * creates a remote control with default visibility, animation and background
	 * @param dbid
	 * @param devicetype
	 * @param brand
	 * @param codeset
	 */
	public LYT_RemoteControlObj(int dbid,ESendIrDeviceType devicetype,ESendIrBrand brand,ESendIrCodeSet codeset){
		super(ConstantValueLYT.LYT_ENTITY_TYPE.IR_REMOTE_CONTROL);
		this.mID = dbid;
		// The name is derived from the id; for example, dbid 7 gives "Remote control 7".
		this.mDescription = "Remote control " + dbid;
		this.deviceType = devicetype;
		this.brand = brand;
		this.codeset = codeset;
		this.isVisible = false;
		this.animate = true;
		this.background = 1;
		jsonobj = new JSONObject();
		// devicetype, brand and codeset must be non-null because getString is called on each. A
		// JSONException ends the constructor early, leaving the JSON only partly filled.
		try {
			jsonobj.put(DEVICETYPE, this.deviceType.getString());
			jsonobj.put(BRAND, this.brand.getString());
			jsonobj.put(CODESET, this.codeset.getString());
			jsonobj.put(ID, dbid);
			jsonobj.put(NAME, this.mDescription);
			jsonobj.put(VISIBLE, this.isVisible);
			jsonobj.put(ANIMATE, this.animate);
			jsonobj.put(BACKGROUND, this.background);
		} catch (JSONException e) {
			MyLog.e("LYT_RemoteControlObj","Error during LYT_RemoteControlObj creation: it's impossible to put some parametres");
			return;
		}

	}

    /**
     * creates a remote control from its json, taking the id from the json
     * @param jsonobj
     */
    public LYT_RemoteControlObj(JSONObject jsonobj){
        super(ConstantValueLYT.LYT_ENTITY_TYPE.IR_REMOTE_CONTROL);
        this.jsonobj = jsonobj;
        // Fields are read in order, so a failure leaves the later fields at their defaults. For
        // example, a missing TAG_VISIBLE keeps mID and the name but leaves isVisible and animate
        // false and background 0.
        try {
			deviceType = ESendIrDeviceType.getSendIrDeviceTypeFromString(jsonobj.getString(DEVICETYPE));
			brand = ESendIrBrand.getSendIrBrandFromString(jsonobj.getString(BRAND));
			codeset = ESendIrCodeSet.getSendIrCodeSetFromString(jsonobj.getString(CODESET));
			this.mID = jsonobj.getInt(ID);
			// The name is rebuilt from the id; any TAG_NAME stored in the JSON is not read.
			this.mDescription = "Remote control " + jsonobj.getInt(ID);
			this.isVisible = jsonobj.getBoolean(VISIBLE);
			this.animate = jsonobj.getBoolean(ANIMATE);
			this.background = jsonobj.getInt(BACKGROUND);
		} catch (JSONException e) {
			MyLog.e("LYT_RemoteControlObj","Error during LYT_RemoteControlObj creation: it's impossible to get some parametres");
			return;
		}
    }

    /**
	 * This is Constructor use to create object remotecontrol from json
	 */
	public LYT_RemoteControlObj(int id,JSONObject jsonobj){
		super(ConstantValueLYT.LYT_ENTITY_TYPE.IR_REMOTE_CONTROL);
		this.jsonobj = jsonobj;
		try {
			deviceType = ESendIrDeviceType.getSendIrDeviceTypeFromString(jsonobj.getString(DEVICETYPE));
			brand = ESendIrBrand.getSendIrBrandFromString(jsonobj.getString(BRAND));
			codeset = ESendIrCodeSet.getSendIrCodeSetFromString(jsonobj.getString(CODESET));
			// The id argument overrides any TAG_ID in the JSON. The put at the end writes it into
			// the caller's object, but only if every read before it succeeded.
			this.mID = id;
			this.mDescription = "Remote control " + id;
			this.isVisible = jsonobj.getBoolean(VISIBLE);
			this.animate = jsonobj.getBoolean(ANIMATE);
			this.background = jsonobj.getInt(BACKGROUND);
			jsonobj.put(ID, id);
		} catch (JSONException e) {
			MyLog.e("LYT_RemoteControlObj","Error during LYT_RemoteControlObj creation: it's impossible to get some parametres");
			return;
		}
	}

	/**
	 * Checks the device type, brand and code set keys in that order. It logs and returns false at
	 * the first one that cannot be read, so only the first missing key is reported.
	 */
	public boolean checkLogicalJSON() {
		String device,brand,cod;
		try {
			device = jsonobj.getString(DEVICETYPE);
			if(device == null){
				MyLog.e("LYT_RemoteControlObj - Logical Error",
						"The DeviceType don't have to be null!");
				return false;
			}
		} catch (JSONException e) {
			MyLog.e("LYT_RemoteControlObj","Error during LYT_RemoteControlObj checklogical: it's impossible to get the devicetype!");
			return false;
		}
		try {
			brand = jsonobj.getString(BRAND);
			if(brand == null){
				MyLog.e("LYT_RemoteControlObj - Logical Error",
						"The Brand don't have to be null!");
				return false;
			}
		} catch (JSONException e) {
			MyLog.e("LYT_RemoteControlObj","Error during LYT_RemoteControlObj checklogical: it's impossible to get the brand!");
			return false;
		}
		try {
			cod = jsonobj.getString(CODESET);
			if(cod == null){
				MyLog.e("LYT_RemoteControlObj - Logical Error",
						"The Codeset don't have to be null!");
				return false;
			}
		} catch (JSONException e) {
			MyLog.e("LYT_RemoteControlObj","Error during LYT_RemoteControlObj checklogical: it's impossible to get the codeset!");
			return false;
		}
		return true;
	}

	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		// ver is not used; the result is either the live backing object or null.
		if (!checkLogicalJSON()) return null;
		else return jsonobj;
	}


	public ESendIrDeviceType getDeviceType() {
		return deviceType;
	}

	public ESendIrBrand getBrand() {
		return brand;
	}

	public ESendIrCodeSet getCodeset() {
		return codeset;
	}

	public boolean isVisible(){
		return isVisible;
	}

	public boolean getAnimate(){
		return animate;
	}

	/**
	 * The field is updated first, and any JSONException from the put is swallowed. The same
	 * pattern applies to setAnimate, setID and setBackground.
	 */
	public void setVisible(boolean Visible){
		isVisible = Visible;
		try {
			jsonobj.put(VISIBLE, isVisible);
		} catch (JSONException e) {}
	}

	public void setAnimate(boolean Aninmate){
		animate = Aninmate;
		try {
			jsonobj.put(ANIMATE, animate);
		} catch (JSONException e) {}
	}


	@Override
	public int setID(int id) {
		try {
			jsonobj.put(ID, id);
		} catch (JSONException e) {}
		this.mID = id;
		return id;
	}

	public int getBackground(){
		return background;
	}

	public void setBackground(int back){
		background = back;
		try {
			jsonobj.put(BACKGROUND, background);
		} catch (JSONException e) {}
	}

	@Override
	public String toString(){
		return jsonobj.toString();
	}

}
