/*
 * Remote action that carries a float setpoint under p_setpoint; calling setvalue again replaces
 * the earlier value.
 */
package com.valnofen.json.action;

public class ZwThermostatSetPointSendAction extends ZwJsonRemoteAction {
	
	public static final String  ACTION_NAME = ZwThermostatSetPointSendAction.class.getSimpleName();

	public static final String  ACTION_P_SETPOINT = "p_setpoint";


    public void setvalue(float value){
    	addParamerter(ACTION_P_SETPOINT, value);
    }
}
