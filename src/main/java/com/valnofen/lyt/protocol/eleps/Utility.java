/*
 * Base class for the eleps utility classes, which read and write settings through one private
 * SharedPreferences file. Each put helper opens a fresh editor, sets one key and calls commit, so
 * each write is persisted synchronously on the calling thread before it returns and separate
 * writes are not batched together. GetYahooId is a standalone lookup from one weather code set to
 * another.
 */
package com.valnofen.lyt.protocol.eleps;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;

import java.util.Set;

public abstract class Utility  {
	
	/**
	 * Looked up through the application context on every call rather than cached, so
	 * LytApplication.getAppContext must be ready before any settings access.
	 */
	public static SharedPreferences getSettings(){
		return LytApplication.getAppContext().getSharedPreferences(ElepsConstants.ELEPS_SETTINGS_FILENAME, Context.MODE_PRIVATE);
	}
	
	protected static SharedPreferences.Editor getSettingsEditor(){
		return getSettings().edit();
	}

	/**
	 * The boolean result of commit is discarded, so callers cannot tell whether the write reached
	 * storage.
	 */
	protected static void putBoolean(String name, boolean val){
		getSettingsEditor().putBoolean(name, val).commit();
	}

	protected static void putFloat(String name, float val){
		getSettingsEditor().putFloat(name, val).commit();
	}

	protected static void putInt(String name, int val){
		getSettingsEditor().putInt(name, val).commit();
	}

	protected static void putLong(String name, long val){
		getSettingsEditor().putLong(name, val).commit();
	}

	protected static void putString(String name, String val){
		getSettingsEditor().putString(name, val).commit();
	}

	protected static void putStringSet(String name, Set<String> val){
		getSettingsEditor().putStringSet(name, val).commit();
	}
	
	/**
	 * Compares with equals against the instance getSettings returns, to tell whether a given
	 * preferences object is this settings file.
	 */
	public static boolean isThisSharedPreferenceFileOurs(SharedPreferences shp){
		return getSettings().equals(shp);  
	}
	
	/**
	 * Method for conversion of a weather condition code to a Yahoo weather code
	 * 
	 * @param  id_Old the weather condition code given
	 * @return Returns the code of Yahoo weather, or -1 if there is no match
	 */
	public static int GetYahooId(int id_Old) {
		// Stays -1 when no branch matches, so GetYahooId(999) returns -1; branches are tested in
		// order and the first match wins, so 501 gives 35 and 800 gives 31.
		int id_Yahoo = -1;
		// The single | is a non-short-circuit boolean OR; on these plain comparisons it gives the
		// same result as ||.
		if(id_Old==900|id_Old==781)
	        id_Yahoo = 0;
	    else if(id_Old==900|id_Old==781)
	        id_Yahoo = 0;
	    else if(id_Old==901)
	        id_Yahoo = 1;
	    else if(id_Old==962|id_Old==902)
	        id_Yahoo = 2;
	    else if(id_Old==961|id_Old==212)
	        id_Yahoo = 3;
	    else if(id_Old==960|id_Old==211|id_Old==221)
	        id_Yahoo = 4;
	    else if(id_Old==701|id_Old==615|id_Old==616)
	        id_Yahoo = 6;
	    else if(id_Old==300)
	        id_Yahoo = 8;
	    else if(id_Old==301)
	        id_Yahoo = 9;
	    else if(id_Old==311|id_Old==302|id_Old==310)
	        id_Yahoo = 10;
	    else if(id_Old==771|id_Old==312|id_Old==313|id_Old==314|id_Old==511)
	        id_Yahoo = 11;
	    else if(id_Old==321)
	        id_Yahoo = 12;
	    else if(id_Old==600)
	        id_Yahoo = 14;
	    else if(id_Old==601)
	        id_Yahoo = 16;
	    else if(id_Old==906)
	        id_Yahoo = 17;
	    else if(id_Old==731|id_Old==761|id_Old==751)
	        id_Yahoo = 19;
	    else if(id_Old==741)
	        id_Yahoo = 20;
	    else if(id_Old==721)
	        id_Yahoo = 21;
	    else if(id_Old==711)
	        id_Yahoo = 22;
	    else if(id_Old==952|id_Old==959|id_Old==958|id_Old==957|id_Old==956 |id_Old==955|id_Old==954|id_Old==953)
	        id_Yahoo = 23;
	    else if(id_Old==905)
	        id_Yahoo = 24;
	    else if(id_Old==903)
	        id_Yahoo = 25;
	    else if(id_Old==804)
	        id_Yahoo = 26;
	    else if(id_Old==801|id_Old==803|id_Old==802)
	        id_Yahoo = 29;
	    else if(id_Old==951|id_Old==800)
	        id_Yahoo = 31;
	    else if(id_Old==531|id_Old==500|id_Old==501|id_Old==502|id_Old==503|id_Old==504|id_Old==520|id_Old==521|id_Old==522)
	        id_Yahoo = 35;
	    else if(id_Old==904)
	        id_Yahoo = 36;
	    else if(id_Old==210)
	        id_Yahoo = 37;
	    else if(id_Old==232|id_Old==230|id_Old==231)
	        id_Yahoo = 38;
	    else if(id_Old==202|id_Old==200|id_Old==201)
	        id_Yahoo = 39;
	    else if(id_Old==602)
	        id_Yahoo = 41;
	    else if(id_Old==612|id_Old==611|id_Old==620|id_Old==621|
	    		id_Old==622)
	        id_Yahoo = 46;
		return id_Yahoo;
	}
}
