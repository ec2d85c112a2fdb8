package com.valnofen.lyt.protocol.eleps;

import android.content.SharedPreferences;

public class FirstSetupUtility extends Utility {

	/**
	 * This reads the registered_state key, and a missing key counts as first boot.
	 */
	public static boolean isFirstBoot(){
		SharedPreferences settings = getSettings();
		return settings.getBoolean(ElepsConstants.SETTINGS_REGISTERED_STATE, true);
	}
	
	/**
	 * Simple method for setting the 'isFirstBoot' state according to the passed value.
	 * 
	 * @return  Trivial return
	 */
	public static synchronized boolean setFirstBoot(boolean value){
		putBoolean(ElepsConstants.SETTINGS_REGISTERED_STATE, value);
		return true;
	}
	
}
