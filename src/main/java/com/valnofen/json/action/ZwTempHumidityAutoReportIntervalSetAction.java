/*
 * Remote action that carries an automatic report interval in seconds under p_seconds; the value is
 * not range-checked.
 */
package com.valnofen.json.action;

public class ZwTempHumidityAutoReportIntervalSetAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                   = ZwTempHumidityAutoReportIntervalSetAction.class.getSimpleName();									
	public static final String  ACTION_P_SECONDS              = "p_seconds";
	
    public void setTime(int seconds){
    	addParamerter(ACTION_P_SECONDS, seconds);
    }
}
