/*
 * Local action that wraps another action. It stores an integer specific type and a nested action
 * under p_action, and getParameterAction rebuilds a standalone ZwJsonAction by parsing the nested
 * action's text form.
 */
package com.valnofen.json.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ZwSpecificTypeAction extends ZwJsonLocalAction {
	public static final String  ACTION_NAME               = ZwSpecificTypeAction.class.getSimpleName();

	public static final String  ACTION_P_SPECIFIC_TYPE    = "p_specific_type";
	public static final String  ACTION_P_ACTION           = "p_action";

    public boolean setSpecificType(int specificType){
    	return addParamerter(ACTION_P_SPECIFIC_TYPE,specificType);
    }
    
    public boolean setParameterAction(ZwJsonAction action){
    	// Stores the object itself rather than a JSON copy; later changes to that object are
    	// therefore seen when getParameterAction reads it.
    	return addParamerter(ACTION_P_ACTION,action);
    }
    
    public boolean setParameterAction(ZwJsonActionObj actionObj){
    	return addParamerter(ACTION_P_ACTION,actionObj);
    }
    
    public int getSpecificType(){
    	// The cast expects an Integer, the type setSpecificType stores. A missing key gives 0.
    	Integer i = (Integer) getParameter(ACTION_P_SPECIFIC_TYPE);
    	return i != null?i:0;
    }
    
    // Rebuilds the nested action from its stored JSON text
    public ZwJsonAction getParameterAction(){
        ZwJsonAction action = null;
        try {
			action = new ZwJsonAction();
			// Both overloads store an object whose toString returns the action's JSON text, which
			// is what gets parsed here. If p_action is missing, getParameter returns null and the
			// toString call throws a NullPointerException that is not caught.
			action.parserActionJsonObj(new JSONObject(getParameter(ACTION_P_ACTION).toString()));
		} catch (JSONException e) {
			// Text that cannot be parsed yields null instead of a thrown exception.
			e.printStackTrace();
			action = null;
		}
        return action;
    }
}
