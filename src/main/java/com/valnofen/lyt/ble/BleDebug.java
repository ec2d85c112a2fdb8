/*
 * Holds a debug switch that isEnabled reports, fixed at false, and a singleton whose getInstance
 * starts a thread that does nothing.
 */
package com.valnofen.lyt.ble;

public class BleDebug {
	private static BleDebug sInstance;

	//** for test only
	//** for end-user, set mEnabled = false;
	private static final boolean mEnabled = false;	
	
	private Thread mThread = new Thread(new Runnable() {
		public void run() {
		}
	});

	private BleDebug() {
	}
	
	public static synchronized BleDebug getInstance() {
		if (sInstance == null) {
			sInstance = new BleDebug();
			sInstance.mThread.start();
		}

		return sInstance;
	}
	
	public static boolean isEnabled() {		
		return mEnabled;
	}
}
