/*
 * Remote action with no parameters; only its class-derived name identifies the request.
 */
package com.valnofen.json.action;

public class ZwClockGetAction extends ZwJsonRemoteAction{
	public static final String  ACTION_NAME = ZwClockGetAction.class.getSimpleName();
}
