package com.valnofen.zigbeedemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Retrieve information from preferences
 *
 */
public class ZigbeeSharedPrefs {
	private static final String ZIGBEE_INIT = "alyt.zigbee.INIT";
	//we'll use the following file name to save cfg info
	private static final String ZIGBEE_SHARED_PREF_FILE = "alyt.zigbee";
	
	private SharedPreferences mSP;
	
    private static Context sContext;
    private static ZigbeeSharedPrefs sInstance;

    /**
     * Reads sContext, so getInstance() only constructs after setContext has supplied a context.
     */
    private ZigbeeSharedPrefs() {
    	mSP = sContext.getSharedPreferences(ZIGBEE_SHARED_PREF_FILE, Context.MODE_PRIVATE);
    }
    
    /**
     * A null context is ignored, but a non-null one replaces the previous one; an existing
     * instance keeps the preferences it already opened.
     */
    public static synchronized void setContext(Context ctx) {
    	 if (ctx != null)
        	sContext = ctx;
    }

    /**
     * Throws when no context has been set yet, so callers must call setContext first.
     */
    public static synchronized ZigbeeSharedPrefs getInstance() throws Exception {
    	if (sContext == null)
			throw new Exception();

		if (sInstance == null)
			sInstance = new ZigbeeSharedPrefs();
		return sInstance;
    }

    /**
     * @return true if zigbee has been init
     */
    public boolean getInitFlag()
    {
    	boolean rVal = false;
    	// Locks on sInstance, which is set by the time any instance method can run.
    	synchronized (sInstance) {
    		rVal = mSP.getBoolean(ZIGBEE_INIT, false);
		}
    	
    	return rVal;
    }
    
    /**
     * @param init true if zigbee has been init
     */
    public void setInitFlag(boolean init)
    {
    	synchronized (sInstance) {
    		SharedPreferences.Editor editor = mSP.edit();
			editor.putBoolean(ZIGBEE_INIT, init);
			// commit() writes synchronously, so the flag is on disk before this returns.
			editor.commit();
		}
    }
    
}
