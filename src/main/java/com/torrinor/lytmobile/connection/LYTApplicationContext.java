/*
 * Application subclass that runs at startup. It records the package name, moves any crash saved in
 * default shared preferences during the previous run into the crash database, then installs the
 * crash handler for this run.
 */
package com.torrinor.lytmobile.connection;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torrinor.lytmobile.crashandler.CrashHandlerThread;
import com.torrinor.lytmobile.crashandler.database.DBCrashController;
import com.torrinor.lytmobile.services.LytMobileService;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;

public class LYTApplicationContext extends ApplicationContext {
	public static LytMobileService.MyBinder myBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		FlavorsGlobalValues.PackageName = getPackageName();
		// the crash saved by the handler at the last run goes into the crash database
		SharedPreferences crashPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys default to empty strings, which start treats as no crash to record.
		DBCrashController.start(crashPrefs.getString("messageKey", ""), crashPrefs.getString("dateKey", ""), this);
		CrashHandlerThread.getInstance().init(this, crashPrefs);
	}
}
