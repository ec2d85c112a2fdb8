/*
 * Remote action whose setvalue hands its float to addParamerter under the ACTION_P_SETPOINT key,
 * with ACTION_NAME taken from the simple class name.
 */
package com.valnofen.json.action;

public class ZwThermostatSetPointSetAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwThermostatSetPointSetAction.class
			.getSimpleName();
	public static final String ACTION_P_SETPOINT = "p_setpiont";

	public void setvalue(float percentage) {
		addParamerter(ACTION_P_SETPOINT, percentage);
	}

}
