/*
 * Models a networked camera entity: connection settings (URL, credentials, port, IP, MAC), a
 * recording flag, a description used as its name, and the protocol version it is serialized with.
 * check() maps a protocol version to a set of JSON key names, and both the JSON constructor and
 * ToJsonObj go through it, so reading and writing use matching keys for a given version. Both
 * constructors that take data end by building a fixed capability list with createCapabilities,
 * which ToJsonObj embeds and verifyCapability searches. checkLogicalJSON validates by serializing
 * first and then inspecting the produced JSON.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class that manage all the information related to the DLlinks IP cameras.
 * It is extended from LYT_EntitySuperObj, therefore it is related to LYT_Entity class.
 * This class implements LYT_CameraObj.
 *
 */
public class LYT_DLinkObj extends LYT_EntitySuperObj implements LYT_CameraObj{

	
	/**
	 * Built only by the full constructor from user, password and IP; the setters do not rebuild
	 * it, so changing credentials or IP later leaves the URL as it was.
	 */
	private String dUrl;
	private String dUsername;
	private String dPassword;
	private String dPort;
	private String dIp;
	private String dMac;
	private boolean recording;

	/**
	 * Represent the protocol version used from the DLinkt
	 */
	private LytProtocol.EProtocolVersion dVersion;

	private LYT_Log l;

	public LYT_DLinkObj(){
		super(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK);
		
		dUrl = "";
		dUsername = "";
		dPassword = "";
		dPort = "";
		dIp = "";
		dMac = "";
		recording=false;
		mDescription="";
        // Unlike the other two constructors, this one builds no capability list.
        dVersion = LytProtocol.EProtocolVersion.getRecentVersion();
	}
	
	public LYT_DLinkObj(String user, String password, String port, int ID, String name, String ip, String mac){
		super(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK);
		
		dUrl = "http://"+user+":"+password+"@"+ip+"/image/jpeg.cgi";
		dUsername = user;
		dPassword = password;
		dPort = port;
		mID = ID;
		dIp = ip;
		mDescription = name;
		dMac = mac;
        dVersion = LytProtocol.EProtocolVersion.getRecentVersion();
		recording=false;
        // Exceptions from createCapabilities are ignored without logging, so a failure leaves the
        // capability list unreplaced.
        try {
            this.createCapabilities();
        } catch (IllegalArgumentException | JSONException e) {}
    }
	
	public LYT_DLinkObj(JSONObject j){
		super(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK);
		
		dUrl = "";
		dUsername = "";
		dPassword = "";
		dPort = "";
		dIp = "";
		dMac = "";
		recording = false;
        try{
            // A missing or non-integer version key falls back to V0, which selects the older key
            // names prefixed with "DLINK_".
            this.dVersion = LytProtocol.EProtocolVersion.getEnumFromInt(j.getInt("Protocol_Version"));
        }catch(JSONException e){
            this.dVersion = LytProtocol.EProtocolVersion.V0;
        }
        VersionedDLinkTags vdlt = check(this.dVersion);
        // Required reads run in this order, so a JSONException at, say, the port key keeps the
        // username and password already read, leaves the remaining fields at their empty defaults,
        // and skips createCapabilities.
        try {
			dUsername = j.getString(vdlt.TAG_DLINK_USERNAME);
			dPassword = j.getString(vdlt.TAG_DLINK_PASSWORD);
			dPort = j.getString(vdlt.TAG_DLINK_PORT);
			dIp = j.getString(vdlt.TAG_DLINK_IP);
			mID = j.getInt(TAG_ID);
			mDescription = j.getString(vdlt.TAG_DLINK_NAME);
			// The recording flag, MAC and URL are optional and default to false or empty; every
			// other field read here is required.
			recording = j.has(TAG_REC)? j.getBoolean(TAG_REC):false;
			dMac = j.optString(TAG_MAC_ID, "");
			dUrl = j.optString(vdlt.TAG_DLINK_URL, "");
			this.createCapabilities();
	    } catch (JSONException e) {
	    	LYT_Log l = new LYT_Log(this);
	    	l.print("error constructing the LYT_DLINK from jsonObj: "+e.getMessage());
	    }
	}
	
	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public void setRecording(boolean recording) {
		this.recording = recording;
	}
	
	public String getdMac() {
		return dMac;
	}

	public void setdMac(String dMac) {
		this.dMac = dMac;
	}

	public String getdIp() {
		return dIp;
	}

	public void setdIp(String dIp) {
		this.dIp = dIp;
	}

    public int getIDLink() {
		return mID;
	}

	public void setIDLink(int iDLink) {
		mID = iDLink;
	}

    public String getdLinkName() {
		return mDescription;
	}

	public void setdLinkName(String dLinkName) {
		this.mDescription = dLinkName;
	}

	public String getdUrl() {
		return dUrl;
	}

	public void setdUrl(String dUrl) {
		this.dUrl = dUrl;
	}

	public String getdUsername() {
		return dUsername;
	}

	public void setdUsername(String dUsername) {
		this.dUsername = dUsername;
	}

