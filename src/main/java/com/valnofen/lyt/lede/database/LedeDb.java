/*
 * Keeps the LED light list as one JSON string in private SharedPreferences. Reads parse that
 * string and writes serialize and commit it. Both go through one shared static lock, so a read
 * never sees a half-finished write.
 */
package com.valnofen.lyt.lede.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;

import org.json.JSONException;
import org.json.JSONObject;

class LedeDb{

	private static final String LEDE_SHARED_PREF="it.takeoff.lytcentral.lededb";
	private static final String LEDE_DB="it.takeoff.lytcentral.lededb.DB";

	private static Object mLock=new Object();

	/**
	 * Holder idiom: the JVM creates INSTANCE once, thread-safely, on first use of
	 * getPrefGroupGeneric, and the application context must be available by then.
	 */
	private static class PrefGroupGenericInstanceHolder {
		static final SharedPreferences INSTANCE = LytApplication.getAppContext().getSharedPreferences(LEDE_SHARED_PREF, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPrefGroupGeneric(){return PrefGroupGenericInstanceHolder.INSTANCE;
	}

	protected static JSONObject getLedeDb(){
		SharedPreferences prefs=getPrefGroupGeneric();
		JSONObject rVal=null;
		synchronized (mLock) {
			try{
				// Stored text that cannot be parsed gives an empty object in the catch, so this
				// never returns null.
				rVal=new JSONObject(prefs.getString(LEDE_DB, ""));
			}catch(JSONException e){
				rVal=new JSONObject();
			}
		}
		return rVal;
	}

	protected static void saveLedeDb(JSONObject ledeDb){
		if(ledeDb!=null){
			SharedPreferences prefs=getPrefGroupGeneric();
			synchronized(mLock){
				SharedPreferences.Editor editor=prefs.edit();
				editor.putString(LEDE_DB, ledeDb.toString());
				// commit writes synchronously and blocks until the value is stored.
				editor.commit();
			}
		}
	}
}
