/*
 * Remote action that carries a weekday, an hour and minutes as three separate integer parameters;
 * its JSON name comes from this class.
 */
package com.valnofen.json.action;

public class ZwClockSetAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwClockSetAction.class.getSimpleName();
	
	public static final String  ACTION_P_WEEKDAY          = "p_weekday";
	public static final String  ACTION_P_HOUR             = "p_hour";
	public static final String  ACTION_P_MINUTES          = "p_minutes";	

    /**
     * Values are stored as given, with no range checks, and a second call overwrites all three
     * keys.
     */
    public void setTime(int weekday,int hour,int minues){
    	addParamerter(ACTION_P_WEEKDAY, weekday);
    	addParamerter(ACTION_P_HOUR, hour);
    	addParamerter(ACTION_P_MINUTES, minues);
    }
}
