/*
 * Remote action with no parameters; its ACTION_NAME is the simple class name,
 * ZwThermostatValveGetAction.
 */
package com.valnofen.json.action;

public class ZwThermostatValveGetAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwThermostatValveGetAction.class
			.getSimpleName();

}
