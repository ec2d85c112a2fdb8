/*
 * Rule action whose type is a rule activation or deactivation, mapped to the matching event type.
 */
package com.valnofen.lyt.objects.actions;

import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;

public class LYT_RuleActionObj extends LYT_ActionSuperObj {

    /**
     * Same value as LYT_ACTION_OBJ in the camera and Zb action classes.
     */
    public static final String LYT_ACTION_OBJ = "lyt_actionObj";

    public LYT_RuleActionObj(LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE actionType, int idPadre, LYT_EntitySuperObj entity) {
        super(actionType, idPadre, entity);
    }

    /**
     * o must be an LYT_RULE_ACTION_TYPE or the cast throws. ACTIVATION and DEACTIVATION map to the
     * events of the same name, and any other constant leaves NULL_EVENT.
     */
    public LYT_EventObj_V2.TipoEvento getEventType(Object o) {
        LYT_EventObj_V2.TipoEvento evento = LYT_EventObj_V2.TipoEvento.NULL_EVENT;

        LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE action = (LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE) o;
        switch (action) {
            case ACTIVATION:
                evento = LYT_EventObj_V2.TipoEvento.ACTIVATION;
                break;
            case DEACTIVATION:
                evento = LYT_EventObj_V2.TipoEvento.DEACTIVATION;
                break;
        }

        return evento;
    }

}
