/*
 * Remote action that reports a door or window state as one integer under p_parameter.
 */
package com.valnofen.json.action;

public class ZwDoorWindowOpenCloseReportAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                   = ZwDoorWindowOpenCloseReportAction.class.getSimpleName();
	
	public static final String  ACTION_P_PARAMETER            = "p_parameter";	
	
	/**
	 * setStatus accepts any int and does not check it; only 0 and 1 have names here.
	 */
	public static final int  CLOSE          = 0;
	public static final int  OPEN           = 1;
	
	
    public void setStatus(int value){
    	addParamerter(ACTION_P_PARAMETER, value);
    }
}
