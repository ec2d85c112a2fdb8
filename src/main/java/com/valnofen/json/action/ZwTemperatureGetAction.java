/*
 * Remote request with no parameters; only its class-derived name identifies it.
 */
package com.valnofen.json.action;

public class ZwTemperatureGetAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwTemperatureGetAction.class.getSimpleName();	
}
