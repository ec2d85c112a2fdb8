/*
 * Represents a network camera entity. It can be built from explicit connection fields or parsed
 * from a JSON object, and it serialises back to JSON for a chosen protocol version. The JSON key
 * names are not fixed: check maps a protocol version to a VersionedFoscamTags set, and the parsing
 * constructor, ToJsonObj and checkLogicalJSON all read or write through that mapping. The
 * recording flag, device type, capability list and version keys stay the same across versions.
 * Both constructors end by rebuilding the capability list, so capabilities are never taken from
 * JSON input.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj.LYT_CAM_ACTION_TYPE;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueType;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueUnit;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_FoscamObj extends LYT_EntitySuperObj implements LYT_CameraObj{
	

	
	/**
	 * Key under which ToJsonObj writes the device type code; it has no versioned alternative.
	 */
	public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
	/**
	 * Key holding the protocol version number; the parsing constructor treats its absence as V0.
	 */
	public static String IS_VERSION = "version";
	/**
	 * Recording flag key, used unchanged for every protocol version.
	 */
	public static final String TAG_REC = "TAG_REC";


	
	
	private String mURL ="";
	private String mUserName = "";
	private String mPassWord = "";
	private String mPort = "";
	private String foscamID = "";
	private boolean recording= false;
	
	/**
	 * Protocol version that selects the JSON key names; checkLogicalJSON serialises at this
	 * version.
	 */
	private LytProtocol.EProtocolVersion fVersion;
	
	private LYT_Log logger;
	
	/**
	 * Builds the camera from explicit values. The version is set to the most recent protocol
	 * version, so a later checkLogicalJSON uses the newest key names, and recording always starts
	 * false.
	 */
	public LYT_FoscamObj(String mCamName, String mURL, String mUserName,
			String mPassWord, String mPort, String foscamID,int dbID)
			throws IllegalArgumentException, JSONException {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM);
		this.mID	=dbID;
		this.mDescription= mCamName;
		this.mURL = mURL;
		this.mUserName = mUserName;
		this.mPassWord = mPassWord;
		this.mPort = mPort;
		this.foscamID = foscamID;
		this.recording = false;
		this.fVersion = LytProtocol.EProtocolVersion.getRecentVersion();
	
		createCapabilities();
	}
	
	
	/**
	 * Parses a camera from JSON. The version is read first because it decides which keys the
	 * remaining fields are read from.
	 */
	public LYT_FoscamObj(JSONObject rawObj)throws IllegalArgumentException, JSONException {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM);
		logger = new LYT_Log(this);
		try {
			setVersion(EProtocolVersion.getEnumFromInt(rawObj.getInt(IS_VERSION)));
		} catch (JSONException e) {
		
			// A missing or non-integer version key falls back to V0, which selects the legacy key
			// names.
			fVersion = EProtocolVersion.V0;
		}
		
		VersionedFoscamTags vft = check(fVersion);
		
		// All fields are read in order inside one try block. The first missing or mistyped key
		// logs and skips every later setter, so those fields keep their initial values instead of
		// failing construction.
		try {
			setFoscamID(rawObj.getString(vft.TAG_FOSCAM_ID));
			setmDbID(rawObj.getInt(vft.TAG_ID));
			setmCamName(rawObj.getString(vft.TAG_FOSCAM_NAME));
			setmPassWord(rawObj.getString(vft.TAG_FOSCAM_PASSWORD));
			setmPort(rawObj.getString(vft.TAG_FOSCAM_PORT));
			setmURL(rawObj.getString(vft.TAG_FOSCAM_URL));
			setmUserName(rawObj.getString(vft.TAG_FOSCAM_USERNAME));
			// Read last and with the unversioned TAG_REC key, so its absence leaves every earlier
			// field populated.
			setRecording(rawObj.getBoolean(TAG_REC));
		} catch (JSONException e) {
			logger.print("error constructing the LYT_FoscamObj from jsonObj: "
					+ e.getMessage());
		}
		
		
		// Capabilities come from the fixed definitions; a TAG_CAPABILITY_LIST in the input is not
		// read.
		createCapabilities();
	}
	
	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public void setRecording(boolean recording) {
		this.recording = recording;
	}
	
	
	public int getmDbID() {
		return mID;
	}

	public void setmDbID(int mDbID) {
		this.mID = mDbID;
	}

	public String getmCamName() {
		return mDescription;
	}

	public void setmCamName(String mCamName) {
		this.mDescription = mCamName;
	}

	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmPassWord() {
		return mPassWord;
	}

	public void setmPassWord(String mPassWord) {
		this.mPassWord = mPassWord;
	}

	public String getmPort() {
		return mPort;
	}

	public void setmPort(String mPort) {
		this.mPort = mPort;
	}

	public String getFoscamID() {
		return foscamID;
	}

	public void setFoscamID(String foscamID) {
		this.foscamID = foscamID;
	}
	
	public LytProtocol.EProtocolVersion getVersion() {
		return fVersion;
	}

	public void setVersion(LytProtocol.EProtocolVersion ver) {
		this.fVersion = ver;
	}
	
	
	
	/**
	 * Holds one set of JSON key names; check builds a new instance on each call.
	 */
	public  static class VersionedFoscamTags{
		
		
		public    String TAG_FOSCAM_ID;
		public String TAG_ID;
		public String TAG_FOSCAM_NAME;
		public String TAG_FOSCAM_URL;
		public String TAG_FOSCAM_USERNAME;
		public String TAG_FOSCAM_PASSWORD;
		public String TAG_FOSCAM_PORT;
	}
	
	/**
	 * Returns the key names for a protocol version, treating null as V0. V1 and later use short
	 * names, earlier versions the FOSCAM_-prefixed names. The key ID changes meaning: under V1 it
	 * carries the foscam identifier, under V0 the database id, so the version must be settled
	 * before any field is read.
	 */
	public  VersionedFoscamTags check(EProtocolVersion version  ){
		
		VersionedFoscamTags rVal = new VersionedFoscamTags();
		
		if( version == null )
			version =EProtocolVersion.V0 ;
		
		
		if( version.isAtLeast( EProtocolVersion.V1 )  ){
			
			rVal.TAG_FOSCAM_ID = "ID";
			rVal.TAG_ID = "UID";
			rVal.TAG_FOSCAM_NAME = "NAME";
			rVal.TAG_FOSCAM_URL = "URL";
			rVal.TAG_FOSCAM_USERNAME = "USERNAME";
			rVal.TAG_FOSCAM_PASSWORD = "PASSWORD";
			rVal.TAG_FOSCAM_PORT = "PORT";
			
		}else {
			
			rVal.TAG_FOSCAM_ID = "FOSCAM_ID";
			rVal.TAG_ID = "ID";
			rVal.TAG_FOSCAM_NAME = "FOSCAM_NAME";
			rVal.TAG_FOSCAM_URL = "FOSCAM_URL";
			rVal.TAG_FOSCAM_USERNAME = "FOSCAM_USERNAME";
			rVal.TAG_FOSCAM_PASSWORD = "FOSCAM_PASSWORD";
			rVal.TAG_FOSCAM_PORT = "FOSCAM_PORT";
		}
		
		return rVal;
	}

	
	
	/**
	 * Serialises the camera under the key names for ver, adding the device type code, the
	 * capability list, the recording flag and ver's number. For example, with V1 a database id of
	 * 5 is written as UID 5 and the foscam identifier under ID. On a JSONException the partly
	 * filled object is dropped and null is returned.
	 */
	@Override
	public JSONObject ToJsonObj(EProtocolVersion ver) {
		
		
		JSONObject foscam = new JSONObject();
		VersionedFoscamTags vft = check(ver) ;

		try {
			foscam.put(vft.TAG_ID,
					this.getmDbID());
			foscam.put(vft.TAG_FOSCAM_ID, 
					this.getFoscamID());
			foscam.put(vft.TAG_FOSCAM_NAME,
					this.getmCamName());
			foscam.put(vft.TAG_FOSCAM_PASSWORD, 
					this.getmPassWord());
			foscam.put(vft.TAG_FOSCAM_PORT,
					this.getmPort());
			foscam.put(vft.TAG_FOSCAM_URL, 
					this.getmURL());
			foscam.put(vft.TAG_FOSCAM_USERNAME, 
					this.getmUserName());
			foscam.put (TAG_DEV_TYPE,
					this.mLYTDeviceType.type_code);
			foscam.put("TAG_CAPABILITY_LIST", 
					this.capabilities.ToJsonObject());
			foscam.put(TAG_REC,
					this.recording);
			
			foscam.put(IS_VERSION,
					ver.getVersion());
		} catch (JSONException e) {
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the jsonObj: " + e.getMessage());
			foscam = null;
		}
		return foscam;
	}

	
	/**
	 * returns true if the JSONObj is logical valid from a protocol point of view
	 * @return true if the JSONobj is valid, else false
	 */
	public boolean checkLogicalJSON(){
		boolean result = false;
		
		// Validation runs on the serialised form, so the result reflects exactly what ToJsonObj
		// would emit at the current version.
		JSONObject foscam = this.ToJsonObj(fVersion);
		VersionedFoscamTags vft = check(fVersion);

		try {
			// A negative database id fails validation before any other field is examined.
			if(foscam.getInt(vft.TAG_ID)<0) {
				MyLog.e("FoscamObj - Logical Error","The ID don't have to be negative!");
				return result;
			} 
		} catch (JSONException e) {
			MyLog.e("RuleObj","Error during rule's creation: it's impossible to get the ID!");
			return result;
		}
		
		// isNull is true for an absent key, and org.json drops a key whose value is put as null,
		// so a null field counts as missing while an empty string passes. Only the first missing
		// field is logged.
		if(foscam.isNull(vft.TAG_FOSCAM_ID)){
			MyLog.e("FoscamObj - Logical Error","The Foscam ID is missing");
		} else if(foscam.isNull(vft.TAG_FOSCAM_NAME)){
			MyLog.e("FoscamObj - Logical Error","The Foscam Name is missing");
		} else if (foscam.isNull(vft.TAG_FOSCAM_PASSWORD)) {
			MyLog.e("FoscamObj - Logical Error","The Foscam Password is missing");
		} else if(foscam.isNull(vft.TAG_FOSCAM_PORT)){
			MyLog.e("FoscamObj - Logical Error","The Foscam Port is missing");
		} else if (foscam.isNull(vft.TAG_FOSCAM_URL)) {
			MyLog.e("FoscamObj - Logical Error","The Foscam Url is missing");
		} else if (foscam.isNull(vft.TAG_FOSCAM_USERNAME)) {
			MyLog.e("FoscamObj - Logical Error","The Foscam UserName is missing");
		} else {
			result=true;
		}
		return result;
	}

	
	/**
	 * Fills the capability list with three entries: the streaming action, a registration
	 * capability, and the stop-registration action. The registration capability takes a duration
	 * in milliseconds from 2000 to 120000 in steps of 1000, that is 2 s to 120 s.
	 */
	private void createCapabilities() throws IllegalArgumentException, JSONException {

		//Protocol
		LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Protocol", ECapabilityName.SIMPLE);
		cap1.setSimpleDescription(LYT_FOSCAM_ACTION_TYPE.START_LIVE.string_id, LYT_FOSCAM_ACTION_TYPE.START_LIVE.action_code, LYT_FOSCAM_ACTION_TYPE.START_LIVE.stateString);
		LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Protocol", ECapabilityName.SIMPLE);
		cap2.setSimpleDescription(LYT_FOSCAM_ACTION_TYPE.STOP_LIVE.string_id, LYT_FOSCAM_ACTION_TYPE.STOP_LIVE.action_code, LYT_FOSCAM_ACTION_TYPE.STOP_LIVE.stateString);
		LYT_CapabilityObj cap3 = new LYT_CapabilityObj("Protocol", ECapabilityName.SIMPLE);
		cap3.setSimpleDescription(LYT_FOSCAM_ACTION_TYPE.STREAMING.string_id, LYT_FOSCAM_ACTION_TYPE.STREAMING.action_code, LYT_FOSCAM_ACTION_TYPE.STREAMING.stateString);
		

		//Output
		LYT_CapabilityObj cap4 = new LYT_CapabilityObj("Output", ECapabilityName.REGISTER);
		LYT_CapabilityObj cap5 = new LYT_CapabilityObj("Output", ECapabilityName.SIMPLE);
		cap5.setSimpleDescription(LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.string_id, LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.action_code, LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.stateString);
		cap4.seteValueName(EValueName.DURATION_TIME);
		cap4.seteValueUnit(EValueUnit.MILISECOND);
		cap4.seteValueType(EValueType.TIME);
		cap4.setValueRange(new double[]{2000,120000});	
		cap4.setStep(1000);

		// A fresh list is created on each call, so calling this again discards capabilities added
		// earlier.
		this.capabilities = new LYT_CapabilitiesList();
		this.capabilities.addCapability(cap3);
		this.capabilities.addCapability(cap4);
		this.capabilities.addCapability(cap5);
		
	}
	
	
	/**
	 * Returns true when any registered capability equals the argument according to
	 * LYT_CapabilityObj.equals; the scan stops at the first match.
	 */
	@Override
	public boolean verifyCapability(LYT_CapabilityObj capability) {
		boolean result =false;
		LYT_CapabilityObj[] myCapabilitiesArray =  this.capabilities.getCapabilitiesArray();
		for(LYT_CapabilityObj cap:myCapabilitiesArray){
			if(capability.equals(cap)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	
	
	
	
	/**
	 * Camera actions, each with a numeric code, a display string resource and a state text; NONE
	 * carries code -1.
	 */
	public enum LYT_FOSCAM_ACTION_TYPE{
		NONE (-1,R.string.none,"none"),
		START_LIVE(0,R.string.start_live,"start live"),
		STOP_LIVE(1,R.string.stop_live,"stop live"),
		STREAMING(2,R.string.streaming,"streaming")
		;
		

		public final int string_id;
		public final int action_code;
		public final String stateString;
		
		/**
		 * Arguments arrive as action code, string resource and text, which is not the order the
		 * fields are declared in.
		 */
		LYT_FOSCAM_ACTION_TYPE(int actionID, int stringID, String name) {
			this.action_code = actionID;
			this.string_id = stringID;
			this.stateString = name;
		}
		
		/**
		 * Looks up by action code; an unknown code returns null rather than NONE.
		 */
		public static LYT_FOSCAM_ACTION_TYPE getLYTdeviceActionType(int ActionCode){
			LYT_FOSCAM_ACTION_TYPE myAction = null;
			
			for(LYT_FOSCAM_ACTION_TYPE action:LYT_FOSCAM_ACTION_TYPE.values()){
				if(action.action_code == ActionCode){
					myAction = action;
					break;
				}
			}
			
			return myAction;
		}
		
		/**
		 * Looks up by exact, case-sensitive state text; unknown or null text yields NONE. For
		 * example, "Streaming" gives NONE while "streaming" gives STREAMING.
		 */
		public static LYT_FOSCAM_ACTION_TYPE getEnumAction(String s) {
			LYT_FOSCAM_ACTION_TYPE default_value = NONE;
			for (LYT_FOSCAM_ACTION_TYPE state_value : LYT_FOSCAM_ACTION_TYPE.values()) {
				if ( state_value.stateString.equals(s)) {
					default_value = state_value;
					break;
				}
			}
			return default_value;
		}
	}

	
}
