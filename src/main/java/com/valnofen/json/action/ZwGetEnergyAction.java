/*
 * Remote request with no parameters; it also defines the energy_value key name.
 */
package com.valnofen.json.action;

public class ZwGetEnergyAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME = ZwGetEnergyAction.class.getSimpleName();	
	
	public static final String  ENERGY_VALUE = "energy_value";	
}
