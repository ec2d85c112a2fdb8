/*
 * Keeps a single background thread that, once a minute, stores the current time as a UTC string
 * under key "date" in the "systemDate" preferences. Before each write it polls every second until
 * the device clock reports year 2016 or later, so an unset clock is not recorded.
 */
package com.valnofen.lyt.event.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventDateControllerThread extends Thread {
	public static final long DEFAULT_SLEEP=1000*60;
	public static final String PREF_FILE_NAME 					= "systemDate";
	private Calendar mCurrentDate;
	private static EventDateControllerThread mEventDateControllerThread;
	
	
	/**
	 * The first call creates and starts the thread, and later calls return that same running
	 * instance.
	 */
	public static EventDateControllerThread getInstance(){
		if(mEventDateControllerThread==null){
			mEventDateControllerThread=new EventDateControllerThread();
			mEventDateControllerThread.start();
		}
		return mEventDateControllerThread;		
	}
	
	@Override
	public void run() {
		super.run();
		while(true){
			Calendar cD=Calendar.getInstance(TimeZone.getDefault());
			while(cD.get(Calendar.YEAR)<2016 ){
				cD=Calendar.getInstance(TimeZone.getDefault());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
			}			
			// With the formatter set to UTC, z and Z render the zone name and offset, giving for
			// example "05-03-2017 14:02:09 UTC(+0000)".
			SimpleDateFormat lv_formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");
			lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));			
			String formatUTC = lv_formatter.format(new Date());
			SharedPreferences preferences 											= LytApplication.getAppContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor		editor 									= preferences.edit();
			editor.putString("date",formatUTC);
			// commit writes synchronously, so the value is stored before the thread sleeps.
			editor.commit();
			
			try {
				Thread.sleep(DEFAULT_SLEEP);
			} catch (InterruptedException e1) {
			}			
						
		}
		
	}

}
