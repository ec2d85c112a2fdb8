/*
 * Remote action whose setTime passes its int to addParamerter under ACTION_P_SECONDS, the same
 * "p_seconds" key the set action uses.
 */
package com.valnofen.json.action;

public class ZwWakeUpIntervalSendAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwWakeUpIntervalSendAction.class
			.getSimpleName();
	public static final String ACTION_P_SECONDS = "p_seconds";

	public void setTime(int percentage) {
		addParamerter(ACTION_P_SECONDS, percentage);
	}

}
