package com.valnofen.lyt.iplant.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only store for the whole iPlant database, kept as a single JSON string in a private
 * preferences file; reads and writes take the same lock.
 */
class IPlantDb
{
	/**
	 * TAG SHARED PREFERENCE per iPLANT DB
	 */
	private static final String IPLANT_SHARED_PREF =
			"it.takeoff.lytcentral.iplantdb";
	/**
	 * TAG DB JSON SHARED PREFERENCE
	 */
	private static final String IPLANT_DB =
			"it.takeoff.lytcentral.iplantdb.DB";	
	/**
	 * LOCK SYNCHRONIZED per DB IPlant
	 */
	private static Object mLock = new Object();
	
	/**
	 * The holder class is loaded on first call, so the preferences file is opened lazily and only
	 * once.
	 */
	private static SharedPreferences getPrefGroupGeneric() {
		return PrefGroupGenericInstanceHolder.INSTANCE;
	}
	/**
	 * @return JSONObject DB IPlant
	 */
	protected static JSONObject getIPlantDb() {
		SharedPreferences prefs		= getPrefGroupGeneric();
		synchronized (mLock) {
			JSONObject rVal;
			try {
				// A missing key yields the empty string, which fails to parse and falls through to
				// an empty object, so callers never get null.
				rVal = new JSONObject(prefs.getString(IPLANT_DB, ""));
			} catch (JSONException e) {
				rVal = new JSONObject();
			}
			return rVal;	
		}
	}
	/**
	 * Salva tutte le informazioni di tutti gli impianti iplant
	 * 
	 * @param iplantDb JSONObject iPlant DB
	 */
	protected static void saveIPlantDb(JSONObject iplantDb) {
		if(iplantDb!=null) {
			SharedPreferences prefs 	= getPrefGroupGeneric();
			synchronized (mLock) {
				SharedPreferences.Editor editor			= prefs.edit();
				editor.putString(IPLANT_DB, iplantDb.toString());
				// commit() writes synchronously inside the lock, so a later read cannot overtake
				// this write.
				editor.commit();
			}
		}
	}
	
	private static class PrefGroupGenericInstanceHolder {
		static final SharedPreferences INSTANCE = LytApplication.getAppContext().
				getSharedPreferences(IPLANT_SHARED_PREF,Context.MODE_PRIVATE);
	} 
	
}
