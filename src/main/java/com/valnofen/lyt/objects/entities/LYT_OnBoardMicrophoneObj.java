/*
 * Models a microphone entity that holds a database id, a name, a microphone id, a recording flag
 * and a protocol version. It serializes these to JSON, with key names that depend on the protocol
 * version. Each of the three constructors ends by building the same two-entry capability list:
 * start recording and stop recording. The JSON constructor settles the version first, then asks
 * check for the matching key names, and only then reads the fields. ToJsonObj uses check the same
 * way for the version it is given. verifyCapability compares a received capability against that
 * list.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_OnBoardMicrophoneObj extends LYT_EntitySuperObj implements
        LYT_MicrophoneObj {

	public static class VersionedOnBoardTags {
		public String TAG_ID;
		public String TAG_mic_NAME;
	}

	/**
	 * Key that holds the protocol version as an integer; the JSON constructor reads it and
	 * ToJsonObj writes it.
	 */
	public static String IS_VERSION = "version";
	
	public static final String TAG_MIC_ID = "TAG_MIC_ID";
	public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
	public static final String TAG_REC = "TAG_REC";
	public static final String TAG_STATE = "TAG_STATE";

	public static final int ID = 0;
	/**
	 * Starts at 2. The no-argument constructor sets it to 1, and the other constructors leave it
	 * at 2. ToJsonObj writes this value, not mID, under the version's id key.
	 */
	private int micID = 2;
	private boolean recording;
	/**
	 * Set once during construction; check turns it into the key names used for parsing.
	 */
	private LytProtocol.EProtocolVersion oVersion;

    public enum DeviceState {
		NONE("none", R.string.none);

		public String stateString;
		public int stateStrID;

		DeviceState(String string, int id) {
			this.stateString = string;
			this.stateStrID = id;
		}

		/**
		 * Linear scan that matches on stateString. A null or unknown value falls through to NONE,
		 * and since NONE is the only constant, every input returns NONE.
		 */
		public static DeviceState getEnumState(String value) {
			DeviceState default_value = NONE;
			for (DeviceState state_value : DeviceState.values()) {
				if (state_value.stateString.equals(value)) {
					default_value = state_value;
					break;
				}
			}
			return default_value;
		}
	}
    
    public enum LYT_mic_ACTION_TYPE { 
		NONE(-1, R.string.none, "none"),
		START_RECORDING(0, R.string.start_recording, "start recording"),
		STOP_RECORDING(1, R.string.stop_registration, "stop recording");
		
		public final int action_code;
		public final int string_id;
		public final String stateString;
		
		LYT_mic_ACTION_TYPE(int ActionId, int id, String name) {
			this.action_code = ActionId;
			this.string_id = id;
			this.stateString = name;
		}
		
		/**
		 * Case-sensitive exact match on stateString. For example, "start recording" gives
		 * START_RECORDING, while "Start Recording" or null gives NONE.
		 */
		public static LYT_mic_ACTION_TYPE getEnumAction(String value) {
			LYT_mic_ACTION_TYPE default_value = NONE;
			for (LYT_mic_ACTION_TYPE state_value : LYT_mic_ACTION_TYPE.values()) {
				if (state_value.stateString.equals(value)) {
					default_value = state_value;
					break;
				}
			}
			return default_value;
		}
		
		/**
		 * Matches on action_code and, unlike getEnumAction, returns null when nothing matches. For
		 * example, 1 gives STOP_RECORDING, -1 gives NONE and 5 gives null.
		 */
		public static LYT_mic_ACTION_TYPE getLYTdeviceActionType(int ActionCode){
			for (LYT_mic_ACTION_TYPE deviceActionType : LYT_mic_ACTION_TYPE.values()) {
				if (deviceActionType.action_code == ActionCode)
					return deviceActionType;				
			}
			return null;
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

	/**
	 * The "db id" accessors read and write the inherited mID, which is separate from micID.
	 */
	public int getmDbID() {
		return mID;
	}

	public void setmDbID(int mDbID) {
		this.mID = mDbID;
	}

	public String getmMicName() {
		return mDescription;
	}

	public void setmMicName(String mMicName) {
		this.mDescription = mMicName;
	}

    /**
     * Sets mID to 0, micID to 1 and the version to the newest one. The name comes from the
     * MICROPHONE entity type's string resource, so the application context must already be
     * available.
     */
    public LYT_OnBoardMicrophoneObj() throws IllegalArgumentException, JSONException {
        super(ConstantValueLYT.LYT_ENTITY_TYPE.MICROPHONE);

		this.mID = 0;
		this.setMicID(1);
		this.oVersion = LytProtocol.EProtocolVersion.getRecentVersion();
		this.mDescription = LytApplication.getAppContext().getString(ConstantValueLYT.LYT_ENTITY_TYPE.MICROPHONE.string_id);
		this.recording = false;
		createCapabilities();
	}
	
	public LYT_OnBoardMicrophoneObj(JSONObject jsonMicrophone) throws JSONException{
		super(ConstantValueLYT.LYT_ENTITY_TYPE.MICROPHONE);

		// A missing or non-integer version key makes getInt throw. That is caught here and treated
		// as V0, so the legacy keys are used.
		try {
			this.setVersion(LytProtocol.EProtocolVersion
					.getEnumFromInt(jsonMicrophone.getInt(IS_VERSION)));
		}
		catch (JSONException jsException) {
			this.oVersion = LytProtocol.EProtocolVersion.V0;
		}

		// Key names are chosen only after the version is settled. A missing id, name or TAG_REC
		// entry throws JSONException out of the constructor before any capabilities are built.
		VersionedOnBoardTags vft = check(this.oVersion);

		this.mID = jsonMicrophone.getInt(vft.TAG_ID);
		this.mDescription = jsonMicrophone.getString(vft.TAG_mic_NAME);
		this.recording = jsonMicrophone.getBoolean(TAG_REC);
		createCapabilities();
	}
	
	/**
	 * @param LytEntityId
	 * @param micName
	 * @throws JSONException 
	 */
	public LYT_OnBoardMicrophoneObj(int LytEntityId, String micName) throws JSONException {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.MICROPHONE);
		
		// Uses the newest version; micID keeps its initial value of 2.
		this.setVersion(LytProtocol.EProtocolVersion.getRecentVersion());
		this.mID = LytEntityId;
		this.mDescription = micName;
		this.recording = false;
		createCapabilities();
		
	}
	
	public void setVersion(LytProtocol.EProtocolVersion ver) {
		this.oVersion = ver;
	}

	/**
	 * A null version is treated as V0. V1 or later uses "UID" as the id key and earlier versions
	 * use "ID"; both use "NAME" for the name.
	 */
	public VersionedOnBoardTags check(LytProtocol.EProtocolVersion version) {
		VersionedOnBoardTags rVal = new VersionedOnBoardTags();

		if (version == null) {
			version = LytProtocol.EProtocolVersion.V0;
		}

		if (version.isAtLeast(LytProtocol.EProtocolVersion.V1)) {
			rVal.TAG_ID = "UID";
			rVal.TAG_mic_NAME = "NAME";
		}
		else {
			rVal.TAG_ID = "ID";
			rVal.TAG_mic_NAME = "NAME";
		}

		return rVal;
	}
	
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject jMicrophone = new JSONObject();
		VersionedOnBoardTags vobt = this.check(ver);

		try {

			jMicrophone.put(vobt.TAG_ID, this.getMicID());
			jMicrophone.put(vobt.TAG_mic_NAME, this.getmMicName());
			jMicrophone.put(TAG_DEV_TYPE, this.mLYTDeviceType.type_code);
			jMicrophone.put("TAG_CAPABILITY_LIST", this.capabilities.ToJsonObject());
			jMicrophone.put(TAG_REC, this.recording);
			jMicrophone.put(IS_VERSION, ver.getVersion());
		}catch (JSONException e2) {
			LYT_Log lytLog = new LYT_Log(this);
			lytLog.print("error constructing the jsonObj: " + e2.getMessage());
			return null;
		}
		
		return jMicrophone;
	}

	public boolean checkLogicalJSON() {
		return true;
	}

	/**
	 * Each call replaces capabilities with a new list holding two SIMPLE capabilities:
	 * START_RECORDING with code 0 and STOP_RECORDING with code 1. Each constructor calls it as its
	 * last step.
	 */
	private void createCapabilities() throws IllegalArgumentException, JSONException {
		LYT_CapabilityObj startRecording = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		startRecording.setSimpleDescription(LYT_mic_ACTION_TYPE.START_RECORDING.string_id,
				LYT_mic_ACTION_TYPE.START_RECORDING.action_code,
				LYT_mic_ACTION_TYPE.START_RECORDING.stateString);

		LYT_CapabilityObj stopRecording = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		stopRecording.setSimpleDescription(LYT_mic_ACTION_TYPE.STOP_RECORDING.string_id,
                LYT_mic_ACTION_TYPE.STOP_RECORDING.action_code,
                LYT_mic_ACTION_TYPE.STOP_RECORDING.stateString);

		//add the capabilities to the list
		capabilities = new LYT_CapabilitiesList();
		capabilities.addCapability(startRecording);
		capabilities.addCapability(stopRecording);
	}

	@Override
	public boolean verifyCapability(LYT_CapabilityObj capabilityRecv) {
		//check if the capability exists
		boolean verified = false;
		LYT_CapabilityObj[] myCapabilitiesArray= this.capabilities.getCapabilitiesArray();
		for (LYT_CapabilityObj capability : myCapabilitiesArray) {
			if (capabilityRecv.equals(capability)){
				verified = true;
				break;
			}				
		}
		return verified;
	}

    public int getMicID() {
		return micID;
	}

	public void setMicID(int micID) {
		this.micID = micID;
	}
}
