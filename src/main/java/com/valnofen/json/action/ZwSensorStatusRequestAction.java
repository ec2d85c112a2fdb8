/*
 * Remote request with no parameters; only its class-derived name identifies it.
 */
package com.valnofen.json.action;

public class ZwSensorStatusRequestAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwSensorStatusRequestAction.class.getSimpleName();	
}
