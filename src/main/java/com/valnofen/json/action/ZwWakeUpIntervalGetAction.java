/*
 * Remote action with no parameters; ACTION_NAME evaluates to ZwWakeUpIntervalGetAction, the simple
 * class name.
 */
package com.valnofen.json.action;

public class ZwWakeUpIntervalGetAction extends ZwJsonRemoteAction {
	public static final String ACTION_NAME = ZwWakeUpIntervalGetAction.class
			.getSimpleName();

}
