/*
 * Remote request with no parameters; it also defines the watt_value key name.
 */
package com.valnofen.json.action;

public class ZwGetWattAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwGetWattAction.class.getSimpleName();	
	
	public static final String  WATT_VALUE = "watt_value";	
}
