/*
 * Represents an on-board domotica device that is either built from a type, node ID, description
 * and reachability or parsed from a JSON object, and can be turned back into JSON. For
 * capacitive-key devices it also holds a remote key programming. The first constructor loads that
 * programming from the OnBoardDevicedbController singleton, while the JSON constructor reads it
 * from a nested data object. The protocol version picks the ID tag through JsonPublicTags and
 * decides whether the change-state flag is read. A static helper checks a state name against the
 * status stored in the database, and two nested enums map codes and names to string resources.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.capacitivekeys.database.OnBoardDevicedbController;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_OnBoardDeviceObj extends LYT_DomoticaDevObj {

    public static final String IS_VERSION = "Protocol_Version";

    public static final String TAG_REACHABLE = "TAG_REACHABLE";
    public static final String TAG_DESCRIPTION = "TAG_DESCRIPTION";
    public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
    public static final String TAG_KEYS_PROG = "TAG_KEYS_PROG";
    public static final String TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
    private static final String TAG_DATA = "TAG_DATA";
    private static final String TAG_CHANGE_STATE_EVENT = "TAG_CHANGE_STATE_EVENT";


    private boolean changeStateEvent;
    private int state;
    private LYT_DomoticaDevObj.RemoteProg remoteprog;
    /**
     * Starts at the most recent protocol version; the JSON constructor sets it to null when the
     * version tag is missing or not an integer.
     */
    private LytProtocol.EProtocolVersion obVersion = LytProtocol.EProtocolVersion.getRecentVersion();

    private boolean isMicRecording = false;

    private LYT_Log l = new LYT_Log(LYT_OnBoardDeviceObj.class);


    public LYT_OnBoardDeviceObj(ConstantValueLYT.LYT_ENTITY_TYPE type, int nodeID, String description, boolean reachable) {
        super(type, nodeID, description, reachable);

        OnBoardDevicedbController zdc = OnBoardDevicedbController.getInstance();
        setChangeStateEvent(false);

        // Type codes are compared rather than enum identity; only capacitive-key devices get a
        // stored key programming.
        if (type.type_code == ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code) {
            setRemoteProg(LYT_DomoticaDevObj.RemoteProg.fromJson(zdc.getProg(nodeID)));
        }
        createCapabilities(type);
    }


    public LYT_OnBoardDeviceObj(JSONObject rawObj) throws JSONException {
        // CAPACITIVE_KEYS is only a placeholder for the superclass; the real type is set below
        // from TAG_DEV_TYPE.
        super(ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS);

        try{
            obVersion = LytProtocol.EProtocolVersion.getEnumFromInt(rawObj.getInt(IS_VERSION));
        }catch (JSONException e){
            // A null version still flows into JsonPublicTags.check below and makes the V4 check
            // fail.
            obVersion = null;
        }

        try {
            JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(obVersion);

            int OBDType = rawObj.getInt(TAG_DEV_TYPE);

            this.setID(rawObj.getInt(vpt.TAG_ID));
            this.setDescription(rawObj.getString(TAG_DESCRIPTION));
            this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(OBDType));
            this.setReachable(rawObj.getBoolean(TAG_REACHABLE));

            // The change-state flag is read only for known versions of V4 or later; otherwise it
            // keeps the boolean default false.
            if (obVersion != null && obVersion.isAtLeast(LytProtocol.EProtocolVersion.V4)){
                setChangeStateEvent(rawObj.getBoolean(TAG_CHANGE_STATE_EVENT));
            }

            if (OBDType == ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code) {
                try {
                    // A missing TAG_DATA object or keys array does not fail the parse; the
                    // programming falls back to a new RemoteProg built with 4.
                    setRemoteProg(LYT_DomoticaDevObj.RemoteProg.fromJson(rawObj.getJSONObject(TAG_DATA).getJSONArray(TAG_KEYS_PROG)));
                } catch (JSONException e) {
                    setRemoteProg(new LYT_DomoticaDevObj.RemoteProg(4));
                }
            }

            this.createCapabilities(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(OBDType));

        } catch (JSONException e) {
            MyLog.d("OnBoardDeviceObj", "error constructing the LYT_deviceObj from jsonObj: " + e.getMessage());
            // Any missing required tag (type, ID, description, reachability) is logged and
            // rethrown as a new JSONException that carries only the message.
            throw new JSONException(e.getMessage());
        }

    }


    public LYT_DomoticaDevObj.RemoteProg getRemoteProg() {
        return this.remoteprog;
    }

    public void setRemoteProg(LYT_DomoticaDevObj.RemoteProg rp) {
        this.remoteprog = rp;
    }

    /**
     * Creates the capability list of the device; no device type currently adds any capability.
     *
     * @param type the device type
     */
    private void createCapabilities(ConstantValueLYT.LYT_ENTITY_TYPE type) {

        switch (type) {


        }

        // The switch adds nothing, so every device ends up with an empty capability list,
        // replacing any earlier one.
        this.capabilities = new LYT_CapabilitiesList();
    }


    public void setVersion(LytProtocol.EProtocolVersion ver){
        obVersion = ver;
    }

    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
        int OBDType = getLYTDeviceType().type_code;
        JSONObject OBDJson = new JSONObject();
        JSONObject OBDData = new JSONObject();
        // ver is dereferenced for the version tag below, so callers must pass a non-null version.
        JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(ver);

        try {

            OBDJson.put(TAG_PROTOCOL_TYPE, getProtocolType());
            OBDJson.put(vpt.TAG_ID, getID());
            OBDJson.put(TAG_DESCRIPTION, getDescription());
            OBDJson.put(TAG_DEV_TYPE, OBDType);
            OBDJson.put(TAG_REACHABLE, isReachable());
            OBDJson.put(IS_VERSION, ver.getVersion());
            // Written for every version, although the JSON constructor reads it back only for V4
            // and later.
            OBDJson.put(TAG_CHANGE_STATE_EVENT,getchangeStateEvent());
            if (OBDType == ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code) {
                // Relies on remoteprog being set for capacitive-key devices, which both
                // constructors do; other types write an empty TAG_DATA object.
                OBDData.put(TAG_KEYS_PROG, remoteprog.toJson());
            }
            OBDJson.put(TAG_DATA, OBDData);

            OBDJson.put("TAG_CAPABILITY_LIST", this.capabilities.ToJsonObject());


        } catch (JSONException e) {
            LYT_Log l = new LYT_Log(this);
            l.print("error constructing the jsonObj: " + e.getMessage());
            // On any put failure the caller receives null rather than a partial object.
            OBDJson = null;
        }


        return OBDJson;
    }

    @Override
    public int getProtocolType() {
        // Fixed value written under TAG_PROTOCOL_TYPE in ToJsonObj.
        return 4;
    }

    public int getState(){ return state; }
    public void setState(int st){state = st;}

    public boolean getchangeStateEvent(){return changeStateEvent; }
    public void setChangeStateEvent(boolean enable){changeStateEvent = enable; }

    public boolean getMicRecording(){return isMicRecording; }
    public void setMicRecording(boolean rec){isMicRecording = rec; }

    /**
     * Looks up the stored status for the ID and matches it to the named state. OFF needs status 0,
     * while ON, ALARM and SMOKEALARM need status 1. An unknown name maps to NONE and always
     * returns false. For example, "smoke alarm" with a stored status of 1 returns true.
     */
    public static boolean verifyState(String state_string, int id){

        OnBoardDevicedbController OBDinstance = OnBoardDevicedbController.getInstance();
        int dbstatus = OBDinstance.getStatus(id);

        DeviceState enum_condition = DeviceState.getEnumState(state_string);
        boolean bRet = false;
        switch (enum_condition){
            case OFF:
                if(dbstatus == 0){
                    bRet = true;
                }
                break;
            case ON:
                if(dbstatus == 1){
                    bRet = true;
                }
                break;
            case ALARM:
            case SMOKEALARM:
                if(dbstatus == 1){
                    bRet = true;
                }
                break;


        }
        return bRet;

    }


    public enum LYT_OBD_ACTION_TYPE {
        NONE(-1, R.string.none, "none"),
        SET_RGB_COLOR(0, R.string.set_rgb_color, "Set RGB color"),
        ACTIVATION(4, R.string.activated , "activation"),
        DEACTIVATION(5, R.string.deactivated, "deactivation"),
        SET_VALUE(6, R.string.value , "value");



        public final int action_code;
        public final int string_id;
        public final String stateString;

        private LYT_OBD_ACTION_TYPE(int actionID, int ID, String name) {
            this.action_code = actionID;
            this.string_id = ID;
            this.stateString = name;

        }


        /**
         * Linear scan over the codes; an unmatched code such as 1 returns null, so callers must
         * check for it.
         */
        public static LYT_OBD_ACTION_TYPE getLYTdeviceActionType(int ActionCode) {

            for (LYT_OBD_ACTION_TYPE OBDAction : LYT_OBD_ACTION_TYPE.values()) {
                if (OBDAction.action_code == ActionCode)
                    return OBDAction;
            }


            return null;
        }

        /**
         * Case-sensitive exact match on stateString; unmatched or null input gives NONE instead of
         * null.
         */
        public static LYT_OBD_ACTION_TYPE getEnumAction(String s){
            LYT_OBD_ACTION_TYPE default_value = NONE;
            for (LYT_OBD_ACTION_TYPE state_value : LYT_OBD_ACTION_TYPE.values())
            {
                if(state_value.stateString.equals(s))
                    return state_value;
            }
            return default_value;

        }


    }


    public enum DeviceState {
        NONE(    "none"				,R.string.none),
        OFF(	 "off"				,R.string.off),
        ON(		 "on"				,R.string.on),
        ALARM(   "alarm"            ,R.string.alarm),
        SMOKEALARM("smoke alarm"    ,R.string.smoke_alarm );



        public int stateStrID;
        public String stateString;

        private DeviceState(String s , int string_id){
            this.stateString = s;
            this.stateStrID = string_id;

        }


        /**
         * Same lookup rule as getEnumAction: an exact, case-sensitive match, with NONE for any
         * unmatched or null name, which verifyState treats as false.
         */
        public static DeviceState getEnumState(String s){
            DeviceState default_value = NONE;
            for (DeviceState state_value : DeviceState.values())
            {
                if(state_value.stateString.equals(s))
                    return state_value;
            }
            return default_value;

        }


    }




}
