/*
 * Remote action that carries one integer configuration parameter under p_parameter; the setter
 * named setTime is what stores that number.
 */
package com.valnofen.json.action;

public class ZwConfigurationGetAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                   = ZwConfigurationGetAction.class.getSimpleName();									
	public static final String  ACTION_P_PARAMETER            = "p_parameter";
	
    public void setTime(int parameter){
    	addParamerter(ACTION_P_PARAMETER, parameter);
    }
}
