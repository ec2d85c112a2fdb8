/*
 * Remote request that selects a sensor reading through an integer stored under p_type.
 */
package com.valnofen.json.action;

public class ZwMultiSensorGetAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwMultiSensorGetAction.class.getSimpleName();
	
	public static final String  TYPE = "p_type";
	
	/**
	 * setSensorType stores whatever int it receives; these three fields are the named codes, and
	 * they are not final.
	 */
	public static int  TEMPERATURE = 0x00;
	public static int  LUMINANCE   = 0x03;
	public static int  HUMIDITY    = 0x05;
	

	public void setSensorType(int type){
		addParamerter(TYPE, type);
	}
}
