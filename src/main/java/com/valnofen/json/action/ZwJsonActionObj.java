/*
 * Base for typed actions. It wraps one ZwJsonAction, names it in the constructor after the runtime
 * class's simple name, and forwards every IZwAction read and each parameter write to that wrapped
 * action. Subclasses add their values through addParamerter.
 */
package com.valnofen.json.action;

import org.json.JSONObject;

public abstract class ZwJsonActionObj implements IZwAction {
	
	protected ZwJsonAction action  = new ZwJsonAction();
	public ZwJsonActionObj(){
        // getClass() returns the concrete subclass, so each subclass's JSON name equals its
        // ACTION_NAME constant; for example, a ZwSwitchOnAction is named "ZwSwitchOnAction".
        action.setActionName(this.getClass().getSimpleName());		  
	}
	
	public void setZwJsonAction(ZwJsonAction action){
		// Takes the other action's JSON object, with its parameters attached, into this wrapper's
		// action. The two then share that JSON object, and the name and id set by this wrapper's
		// constructor are replaced by the other action's.
		this.action.parserActionJsonObj(action.getJsonObject());
	}	
	
	public boolean addParamerter(String n,Object value){
		return action.addParameter(n, value);
	}
	
	@Override
	public int getDevId() {
		return action.getDevId();
	}

	@Override
	public String getActionName() {
		return action.getActionName();
	}

	@Override
	public Object getParameter(String name) {
		return action.getParameter(name);
	}

	@Override
	public JSONObject getJsonObject() {
		return action.getJsonObject();
	}
	
	public ZwJsonAction getJsonActionObj(){
		return action;
	}	

	public String toString(){
		return action.toString();
	}	
}
