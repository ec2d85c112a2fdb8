/*
 * Remote command with no parameters; only its class-derived name identifies it.
 */
package com.valnofen.json.action;

public class ZwSwitchOffAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwSwitchOffAction.class.getSimpleName();	
}