	public String getdPassword() {
		return dPassword;
	}

	public void setdPassword(String dPassword) {
		this.dPassword = dPassword;
	}

	public String getdPort() {
		return dPort;
	}

	public void setdPort(String dPort) {
		this.dPort = dPort;
	}

	public LytProtocol.EProtocolVersion getdVersion() {return this.dVersion;}

	public void setVersion(LytProtocol.EProtocolVersion protocolVersion){this.dVersion = protocolVersion;}

	/**
	 * Null counts as V0. Versions from V1 on use plain keys such as "IP" and "NAME"; earlier ones
	 * use the same names prefixed with "DLINK_", e.g. "DLINK_IP". A new object is returned on each
	 * call.
	 */
	public VersionedDLinkTags check(LytProtocol.EProtocolVersion protocolVersion){
		VersionedDLinkTags rVal = new VersionedDLinkTags();
		protocolVersion = (protocolVersion==null)?LytProtocol.EProtocolVersion.V0:protocolVersion;
		if(protocolVersion.isAtLeast(LytProtocol.EProtocolVersion.V1)){
			rVal.TAG_DLINK_IP = "IP";
			rVal.TAG_DLINK_NAME = "NAME";
			rVal.TAG_DLINK_URL = "URL";
			rVal.TAG_DLINK_USERNAME = "USERNAME";
			rVal.TAG_DLINK_PASSWORD = "PASSWORD";
			rVal.TAG_DLINK_PORT = "PORT";
		}else{
			rVal.TAG_DLINK_IP = "DLINK_IP";
			rVal.TAG_DLINK_NAME = "DLINK_NAME";
			rVal.TAG_DLINK_URL = "DLINK_URL";
			rVal.TAG_DLINK_USERNAME = "DLINK_USERNAME";
			rVal.TAG_DLINK_PASSWORD = "DLINK_PASSWORD";
			rVal.TAG_DLINK_PORT = "DLINK_PORT";
		}
		return rVal;
	}

	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion version) {
		JSONObject dlink = new JSONObject();
		VersionedDLinkTags vdlt = check(version);
		try {
			dlink.put(TAG_ID, getID());
			dlink.put(vdlt.TAG_DLINK_IP, getdIp());
			dlink.put(vdlt.TAG_DLINK_NAME, getdLinkName());
			dlink.put(vdlt.TAG_DLINK_PASSWORD, getdPassword());
			dlink.put(vdlt.TAG_DLINK_PORT, getdPort());
			dlink.put(vdlt.TAG_DLINK_URL, getdUrl());
			dlink.put(vdlt.TAG_DLINK_USERNAME, getdUsername());
			dlink.put(TAG_DEV_TYPE,mLYTDeviceType.type_code);
			dlink.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
			dlink.put(TAG_MAC_ID, dMac);
			dlink.put(TAG_REC, recording);
			dlink.put(IS_VERSION, version.getVersion());

		} catch (JSONException e) {
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the jsonObj: "+e.getMessage());
			dlink=null;
		}
		return dlink;
	}

	/**
	 * Serializes with the object's own version, so it tests exactly what would be sent.
	 * JSONObject.put leaves out a null value and isNull is true for a missing key, so a null field
	 * fails here while an empty string passes; the URL is not checked. Returns false at the first
	 * failing check, in the order ID, IP, name, password, port, username.
	 */
	public boolean checkLogicalJSON(){
		JSONObject dlink = ToJsonObj(this.dVersion);
		VersionedDLinkTags vdlt = check(this.dVersion);
		// check the element
		// check the ID
		try{
			// Zero passes; only negative IDs are rejected.
			if(dlink.getInt(TAG_ID) < 0){
				MyLog.e("FoscamObj - Logical Error", "The ID don't have to be negative!");
				return false;
			}
		}catch(JSONException e){
			MyLog.e("RuleObj", "Error during rule's creation: it's impossible to get the ID!");
			return false;
		}

		// check the required fields
		if(dlink.isNull(vdlt.TAG_DLINK_IP)){
			MyLog.e("FoscamObj - Logical Error", "The DLINK ID is missing");
			return false;
		}
		if(dlink.isNull(vdlt.TAG_DLINK_NAME)){
			MyLog.e("FoscamObj - Logical Error", "The DLINK Name is missing");
			return false;
		}
		if(dlink.isNull(vdlt.TAG_DLINK_PASSWORD)){
			MyLog.e("FoscamObj - Logical Error", "The DLINK Password is missing");
			return false;
		}
		if(dlink.isNull(vdlt.TAG_DLINK_PORT)){
			MyLog.e("FoscamObj - Logical Error", "The DLINK Port is missing");
			return false;
		}
		if(dlink.isNull(vdlt.TAG_DLINK_USERNAME)){
			MyLog.e("FoscamObj - Logical Error", "The Foscam UserName is missing");
			return false;
		}

		return true;
	}

	/**
	 * Replaces any existing capability list with three entries in this order: the streaming
	 * protocol capability, a REGISTER output whose value is a duration of 2000 to 120000
	 * milliseconds in 1000 ms steps, and a stop-registration output. The order fixes output
	 * positions: among outputs, position 0 is the REGISTER output and position 1 the
	 * stop-registration one.
	 */
	private void createCapabilities() throws IllegalArgumentException, JSONException{
		// PROTOCOL CAPABILITIES
		LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap1.setSimpleDescription(LYT_DLINK_ACTION_TYPE.START_LIVE.string_id, LYT_DLINK_ACTION_TYPE.START_LIVE.action_code, LYT_DLINK_ACTION_TYPE.START_LIVE.stateString);
		LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap2.setSimpleDescription(LYT_DLINK_ACTION_TYPE.STOP_LIVE.string_id, LYT_DLINK_ACTION_TYPE.STOP_LIVE.action_code, LYT_DLINK_ACTION_TYPE.STOP_LIVE.stateString);
		LYT_CapabilityObj cap3 = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap3.setSimpleDescription(LYT_DLINK_ACTION_TYPE.STREAMING.string_id, LYT_DLINK_ACTION_TYPE.STREAMING.action_code, LYT_DLINK_ACTION_TYPE.STREAMING.stateString);

		// OUTPUT CAPABILITIES
		LYT_CapabilityObj cap4 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.REGISTER);
		LYT_CapabilityObj cap8 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap8.setSimpleDescription(LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.string_id, LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.action_code, LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.stateString);

		// Set the capability value
		cap4.seteValueName(LYT_CapabilityObj.EValueName.DURATION_TIME);
		cap4.seteValueUnit(LYT_CapabilityObj.EValueUnit.MILISECOND);
		cap4.seteValueType(LYT_CapabilityObj.EValueType.TIME);
		cap4.setValueRange(new double[]{2000,120000});
		cap4.setStep(1000);
        this.capabilities = new LYT_CapabilitiesList();
		this.capabilities.addCapability(cap3);
		this.capabilities.addCapability(cap4);
		this.capabilities.addCapability(cap8);

	}

	/**
	 * Compares with LYT_CapabilityObj.equals against a snapshot array of the list and stops at the
	 * first match; false when nothing matches.
	 */
	@Override
	public boolean verifyCapability(LYT_CapabilityObj capability) {
		boolean toReturn = false;
		LYT_CapabilityObj[] myCapabilitiesArray = this.capabilities.getCapabilitiesArray();
		for(LYT_CapabilityObj cap : myCapabilitiesArray) {
			if (capability.equals(cap)) {
				toReturn = true;
				break;			}
		}
		return toReturn;
	}

	// Definition od DLINK values
	public static final String TAG_REC = "TAG_REC";
	public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
	public static final String TAG_ID = "ID";
	public static final String TAG_MAC_ID = "TAG_MAC_ID";
    public static final String IS_VERSION = "Protocol_Version";
    /**
     * Holds the version-specific key names; filled only by check, one new instance per call.
     */
    public static class VersionedDLinkTags{
		public String TAG_DLINK_IP;
		public String TAG_DLINK_NAME;
		public String TAG_DLINK_URL;
		public String TAG_DLINK_USERNAME;
		public String TAG_DLINK_PASSWORD;
		public String TAG_DLINK_PORT;
	}

	/**
	 * Enumeration of the actions a DLink camera can perform,
	 * NONE otherwise.
	 */
	public enum LYT_DLINK_ACTION_TYPE {
		/**
		 * Action codes run from -1 for NONE to 2; string_id refers to a resource string, and
		 * stateString is the text matched by getEnumAction.
		 */
		NONE(-1, R.string.none, "none"), START_LIVE(0, R.string.start_live, "start live"), STOP_LIVE(1, R.string.stop_live, "stop live"), STREAMING(2, R.string.streaming, "streaming");

		public final int action_code;
		public final int string_id;
		public final String stateString;

		LYT_DLINK_ACTION_TYPE(int actionID, int stringID, String name) {
			this.action_code = actionID;
			this.string_id = stringID;
			this.stateString = name;

		}

		/**
		 * Returns null when no action has the code, e.g. 5.
		 */
		public static LYT_DLINK_ACTION_TYPE getLYTdeviceActionType(int ActionCode) {
			for (LYT_DLINK_ACTION_TYPE action : LYT_DLINK_ACTION_TYPE.values()) {
				if (action.action_code == ActionCode)
					return action;
			}
			return null;
		}

		/**
		 * Exact, case-sensitive match on stateString; unknown text, including null, returns NONE
		 * instead of null, unlike getLYTdeviceActionType.
		 */
		public static LYT_DLINK_ACTION_TYPE getEnumAction(String s){
			LYT_DLINK_ACTION_TYPE default_value = LYT_DLINK_ACTION_TYPE.NONE;
			for(LYT_DLINK_ACTION_TYPE state_value : LYT_DLINK_ACTION_TYPE.values()) {
				if(state_value.stateString.equals(s)){
					default_value = state_value;
					break;
				}
			}
			return default_value;
		}
	}
	
	
}
