/*
 * Remote action built with its temperature reading already stored, boxed as a Float, under the
 * TEMPERATURE key; the base constructor runs first, so the name is set before the value.
 */
package com.valnofen.json.action;

public class ZwTemperatureValReceivedAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwTemperatureValReceivedAction.class.getSimpleName();

	public static final String  TEMPERATURE_TAG = "TEMPERATURE";

	
	public ZwTemperatureValReceivedAction(float temperature_value){
		addParamerter(TEMPERATURE_TAG, temperature_value);
	}
}
