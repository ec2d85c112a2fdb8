/*
 * Remote action that carries a sensor reading as separate parameters: a float value, a scale
 * string and a text form of the value.
 */
package com.valnofen.json.action;

public class ZwMultiSensorSendAction extends ZwJsonRemoteAction {
	
	public static final String  ACTION_NAME = ZwMultiSensorSendAction.class.getSimpleName();

	public static final String  VALUE_OF_STRING = "p_value_of_string";
	public static final String  SCALE = "p_scale";	
	public static final String  VALUE = "p_value";

	/**
	 * Each setter writes only its own key, so any subset of the three may be present, and calling
	 * a setter again replaces its value.
	 */
	public void setString(String val_str){
		addParamerter(VALUE_OF_STRING, val_str);
	}	
	
	public void setValue(float val){
		addParamerter(VALUE, val);
	}
	
	public void setScale(String scale){
		addParamerter(SCALE, scale);
	}	
}
