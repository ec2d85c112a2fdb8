/*
 * Remote action with no parameters; ACTION_NAME evaluates to ZwThermostatoperatingModeGetAction,
 * the simple class name.
 */
package com.valnofen.json.action;

public class ZwThermostatoperatingModeGetAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwThermostatoperatingModeGetAction.class
			.getSimpleName();

}
