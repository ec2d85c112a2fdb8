/*
 * Remote action with no parameters; only its class-derived name identifies the request.
 */
package com.valnofen.json.action;

public class ZwMotorControllerStopAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwMotorControllerStopAction.class.getSimpleName();	
}
