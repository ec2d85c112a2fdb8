/*
 * Remote action that reports tamper status and also keeps the last value in a field for isOnAlarm.
 */
package com.valnofen.json.action;

public class ZwTamperAlarmReportAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwTamperAlarmReportAction.class.getSimpleName();	
	
	public static final String  IS_ON_ALARM = "isOnAlarm";	
	public static final String  ACTION_P = "p";	

	/**
	 * -100 means "not yet set". Because it is nonzero, isOnAlarm reports true until setValue(0) is
	 * called.
	 */
	private int                 mValue = -100;
	
	public boolean isOnAlarm(){
		return mValue != 0;
	}
	
	public void setValue(int value){
		mValue = value;
		addParamerter(ACTION_P,value);
		// Stores both the raw value and a derived boolean; for example, setValue(3) writes p=3 and
		// isOnAlarm=true, and setValue(0) writes p=0 and isOnAlarm=false.
		if(mValue == 0 ){
			addParamerter(IS_ON_ALARM ,false);
		}else{
			addParamerter(IS_ON_ALARM ,true);
		}
	}
}
