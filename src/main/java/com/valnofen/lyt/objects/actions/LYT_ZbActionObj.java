/*
 * Action for an LYT_ZBDeviceObj device that can carry a JSON array of parameters and maps its
 * action type to an event type.
 */
package com.valnofen.lyt.objects.actions;

import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;

import org.json.JSONArray;

public class LYT_ZbActionObj extends LYT_ActionSuperObj {


    /**
     * Same value as LYT_ACTION_OBJ in the camera and rule action classes.
     */
    public static final String LYT_ACTION_OBJ = "lyt_actionObj";
    /**
     * Stays null when the three-argument constructor is used, unless setActionParams fills it
     * later.
     */
    private JSONArray actionParams;

    public JSONArray getActionParams() { return actionParams; }
    public void setActionParams(JSONArray actionParams) { this.actionParams = actionParams; }

    public LYT_ZbActionObj(LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE actionType, int idPadre, LYT_EntitySuperObj entity) {
        super(actionType, idPadre, entity);
    }

    public LYT_ZbActionObj(LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE actionType, int idPadre, LYT_EntitySuperObj entity, JSONArray aParams) {
        super (actionType, idPadre, entity);
        actionParams = aParams;
    }

    /**
     * SET_VALUE and SET_RGB_COLOR both map to VALUE_SETTING, ACTIVATION to ON_EVENT and
     * DEACTIVATION to OFF_EVENT. Any other constant keeps NULL_EVENT, and an argument that is not
     * an LYT_ZB_ACTION_TYPE fails the cast.
     */
    public LYT_EventObj_V2.TipoEvento getEventType(Object o) {
        LYT_EventObj_V2.TipoEvento evento = LYT_EventObj_V2.TipoEvento.NULL_EVENT;

        LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE action = (LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE) o;
        switch (action){
            case NONE:
                evento =  LYT_EventObj_V2.TipoEvento.NULL_EVENT;
                break;
            case SET_VALUE:
            case SET_RGB_COLOR:
                evento =  LYT_EventObj_V2.TipoEvento.VALUE_SETTING;
                break;
            case ACTIVATION:
                evento =  LYT_EventObj_V2.TipoEvento.ON_EVENT;
                break;
            case DEACTIVATION:
                evento =  LYT_EventObj_V2.TipoEvento.OFF_EVENT;
                break;
        }

        return evento;
    }
}
