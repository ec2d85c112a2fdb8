/*
 * Remote action built with its humidity reading already stored, boxed as a Float, under the
 * HUMIDITY key; the base constructor runs first, so the name is set before the value.
 */
package com.valnofen.json.action;

public class ZwHumidityValReceivedAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwHumidityValReceivedAction.class.getSimpleName();

	public static final String  HUMIDITY_TAG = "HUMIDITY";

	
	public ZwHumidityValReceivedAction(float humidity_value){
		addParamerter(HUMIDITY_TAG, humidity_value);
	}
}
