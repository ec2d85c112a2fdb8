/*
 * Remote action built with its luminance reading already stored, boxed as a Float, under the
 * LUMINANCE key; the base constructor runs first, so the name is set before the value.
 */
package com.valnofen.json.action;

public class ZwLuminanceReceivedAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwLuminanceReceivedAction.class.getSimpleName();

	public static final String  LUMINANCE_TAG = "LUMINANCE";

	
	public ZwLuminanceReceivedAction(float luminance_value){
		addParamerter(LUMINANCE_TAG, luminance_value);
	}
}
