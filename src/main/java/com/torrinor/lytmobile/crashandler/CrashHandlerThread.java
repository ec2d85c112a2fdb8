/*
 * Process-wide uncaught-exception handler, kept as a lazily created singleton. init remembers the
 * current default handler, installs this one and holds the preferences it will write to. On a
 * crash it logs the stack trace and saves it with a timestamp under messageKey and dateKey, which
 * LYTApplicationContext reads at the next start. It then passes the exception on to the earlier
 * handler.
 */
package com.torrinor.lytmobile.crashandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.utilities.MyLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class CrashHandlerThread extends Thread implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandlerThread mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private SharedPreferences sharedPreferences;
	/**
	 * These key names must match the ones LYTApplicationContext reads.
	 */
	private static String keyMessage = "messageKey";	private static String keyDate = "dateKey";
	
	private CrashHandlerThread(){
	}

	public static CrashHandlerThread getInstance(){
		if (mInstance == null){
			mInstance = new CrashHandlerThread();
		}
		return mInstance;
	}

	public void init(Context ctx, SharedPreferences sharedPreferences){
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.sharedPreferences = sharedPreferences;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		MyLog.e(TAG, "Dexx Exception!!! " + ex.toString());
		// Frames are joined with spaces for the log only; the stored message uses the bracketed,
		// comma-separated Arrays.toString form.
		String error = "";
		for(int i = 0; i < ex.getStackTrace().length; i++){
			error += ex.getStackTrace()[i].toString() + " ";
		}
		error += "\n";
		
		// Store the stack trace and timestamp of the crash
		if(sharedPreferences != null){
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
			String date = df.format(Calendar.getInstance().getTime());
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(keyMessage, Arrays.toString(ex.getStackTrace()));
			editor.putString(keyDate, date);
			// commit writes synchronously, so the record reaches storage before the process ends.
			editor.commit();
		}
		System.out.println("PRINTLN = " + Arrays.toString(ex.getStackTrace()));

		MyLog.e(TAG, "Dexx Exception!!! " + error);
		// With no earlier handler, the process is killed after a one-second pause.
		if (mDefaultHandler != null){
			mDefaultHandler.uncaughtException(thread, ex);
		} else{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				MyLog.e(TAG, "Error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(2);
		}
	}

}
