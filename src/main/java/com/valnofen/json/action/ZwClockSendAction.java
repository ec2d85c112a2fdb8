package com.valnofen.json.action;

/**
 * ACTION_NAME and the name put in the JSON both come from this class.
 */
public class ZwClockSendAction extends ZwJsonRemoteAction{
	public static final String  ACTION_NAME = ZwClockSendAction.class.getSimpleName();	
	
	public static final String  ACTION_P_WEEKDAY          = "p_weekday";
	public static final String  ACTION_P_HOUR             = "p_hour";
	public static final String  ACTION_P_MINUTES          = "p_minutes";	

    /**
     * Stores weekday, hour and minutes as three separate integer parameters, without range checks.
     */
    public void setTime(int weekday,int hour,int minues){
    	addParamerter(ACTION_P_WEEKDAY, weekday);
    	addParamerter(ACTION_P_HOUR, hour);
    	addParamerter(ACTION_P_MINUTES, minues);
    }	
}
