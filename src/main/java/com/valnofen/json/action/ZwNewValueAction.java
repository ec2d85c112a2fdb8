/*
 * Remote action holding electrical readings, each a float under its own key and written by the add
 * methods. The static getters read those readings back from any ZwJsonAction and return null
 * whenever a value cannot be read as a Float.
 */
package com.valnofen.json.action;

public class ZwNewValueAction extends ZwJsonRemoteAction {
	public static final String  ACTION_NAME         = ZwNewValueAction.class.getSimpleName();	
	
	public static final String  ENERGY_VALUE        = "energy";	
	public static final String  POWER_VALUE         = "power";
	public static final String  VOLTAGE_VALUE       = "voltage";	
	public static final String  CURRENT_VALUE       = "current";		
	public static final String  POWER_FACTOR_VALUE  = "power_factor";	
	
    public void addEnergy(float val){
    	addParamerter(ENERGY_VALUE, val);
    }
    public void addPower(float val){
    	addParamerter(POWER_VALUE, val);
    }
    public void addVoltage(float val){
    	addParamerter(VOLTAGE_VALUE, val);
    }
    public void addCurrent(float val){
    	addParamerter(CURRENT_VALUE, val);
    }
    public void addPowerFactor(float val){
    	addParamerter(POWER_FACTOR_VALUE, val);
    }    

    /**
     * A missing key gives null, because casting null succeeds. A value of any other type throws
     * ClassCastException, which the empty catch swallows, so the result is also null. For example,
     * after addEnergy(1.5f), getEnergy(obj.getJsonActionObj()) returns 1.5, while an Integer 2
     * stored under "energy" returns null.
     */
    public static Float getEnergy(ZwJsonAction action){
    	Float rVal = null;
    	try{
    		rVal = (Float) action.getParameter(ENERGY_VALUE);
    	}catch(Exception e){}
    	return rVal;
    }
    /**
     * Same lookup as getEnergy, applied to the power key.
     */
    public static Float getPower(ZwJsonAction action){
    	Float rVal = null;
    	try{
    		rVal = (Float)action.getParameter(POWER_VALUE);
    	}catch(Exception e){}
    	return rVal;
    }
    /**
     * Same lookup as getEnergy, applied to the voltage key.
     */
    public static Float getVoltage(ZwJsonAction action){
    	Float rVal = null;
    	try{
    		rVal = (Float)action.getParameter(VOLTAGE_VALUE);
    	}catch(Exception e){}
    	return rVal;
    }
    /**
     * Same lookup as getEnergy, applied to the current key.
     */
    public static Float getCurrent(ZwJsonAction action){
    	Float rVal = null;
    	try{
    		rVal = (Float)action.getParameter(CURRENT_VALUE);
    	}catch(Exception e){}
    	return rVal;
    }
    /**
     * Same lookup as getEnergy, applied to the power_factor key.
     */
    public static Float getPowerFactor(ZwJsonAction action){
    	Float rVal = null;
    	try{
    		rVal = (Float)action.getParameter(POWER_FACTOR_VALUE);
    	}catch(Exception e){}
    	return rVal;
    }
}
