/*
 * Models a radio-security device as a domotica device object and converts it to and from JSON. It
 * can be built from a node ID, with state, unique ID and remote programming read from singleton
 * databases, or from a JSON object laid out as ToJsonObj writes it. PIR, MTV, magnet, smoke, gas
 * and siren types carry an integer state, while the remote type carries a RemoteProg instead. Both
 * constructors finish by building the capability list from the device type, and ToJsonObj writes
 * that list out together with live reachability. verifyState is a static check of a state string
 * against the sensor database's alarm flag.
 */
package com.valnofen.lyt.radiosecurity.centralobjs;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_RSDeviceObj extends LYT_DomoticaDevObj {

    /**
     * Public keys shared by ToJsonObj when writing and the JSON constructor when reading; TAG_ID
     * stores the numeric node ID under the key "UID".
     */
    public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
    public static final String TAG_ID = "UID";
    public static final String TAG_UNIQUE_ID = "TAG_UUID";

    /**
     * Private keys for the wire layout; TAG_DATA holds a nested object that contains either
     * TAG_STATE or TAG_REMOTE_PROG, depending on the device type.
     */
    private static final String TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
    private static final String TAG_REACHABLE = "TAG_REACHABLE";
    private static final String TAG_DATA = "TAG_DATA";
    private static final String TAG_REMOTE_PROG = "TAG_REMOTE_PROG";
    private static final String TAG_STATE = "TAG_STATE";

    /**
     * For sensor types the node-ID constructor stores 1 when the database reports an alarm and 0
     * otherwise; the JSON constructor stores whatever integer it reads, and the remote type never
     * sets it.
     */
    private int state;
    /**
     * Assigned only for RS_REMOTE devices; ToJsonObj reads it only for that type.
     */
    private RemoteProg remoteprog;


    /**
     * Logger for capability-building errors, assigned in the node-ID constructor.
     */
    private LYT_Log log;

    /**
     * Each state pairs its wire string with a string resource ID, and createCapabilities resolves
     * that ID into localized names.
     */
    public enum RsDeviceState{
        NONE("none", R.string.none),
        OFF("off", R.string.off),
        ON("on", R.string.on),
        ALARM("alarm", R.string.alarm),
        NOT_IN_ALARM("not in alarm", R.string.alarm_no);


        public String stateString;
        public int stateStrID;

        RsDeviceState(String stateString, int stateStrID) {
            this.stateString = stateString;
            this.stateStrID = stateStrID;
        }
        /**
         * Scans the values for an exact, case-sensitive string match and falls back to NONE, so
         * "not in alarm" gives NOT_IN_ALARM, while "Alarm" or null gives NONE.
         */
        public static RsDeviceState getEnumState(String s){
            RsDeviceState default_value = NONE;
            for (RsDeviceState state_value : RsDeviceState.values()) {
                if(state_value.stateString.equals(s)){
                    default_value = state_value;
                    break;
                }
            }
            return default_value;
        }

    }

    public RemoteProg getRemoteProg() {
        return remoteprog;
    }

    public void setRemoteProg(RemoteProg rp) {
        this.remoteprog = rp;
    }

    /**
     * The action codes 4 and 5 become the action values of the siren's Output capabilities.
     */
    public enum LYT_RS_ACTION_TYPE {
        NONE(-1, R.string.none, "none"),
        ACTIVATION(4, R.string.activated, "activation"),
        DEACTIVATION(5, R.string.deactivated, "deactivation");


        public final int action_code;
        public final int string_id;
        public final String stateString;

        LYT_RS_ACTION_TYPE(int actionID, int stringID, String name) {
            action_code = actionID;
            string_id = stringID;
            stateString = name;
        }

        /**
         * Unlike the string lookup, an unknown code returns null rather than NONE: -1 gives NONE,
         * but 7 gives null.
         */
        public static LYT_RS_ACTION_TYPE getLYTdeviceActionType(int actionCode) {
            for (LYT_RS_ACTION_TYPE action : LYT_RS_ACTION_TYPE.values()) {
                if (action.action_code == actionCode) {
                    return action;
                }
            }
            return null;
        }

        /**
         * Exact, case-sensitive match on stateString, so "activation" gives ACTIVATION and any
         * unknown or null string gives NONE.
         */
        public static LYT_RS_ACTION_TYPE getEnumAction(String s){
            LYT_RS_ACTION_TYPE default_value = NONE;
            for (LYT_RS_ACTION_TYPE state_value : LYT_RS_ACTION_TYPE.values()) {
                if(state_value.stateString.equals(s)){
                    default_value = state_value;
                    break;
                }
            }
            return default_value;
        }

    }

    public LYT_RSDeviceObj(LYT_ENTITY_TYPE type, int nodeID, String
            description, boolean reachable) {
        super(type, nodeID, description, reachable);
        log = new LYT_Log(LYT_ZBDeviceObj.class);
        // The lookup always uses the RS_DEV type code rather than the concrete type passed in;
        // when nothing is found the unique ID becomes an empty string.
        UIDObj uuid= UIDDBController.getInstance().getUniqueId(nodeID,LYT_ENTITY_TYPE.RS_DEV.type_code);
        if (uuid!=null) {
            setUniqueID(uuid.mUID);
        }else{
            setUniqueID("");
        }
        // Sensor types take their state from the database alarm flag, mapped to 1 or 0. Any
        // exception, for example when the sensor lookup fails, leaves the state at 0.
        if (type.type_code == LYT_ENTITY_TYPE.RS_PIR.type_code ||
                type.type_code == LYT_ENTITY_TYPE.RS_MTV.type_code ||
                type.type_code == LYT_ENTITY_TYPE.RS_MAGNET.type_code ||
                type.type_code == LYT_ENTITY_TYPE.RS_SMOKE.type_code ||
                type.type_code == LYT_ENTITY_TYPE.RS_GAS.type_code ||
                type.type_code == LYT_ENTITY_TYPE.RS_SIREN.type_code){
            try {
                setState(RSDatabaseSensor.getInstance().getSensor(nodeID).getStatus().isAlarm()?1:0);
            }catch (Exception e){
                setState(0);
            }
        }else{
            // For a remote, the programming comes from the remote database; there is no try block
            // here, so a failed lookup propagates out of the constructor.
            if (type.type_code == LYT_ENTITY_TYPE.RS_REMOTE.type_code){
                setRemoteProg(RSDatabaseRemoteController.getInstance().getRemote(nodeID).getRemoteProg());
            }
        }

        // Runs last, after the type-specific data is set, so the capabilities always match the
        // type given to this constructor.
        createCapabilities(type);
    }

    /**
     * Rebuilds a device from ToJsonObj output. The protocol type and the serialized capability
     * list are ignored, and the capabilities are regenerated from TAG_DEV_TYPE instead.
     */
    public LYT_RSDeviceObj(JSONObject rawObj) throws JSONException {
        super(LYT_ENTITY_TYPE.RS_DEV);
        try {
            int rsDevType = rawObj.getInt(TAG_DEV_TYPE);

            // Each of these keys is required; a missing key throws JSONException, which the catch
            // below logs and rethrows.
            setID(rawObj.getInt(TAG_ID));
            setUniqueID(rawObj.getString(TAG_UNIQUE_ID));
            setDescription(rawObj.getString("TAG_DESCRIPTION"));
            setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(rsDevType));
            setReachable(rawObj.getBoolean(TAG_REACHABLE));

            JSONObject data = rawObj.getJSONObject(TAG_DATA);

            if (rsDevType == LYT_ENTITY_TYPE.RS_PIR.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_MTV.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_MAGNET.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_SMOKE.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_GAS.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_SIREN.type_code) {
                // Sensor types must carry TAG_STATE inside TAG_DATA, or construction fails.
                setState(data.getInt(TAG_STATE));

            }else{
                if (rsDevType == LYT_ENTITY_TYPE.RS_REMOTE.type_code){
                    // A missing or malformed remote programming array does not fail construction;
                    // it falls back to a RemoteProg built with 4.
                    try {
                        setRemoteProg(RemoteProg.fromJson(rawObj.getJSONObject("TAG_DATA").getJSONArray(TAG_REMOTE_PROG)));
                    }catch (JSONException e){
                        setRemoteProg(new RemoteProg(4));
                    }
                }
            }
            createCapabilities(LYT_ENTITY_TYPE.getLYTtype(rsDevType));
        } catch (JSONException e) {
            // Logs the error, then rethrows a new JSONException that carries only the original
            // message.
            MyLog.d("RSDeviceObj", "error constructing the RSDeviceObj " +
                    "from jsonObj: " + e.getMessage());
            throw new JSONException(e.getMessage());
        }
    }



    /**
     * Replaces the capability list according to the type. The five sensor types get two Input
     * capabilities, alarm and not in alarm. The siren gets ON and OFF inputs plus activation and
     * deactivation outputs. Every other type, including RS_REMOTE, gets an empty list. An
     * exception before the assignment leaves the field unchanged, and one raised while adding
     * leaves a partly filled list.
     */
    private void createCapabilities(LYT_ENTITY_TYPE lytType) {
        String nameEng;
        String nameIta;
        String nameFra;

        switch (lytType){
            case RS_PIR:
            case RS_MAGNET:
            case RS_MTV:
            case RS_GAS:
            case RS_SMOKE:
                try {
                    LYT_CapabilityObj caps1 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.SIMPLE);
                    caps1.setSimpleDescription(RsDeviceState.ALARM, RsDeviceState.ALARM.stateString);

                    LYT_CapabilityObj caps2 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.SIMPLE);
                    // The second capability takes its state value and string from
                    // LYT_ZBDeviceObj.DeviceState, not from RsDeviceState.
                    caps2.setSimpleDescription( LYT_ZBDeviceObj.DeviceState.NOT_IN_ALARM, LYT_ZBDeviceObj.DeviceState.NOT_IN_ALARM.stateString);

                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(caps1);
                    capabilities.addCapability(caps2);
                }catch (IllegalArgumentException e){
                    log.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }catch (JSONException ee){
                    log.print("Error during LYT_CapabilitysList creation " + ee.getMessage());
                }
                break;
            case RS_SIREN:
                try {
                    // Names are resolved in English, Italian and French from the state's resource
                    // ID; the trailing 0 is the action value given to Input capabilities.
                    nameEng = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, RsDeviceState.ON.stateStrID);
                    nameIta = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, RsDeviceState.ON.stateStrID);
                    nameFra = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, RsDeviceState.ON.stateStrID);
                    LYT_CapabilityObj caps1 = new LYT_CapabilityObj(
                            "Input",
                            RsDeviceState.ON.stateString,
                            nameEng,
                            nameIta,
                            nameFra,
                            LYT_CapabilityObj.ECapabilityName.SIMPLE, 0);

                    nameEng = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, RsDeviceState.OFF.stateStrID);
                    nameIta = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, RsDeviceState.OFF.stateStrID);
                    nameFra = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, RsDeviceState.OFF.stateStrID);
                    LYT_CapabilityObj caps2 = new LYT_CapabilityObj(
                            "Input",
                            RsDeviceState.OFF.stateString,
                            nameEng,
                            nameIta,
                            nameFra,
                            LYT_CapabilityObj.ECapabilityName.SIMPLE, 0);


                    nameEng = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, LYT_RS_ACTION_TYPE.ACTIVATION.string_id);
                    nameIta = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, LYT_RS_ACTION_TYPE.ACTIVATION.string_id);
                    nameFra = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, LYT_RS_ACTION_TYPE.ACTIVATION.string_id);
                    // The Output capabilities carry the action codes, 4 for activation and 5 for
                    // deactivation, taken from LYT_RS_ACTION_TYPE.
                    LYT_CapabilityObj caps3 = new LYT_CapabilityObj(
                            "Output",
                            LYT_RS_ACTION_TYPE.ACTIVATION.stateString,
                            nameEng,
                            nameIta,
                            nameFra,
                            LYT_CapabilityObj.ECapabilityName.SIMPLE, LYT_RS_ACTION_TYPE.ACTIVATION.action_code);

                    nameEng = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, LYT_RS_ACTION_TYPE.DEACTIVATION.string_id);
                    nameIta = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, LYT_RS_ACTION_TYPE.DEACTIVATION.string_id);
                    nameFra = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, LYT_RS_ACTION_TYPE.DEACTIVATION.string_id);
                    LYT_CapabilityObj caps4 = new LYT_CapabilityObj(
                            "Output",
                            LYT_RS_ACTION_TYPE.DEACTIVATION.stateString,
                            nameEng,
                            nameIta,
                            nameFra,
                            LYT_CapabilityObj.ECapabilityName.SIMPLE, LYT_RS_ACTION_TYPE.DEACTIVATION.action_code);

                    capabilities = new LYT_CapabilitiesList();
                    capabilities.addCapability(caps1);
                    capabilities.addCapability(caps2);
                    capabilities.addCapability(caps3);
                    capabilities.addCapability(caps4);
                }catch (IllegalArgumentException e){
                    log.print("Error during LYT_CapabilitysList creation " + e.getMessage());
                }catch (JSONException ee){
                    log.print("Error during LYT_CapabilitysList creation " + ee.getMessage());
                }
                break;
            // Types with no case above, such as RS_REMOTE, get an empty but non-null list, which
            // ToJsonObj can serialize.
            default:
                capabilities = new LYT_CapabilitiesList();
        }
    }



    /**
     * Ignores the protocol version and returns null when any put fails, so callers must handle a
     * null result.
     */
    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {

        final int rsDevType = this.getLYTDeviceType().type_code;
        final JSONObject rsJson = new JSONObject();
        final JSONObject rsData = new JSONObject();
        boolean reach;
        try {
            // 10 is the radio security protocol type
            rsJson.put(TAG_PROTOCOL_TYPE, 10);
            rsJson.put(TAG_ID, getID());
            rsJson.put(TAG_UNIQUE_ID, getUniqueID());
            rsJson.put("TAG_DESCRIPTION", getDescription());
            rsJson.put(TAG_DEV_TYPE, rsDevType);

            // Reachability is computed at call time from the disconnection handler, not from the
            // stored reachable flag; the JSON constructor then reads this value back through
            // setReachable.
            reach = !SensorDisconnectionHandler.getInstance().isDisconnected(LYT_ENTITY_TYPE.getLYTtype(rsDevType),this,Event_V2_Generator.callerType.RS);
            rsJson.put(TAG_REACHABLE, reach);

            if (rsDevType == LYT_ENTITY_TYPE.RS_PIR.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_MTV.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_MAGNET.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_SMOKE.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_GAS.type_code ||
                    rsDevType == LYT_ENTITY_TYPE.RS_SIREN.type_code) {
                // The siren shares the sensor state path here even though it gets different
                // capabilities. The disconnection log line is written only for these types.
                rsData.put(TAG_STATE, getState());
                RadioSecurityLogger.log("is disconnected " + !reach);
            }else{
                if (rsDevType == LYT_ENTITY_TYPE.RS_REMOTE.type_code){
                    // Depends on remoteprog having been set, which both constructors do for the
                    // remote type.
                    rsData.put(TAG_REMOTE_PROG, remoteprog.toJson());
                }
            }
            // TAG_DATA is always written and is an empty object for types outside both branches.
            rsJson.put(TAG_DATA, rsData);
            rsJson.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
        } catch (JSONException e) {
            final LYT_Log log = new LYT_Log(this);
            log.print("error constructing the jsonObj: " + e.getMessage());
            return null;
        }
        return rsJson;
    }

    @Override
    public int getProtocolType() {
        // Matches the protocol type that ToJsonObj writes.
        return 10;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns true only when the device is reachable and the string matches the live alarm flag.
     * For example, "alarm" with the sensor in alarm gives true, while "on" maps to ON and falls
     * into the default case, giving false. Any exception is swallowed and gives false.
     */
    public static boolean verifyState(String state,int UID){
        boolean bRet=false;
        if(RSDatabaseSensor.getInstance().isDeviceReachable(UID)) {
            try {
                RsDeviceState enum_condition = RsDeviceState.getEnumState(state);
                boolean inAlarm= RSDatabaseSensor.getInstance().getSensor(UID).getStatus().isAlarm();
                switch (enum_condition){
                    case ALARM: {
                        if(inAlarm)
                            bRet=true;
                        break;
                    }
                    case NOT_IN_ALARM: {
                        if(!inAlarm)
                           bRet=true;
                        break;
                    }
                    default: {
                        bRet = false; /* None and all other cases */
                        break;
                    }
                }
            }catch (Exception e){}
        }
        return bRet;
    }

    /**
     * No range check is made; any integer is stored and later serialized as is.
     */
    public void setState(int state) {
        this.state = state;
    }

}
