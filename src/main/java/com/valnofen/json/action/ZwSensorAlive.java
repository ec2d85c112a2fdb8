/*
 * Remote action with no parameters; only its class-derived name identifies it.
 */
package com.valnofen.json.action;

public class ZwSensorAlive extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwSensorAlive.class.getSimpleName();	
}
