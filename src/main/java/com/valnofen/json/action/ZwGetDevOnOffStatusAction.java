/*
 * Remote request with no parameters; it also defines the on_off_status key and its text values
 * "on" and "off".
 */
package com.valnofen.json.action;

public class ZwGetDevOnOffStatusAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwGetDevOnOffStatusAction.class.getSimpleName();	
	
	public static final String  ON_OFF_STATUS = "on_off_status";
	public static final String  ON  = "on";
	public static final String  OFF = "off";
}
