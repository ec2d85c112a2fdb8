/*
 * Remote action whose setTime passes its int to addParamerter under the ACTION_P_SET_VALVE key,
 * "p_valve"; ACTION_NAME comes from the simple class name.
 */
package com.valnofen.json.action;

public class ZwThermostatValveSetAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwThermostatValveSetAction.class
			.getSimpleName();
	public static final String ACTION_P_SET_VALVE = "p_valve";

	public void setTime(int percentage) {
		addParamerter(ACTION_P_SET_VALVE, percentage);
	}

}
