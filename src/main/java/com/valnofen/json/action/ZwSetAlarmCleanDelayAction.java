/*
 * Remote action that carries one integer delay parameter under p_parameter, stored by setTime.
 */
package com.valnofen.json.action;

public class ZwSetAlarmCleanDelayAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                   = ZwSetAlarmCleanDelayAction.class.getSimpleName();									
	public static final String  ACTION_P_PARAMETER            = "p_parameter";
	
    public void setTime(int parameter){
    	addParamerter(ACTION_P_PARAMETER, parameter);
    }
}
