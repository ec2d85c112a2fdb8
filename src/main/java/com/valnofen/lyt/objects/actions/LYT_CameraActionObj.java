/*
 * Camera action carrying streaming image, registration time and delay settings, with a mapping
 * from camera actions to event types. The nested enum ties each action to a numeric code, a string
 * resource and a display name, and offers lookups by code and by name. A second constructor
 * accepts a Foscam action type and stores it in the same untyped actionType field.
 */
package com.valnofen.lyt.objects.actions;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;

public class LYT_CameraActionObj extends LYT_ActionSuperObj {

    /**
     * Same value as LYT_ACTION_OBJ in LYT_RuleActionObj and LYT_ZbActionObj.
     */
    public static final String LYT_ACTION_OBJ = "lyt_actionObj";

    public enum LYT_CAM_ACTION_TYPE {
        NONE(-1, R.string.none, "none"),
        START_LIVE(0, R.string.start_live, "start live"),
        STOP_LIVE(1, R.string.stop_live, "stop live"),
        STREAMING(2, R.string.streaming, "streaming"),
        REGISTER(3, R.string.register, "register"),
        STOP_REGISTRATION(4, R.string.stop_registration, "Stop Registration");

        public final int action_code;
        public final int string_id;
        public final String stateString;

        LYT_CAM_ACTION_TYPE(int actionID,int stringID,String name) {
            this.action_code = actionID;
            this.string_id = stringID;
            this.stateString = name;
        }

        /**
         * Returns null, not NONE, when no constant has the code, e.g. 7.
         */
        public static LYT_CAM_ACTION_TYPE getLYTdeviceActionType(int ActionCode){
            LYT_CAM_ACTION_TYPE action = null;
            for(LYT_CAM_ACTION_TYPE a : LYT_CAM_ACTION_TYPE.values()) {
                if(a.action_code==ActionCode)
                {
                    action=a;
                    break;
                }
            }
            return action;
        }

        /**
         * Exact, case-sensitive match on the display name, so "stop registration" does not match
         * "Stop Registration"; null or unknown input gives NONE.
         */
        public static LYT_CAM_ACTION_TYPE getEnumAction(String s){
            LYT_CAM_ACTION_TYPE default_value=NONE;

            for (LYT_CAM_ACTION_TYPE state_value : LYT_CAM_ACTION_TYPE.values()) {
                if (state_value.stateString.equals(s)) {
                    default_value = state_value;
                    break;
                }
            }
            return default_value;
        }
    }

    /**
     * Plain settings with no checks here; the ints stay 0 and the image stays null until set.
     */
    private String StreamingImage;
    private int timeRegistration;
    private int delayMillis;

    public LYT_CameraActionObj(LYT_CAM_ACTION_TYPE actionType, int idPadre, LYT_EntitySuperObj entity) {
        super(actionType, idPadre, entity);
    }

    public LYT_CameraActionObj(LYT_FoscamObj.LYT_FOSCAM_ACTION_TYPE actionType, int idPadre, LYT_EntitySuperObj entity) {
        super (actionType, idPadre, entity);
    }

    /**
     * o must be an LYT_CAM_ACTION_TYPE or the cast throws ClassCastException, and null throws
     * NullPointerException at the switch. NONE and STREAMING have no case and yield NULL_EVENT.
     */
    public LYT_EventObj_V2.TipoEvento getEventType(Object o) {
        LYT_EventObj_V2.TipoEvento evento = LYT_EventObj_V2.TipoEvento.NULL_EVENT;

        LYT_CAM_ACTION_TYPE action = (LYT_CAM_ACTION_TYPE) o;
        switch (action) {
            case START_LIVE:
                evento = LYT_EventObj_V2.TipoEvento.START_LIVE;
                break;
            case STOP_LIVE:
                evento = LYT_EventObj_V2.TipoEvento.STOP_LIVE;
                break;
            case REGISTER:
                evento = LYT_EventObj_V2.TipoEvento.REGISTER;
                break;
            case STOP_REGISTRATION:
                evento = LYT_EventObj_V2.TipoEvento.STOP_REGISTRATION;
                break;
        }
        return evento;
    }

    public String getStreamingImage() {
        return StreamingImage;
    }

    public void setStreamingImage(String streamingImage) {
        StreamingImage = streamingImage;
    }

    public int getTimeRegistration() {
        return timeRegistration;
    }

    public void setTimeRegistration(int timeRegistration) {
        this.timeRegistration = timeRegistration;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(int delayMillis)
    {
        this.delayMillis = delayMillis;
    }

}
