/*
 * Remote action whose setTime passes its int to addParamerter keyed by ACTION_P_OPERATING_MODE;
 * ACTION_NAME is the simple class name, ZwThermostatoperatingModesSetAction.
 */
package com.valnofen.json.action;

public class ZwThermostatoperatingModesSetAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwThermostatoperatingModesSetAction.class
			.getSimpleName();
	public static final String ACTION_P_OPERATING_MODE = "p_moe";

	public void setTime(int percentage) {
		addParamerter(ACTION_P_OPERATING_MODE, percentage);
	}

}
