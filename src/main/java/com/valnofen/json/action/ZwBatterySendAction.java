/*
 * Remote action that carries one integer battery value under the p_battery key; calling setValue
 * again replaces the earlier value.
 */
package com.valnofen.json.action;

public class ZwBatterySendAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                   = ZwBatterySendAction.class.getSimpleName();

	public static final String  ACTION_P_BATTERY_STATUS       = "p_battery";

    public void setValue(int value){
    	addParamerter(ACTION_P_BATTERY_STATUS, value);    	
    }
}
