/*
 * Remote command that can carry an optional integer level under p_level; without setLevel, only
 * the name is sent.
 */
package com.valnofen.json.action;

public class ZwSwitchOnAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwSwitchOnAction.class.getSimpleName();	

	public static final String  ACTION_P_LEVEL           = "p_level";

	
    public void setLevel(int level){
    	addParamerter(ACTION_P_LEVEL, level);
    }	
}
