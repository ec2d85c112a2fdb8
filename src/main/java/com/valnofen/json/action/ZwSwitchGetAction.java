/*
 * Remote request with no parameters; only its class-derived name identifies it.
 */
package com.valnofen.json.action;

public class ZwSwitchGetAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwSwitchGetAction.class.getSimpleName();	
}
