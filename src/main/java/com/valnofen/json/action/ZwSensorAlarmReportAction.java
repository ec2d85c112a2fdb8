/*
 * Remote action that reports a sensor alarm as an integer under isOnAlarm; setValue does not
 * restrict the value to ALARM_OFF or ALARM_ON.
 */
package com.valnofen.json.action;

public class ZwSensorAlarmReportAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwSensorAlarmReportAction.class.getSimpleName();	
	
	public static final String  IS_ON_ALARM = "isOnAlarm";	
	
	public static final int     ALARM_OFF = 0; 
	public static final int     ALARM_ON  = 1; 	
	
	public void setValue(int value){
		addParamerter(IS_ON_ALARM,value);
	}
}
