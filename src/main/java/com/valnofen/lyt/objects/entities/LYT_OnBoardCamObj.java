/*
 * Models the on-board camera as an ONBOARD entity with recording, alarm and three motion-detection
 * flags plus a sensitivity value. ToJsonObj and the JSON constructor use key names chosen by check
 * from the protocol version, and they add the motion and alarm fields only when video content
 * analysis is enabled globally. Each constructor ends by building the capability list that
 * verifyCapability searches. The nested enums map state, action and motion strings to values, and
 * verifyState answers alarm queries from the on-board camera held by the database controller.
 */
package com.valnofen.lyt.objects.entities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.objects.actions.LYT_CameraActionObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_OnBoardCamObj extends LYT_EntitySuperObj implements LYT_CameraObj {

    public final static String TAG_cam_PASSWORD = "TAG_PASSWORD";
    public final static String TAG_cam_URL = "TAG_URL";
    public final static String TAG_cam_USERNAME = "TAG_USERNAME";
    public final static String TAG_cam_PORT = "TAG_CAM_PORT";
    public final static String TAG_CAM_ID="TAG_CAM_ID";
    public final static String TAG_REC="TAG_REC";
    public final static String TAG_DEV_TYPE="TAG_DEV_TYPE";
    public final static String TAG_STATE="TAG_STATE";
    public final static String TAG_MOTION_SENSIBILTY="TAG_MOTION_SENSIBILTY";
    public final static String TAG_MOTION_1_ACTIVE="TAG_MOTION_1_ACTIVE";
    public final static String TAG_MOTION_2_ACTIVE="TAG_MOTION_2_ACTIVE";
    public final static String TAG_MOTION_3_ACTIVE="TAG_MOTION_3_ACTIVE";
    public static String IS_VERSION = "version";
    /**
     * Database id given by the no-argument constructor.
     */
    public static final int ID = 0;

    private boolean recording;
    public boolean motion1Active = false;
    public boolean motion2Active = false;
    public boolean motion3Active = false;
    /**
     * Camera number written under the id key by ToJsonObj; it stays 1 unless setCamID changes it,
     * and no constructor reads it from JSON.
     */
    private int camID = 1 ;
    /**
     * Stays -1 until a constructor or setSensibility assigns it.
     */
    public int sensibility = -1;
    private boolean alarm = false;

    private LYT_Log l;

    private LytProtocol.EProtocolVersion oVersion;
    /**
     * Starts at NONE, and nothing in this class changes it afterwards.
     */
    public MotionType motionType = MotionType.NONE;
    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * The database id is the inherited mID, which is separate from camID.
     */
    public int getmDbID() {
        return mID;
    }

    public void setmDbID(int mDbID) {
        this.mID = mDbID;
    }

    /**
     * The camera name lives in the inherited mDescription field.
     */
    public String getmCamName() {
        return mDescription;
    }

    public void setmCamName(String mCamName) {
        this.mDescription = mCamName;
    }

    public void setVersion(LytProtocol.EProtocolVersion ver){
        oVersion = ver;
    }

    public boolean getAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public static class VersionedOnBoardTags{
        public String TAG_ID;
        public String TAG_cam_NAME;
    }

    /**
     * Picks the id and name keys for a version, and treats a null version as V0. V1 or later gives
     * UID and NAME, while older versions give ID and the older name key.
     */
    public VersionedOnBoardTags check(LytProtocol.EProtocolVersion version){
        VersionedOnBoardTags rVal = new VersionedOnBoardTags();
        if(version == null){
            version = LytProtocol.EProtocolVersion.V0;
        }
        if(version.isAtLeast(LytProtocol.EProtocolVersion.V1)){
            rVal.TAG_ID = "UID";
            rVal.TAG_cam_NAME = "NAME";
        }else{
            rVal.TAG_ID = "ID";
            rVal.TAG_cam_NAME = "FOSCAM_NAME";
        }
        return rVal;
    }
    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
        JSONObject cam = new JSONObject();
        VersionedOnBoardTags vobt = check(ver);
        try {
            // The id key carries camID rather than mID, while the JSON constructor stores whatever
            // it reads under that key into mID.
            cam.put(vobt.TAG_ID, LYT_OnBoardCamObj.this.getCamID());
            cam.put(vobt.TAG_cam_NAME, LYT_OnBoardCamObj.this.getmCamName());
            cam.put(TAG_DEV_TYPE, LYT_OnBoardCamObj.this.mLYTDeviceType.type_code);
            // The capability list is nested as its own JSON object, so createCapabilities must
            // have run first, which every constructor ensures.
            cam.put("TAG_CAPABILITY_LIST", LYT_OnBoardCamObj.this.capabilities.ToJsonObject());
            cam.put(TAG_REC, recording);
            cam.put(IS_VERSION, ver.getVersion());
            // The alarm is encoded as 1 or 0, matching the constructor's test that equality with 1
            // means alarm.
            if(LytGlobalValues.video_content_analysis_enable) {
                cam.put(TAG_STATE, (LYT_OnBoardCamObj.this.getAlarm() ? 1 : 0));
                cam.put(TAG_MOTION_1_ACTIVE, motion1Active);
                cam.put(TAG_MOTION_2_ACTIVE, motion2Active);
                cam.put(TAG_MOTION_3_ACTIVE, motion3Active);
                cam.put(TAG_MOTION_SENSIBILTY, sensibility);
            }
        }catch (JSONException e){
            LYT_Log log = new LYT_Log(LYT_OnBoardCamObj.this);
            log.print("error constructing the jsonObj: "+e.getMessage());
            // Any put failure makes the whole result null.
            cam = null;
        }
        return cam;
    }

    /**
     * Sets the database id to 0 and camID to 1, and takes the default name from the string
     * resource of the ONBOARD entity type.
     */
    public LYT_OnBoardCamObj() throws IllegalArgumentException, JSONException {
        super(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD);
        this.mID=ID;
        setCamID(1);
        this.oVersion = LytProtocol.EProtocolVersion.getRecentVersion();
        this.mDescription =LytApplication.getAppContext().getString(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD.string_id);
        this.recording=false;
        setAlarm(false);
        createCapabilities();
    }



    /**
     * This method create a LYTonboardCam object from jsonObj
     * @param j
     * @throws JSONException
     */
    public LYT_OnBoardCamObj(JSONObject j) throws JSONException {
        super(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD);
        try{
            // A missing or non-integer version key leaves the object at V0, which selects the
            // older key names below.
            setVersion(LytProtocol.EProtocolVersion.getEnumFromInt(j.getInt(IS_VERSION)));
        }catch (JSONException e){
            oVersion = LytProtocol.EProtocolVersion.V0;
        }
        VersionedOnBoardTags vft = check(oVersion);
        // Unlike the version, these keys are mandatory: a missing one throws JSONException out of
        // the constructor. For example, JSON with no version key is read as V0, so it must contain
        // ID and the older name key, or construction fails.
        this.mID = j.getInt(vft.TAG_ID);
        this.mDescription =j.getString(vft.TAG_cam_NAME);
        this.recording = j.getBoolean(TAG_REC);
        if(LytGlobalValues.video_content_analysis_enable) {
            // With analysis enabled, all five keys must be present or construction fails; a state
            // of 1 sets alarm, and any other integer clears it.
            this.motion1Active = j.getBoolean(TAG_MOTION_1_ACTIVE);
            this.motion2Active = j.getBoolean(TAG_MOTION_2_ACTIVE);
            this.motion3Active = j.getBoolean(TAG_MOTION_3_ACTIVE);
            this.sensibility = j.getInt(TAG_MOTION_SENSIBILTY);
            this.alarm = (j.getInt(TAG_STATE) == 1);
        }
        createCapabilities();
    }

    /**
     * camID keeps its field default of 1 and alarm stays false; the Boolean arguments are unboxed,
     * so a null one throws NullPointerException.
     */
    public LYT_OnBoardCamObj(int mCamID, String mCamName,Boolean motion1,Boolean motion2,Boolean motion3,int sensibility) throws JSONException {
        super(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD);
        setVersion(LytProtocol.EProtocolVersion.getRecentVersion());
        this.mID = mCamID;
        this.mDescription = mCamName;
        this.recording=false;
        this.motion1Active=motion1;
        this.motion2Active=motion2;
        this.motion3Active=motion3;
        this.sensibility=sensibility;
        createCapabilities();
    }

    public boolean checkLogicalJSON() {
        boolean rVal = true;
        return rVal;
    }

    /**
     * Replaces the capability list. It always holds streaming, a recording-duration register and
     * stop-registration, and adds alarm and not-in-alarm inputs only when analysis is enabled,
     * which gives three or five entries.
     */
    private void createCapabilities() throws IllegalArgumentException, JSONException {
        LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
        cap1.setSimpleDescription(LYT_cam_ACTION_TYPE.START_LIVE.string_id,
                LYT_cam_ACTION_TYPE.START_LIVE.action_code, LYT_cam_ACTION_TYPE.START_LIVE.stateString);

        LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
        cap2.setSimpleDescription(LYT_cam_ACTION_TYPE.STOP_LIVE.string_id,
                LYT_cam_ACTION_TYPE.STOP_LIVE.action_code, LYT_cam_ACTION_TYPE.STOP_LIVE.stateString);

        LYT_CapabilityObj cap3 = new LYT_CapabilityObj("Protocol", LYT_CapabilityObj.ECapabilityName.SIMPLE);
        cap3.setSimpleDescription(LYT_cam_ACTION_TYPE.STREAMING.string_id,
                LYT_cam_ACTION_TYPE.STREAMING.action_code, LYT_cam_ACTION_TYPE.STREAMING.stateString);

        LYT_CapabilityObj cap4 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.REGISTER);
        LYT_CapabilityObj cap5 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
        cap4.seteValueName(LYT_CapabilityObj.EValueName.DURATION_TIME);
        cap4.seteValueUnit(LYT_CapabilityObj.EValueUnit.MILISECOND);
        cap4.seteValueType(LYT_CapabilityObj.EValueType.TIME);
        // Duration is in milliseconds, from 2000 to 120000 in 1000 steps: 2 s to 120 s, or 119
        // possible values.
        cap4.setValueRange(new double[]{2000, 120000});
        cap4.setStep(1000);
        cap5.setSimpleDescription(LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.string_id,
                LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.action_code,
                LYT_CameraActionObj.LYT_CAM_ACTION_TYPE.STOP_REGISTRATION.stateString);

        this.capabilities = new LYT_CapabilitiesList();
        this.capabilities.addCapability(cap3);
        this.capabilities.addCapability(cap4);
        this.capabilities.addCapability(cap5);

        if(LytGlobalValues.video_content_analysis_enable) {
            LYT_CapabilityObj cap6 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.SIMPLE);
            cap6.setSimpleDescription(DeviceState.ALARM, DeviceState.ALARM.stateString);

            LYT_CapabilityObj cap7 = new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.SIMPLE);
            cap7.setSimpleDescription(DeviceState.NOT_IN_ALARM, DeviceState.NOT_IN_ALARM.stateString);

            this.capabilities.addCapability(cap6);
            this.capabilities.addCapability(cap7);
        }
    }

    @Override
    public boolean verifyCapability(LYT_CapabilityObj capability) {
        boolean rValue = false;

        // Linear scan relying on LYT_CapabilityObj.equals, which stops at the first match; if
        // nothing matches, the result is false.
        LYT_CapabilityObj[] myCapabilitiesArray = this.capabilities.getCapabilitiesArray();
        for (LYT_CapabilityObj myCapability : myCapabilitiesArray) {
            if (capability.equals(myCapability)) {
                rValue = true;
                break;
            }
        }

        return rValue;
    }

    public boolean ismotion1Active() {
        return motion1Active;
    }

    public void setmotion1Active(boolean motion1) {
        this.motion1Active = motion1;
    }

    public boolean ismotion2Active() {
        return motion2Active;
    }

    public void setmotion2Active(boolean motion2) {
        this.motion2Active = motion2;
    }

    public boolean isMotion3Active() {
        return motion3Active;
    }

    public void setMotion3Active(boolean motion3) {
        this.motion3Active = motion3;
    }

    public int getSensibility() {
        return sensibility;
    }

    public void setSensibility(int sensibility) {
        this.sensibility = sensibility;
    }

    public int getCamID() {
        return camID;
    }

    public void setCamID(int camID) {
        this.camID = camID;
    }

    public enum DeviceState {
        NONE("none", R.string.none),
        ALARM("alarm", R.string.alarm),
        NOT_IN_ALARM("not in alarm", R.string.alarm_no);

        public String stateString;
        public int stateStrID;

        DeviceState(String stateString, int stateStrID) {
            this.stateString = stateString;
            this.stateStrID = stateStrID;
        }

        /**
         * Exact, case-sensitive match on stateString, with NONE for a null or unknown string; for
         * example, "alarm" gives ALARM and "Alarm" gives NONE.
         */
        public static DeviceState getEnumState(String s) {

            DeviceState default_value = NONE;

            for (DeviceState state_value : DeviceState.values()) {
                if (state_value.stateString.equals(s)) {
                    default_value = state_value;
                    break;
                }
            }

            return default_value;
        }
    }

    /**
     * Answers against the stored on-board camera from the database controller, not against this
     * instance's alarm field. If the stored alarm is true, "alarm" gives true, "not in alarm"
     * gives false, and any other string gives false.
     */
    public static boolean verifyState(String state_string, int id) {

        OnboardCamDBController OBinstance = OnboardCamDBController.getInstance();
        boolean dbstatus= OBinstance.getOnboard().getAlarm();
        boolean bRet;
        DeviceState enum_condition = DeviceState.getEnumState(state_string);
        switch (enum_condition) {
            case ALARM:
                bRet=dbstatus;
                break;
            case NOT_IN_ALARM:
                bRet=!dbstatus;
                break;
            default:
                bRet=false;
                break;
        }
        return bRet;
    }

    public enum LYT_cam_ACTION_TYPE {
        NONE(-1, R.string.none, "none"),
        START_LIVE(0, R.string.start_live, "start live"),
        STOP_LIVE(1, R.string.stop_live, "stop live"),
        STREAMING(2, R.string.streaming, "streaming");


        public final int action_code;;
        public final int string_id;
        public final String stateString;

        LYT_cam_ACTION_TYPE(int actionID, int stringID, String name) {
            this.action_code = actionID;
            this.string_id = stringID;
            this.stateString = name;
        }


        /**
         * Returns null, not NONE, when no code matches; for example, -1 gives NONE and 3 gives
         * null.
         */
        public static LYT_cam_ACTION_TYPE getLYTdeviceActionType(int ActionCode) {

            for (LYT_cam_ACTION_TYPE action : LYT_cam_ACTION_TYPE.values()) {
                if (action.action_code == ActionCode) {
                    return action;
                }
            }
            return null;
        }

        /**
         * Falls back to NONE for a null or unmatched string, unlike the null result of the code
         * lookup.
         */
        public static LYT_cam_ACTION_TYPE getEnumAction(String s) {

            LYT_cam_ACTION_TYPE default_value = NONE;

            for (LYT_cam_ACTION_TYPE state_value : LYT_cam_ACTION_TYPE.values()) {
                if (state_value.stateString.equals(s)) {
                    default_value = state_value;
                    break;
                }
            }

            return default_value;
        }
    }

    public enum MotionType {
        MOTION1("Intrusion", R.string.intrusion),
        MOTION2("Abandoned object", R.string.abandoned_object),
        MOTION3("Removed object", R.string.removed_object),
        NONE("none", R.string.none);

        public String motionString;
        public int motionStrID;

        MotionType(String motionString, int motionStrID) {
            this.motionString = motionString;
            this.motionStrID = motionStrID;
        }

        /**
         * Matches the exact display string, such as "Intrusion" giving MOTION1, and falls back to
         * NONE.
         */
        public static MotionType getEnumState(String s) {

            MotionType default_value = NONE;

            for (MotionType motion_value : MotionType.values()) {
                if (motion_value.motionString.equals(s)) {
                    default_value = motion_value;
                    break;
                }
            }

            return default_value;
        }
    }
}
