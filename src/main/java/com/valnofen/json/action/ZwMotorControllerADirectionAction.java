/*
 * Remote action with no parameters of its own; it defines the action_duration_millsec key name,
 * which callers can fill through addParamerter.
 */
package com.valnofen.json.action;

public class ZwMotorControllerADirectionAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME                = ZwMotorControllerADirectionAction.class.getSimpleName();
	
	public static final String  ACTION_DURATION_MILLSEC     = "action_duration_millsec";
}
