/*
 * Runs a started Android service that polls a home controller for notifications newer than a saved
 * date and posts them as one system notification. onCreate restores the last-seen date from the
 * default shared preferences, prepares the notification builder and the activity intent, opens the
 * mobile protocol connection on its own thread, and schedules NotificationsTask on a Timer. Each
 * timer run fetches the list since LastNotificationDate, publishes it in NEW_NOTIFICATIONS, moves
 * the date to the last entry and refreshes the notification. onDestroy saves the date and cancels
 * the timer, so the next start resumes where polling stopped.
 */
package com.valnofen.lytmobile.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.notifications.LYT_NotificationObj;
import com.valnofen.lyt.objects.DateFormatter;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.utilities.LytHosts;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class gets the new notifications from the Lyt Box and show them.
 */
public abstract class NotificationService extends Service{
	
	 /**
	  * Milliseconds between polls, so one poll every 10 s after a first delay of 1000 ms.
	  */
	 private static final int NotificationsInterval=10000;
	 private Timer BackgroundTaskTimer;
	 /**
	  * Set true once the timer is scheduled and false in onDestroy; each task run checks it, so a
	  * run the Timer had already started after the stop does nothing.
	  */
	 private boolean BACKGROUND_TASKS_RUNNING =false;
	 private String IP;
	 private int PORT;
	 private LytProtocolMobile pManagerMobile;
	 private Intent resultIntent;
	 private int numNotifications;
	 /**
	  * Constant id 1, so each poll replaces the same notification instead of adding a new one.
	  */
	 private int mNotificationId;
	 /**
	  * Date string in DateFormatter format; it is both the start of each query and the value saved
	  * on destroy, and it is written by the timer thread and read by onDestroy.
	  */
	 private String LastNotificationDate;
	 NotificationManager mNotifyMgr;
	 NotificationCompat.Builder mBuilder;
 	 /**
 	  * Static, so other classes can read it; it is replaced only by a poll that returns entries,
 	  * so it keeps the last non-empty batch.
 	  */
 	 public static ArrayList<LYT_NotificationObj> NEW_NOTIFICATIONS;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Only started, never bound: binding gets no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The epoch date stands in when nothing is saved, so the first poll asks for every
		// notification.
		Date d=new Date(0);
		if(getLastDate().equals(""))LastNotificationDate=DateFormatter.getStringFromDate(d);
		else 						LastNotificationDate=getLastDate();
		
		Log.i("ttt", "LytNotificationMobileService onCreate");
		resultIntent = new Intent(LytApplication.getAppContext(), getMainActivityClass());	
		numNotifications=0;
		mNotificationId=1;
		
		mNotifyMgr=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder =new NotificationCompat.Builder(LytApplication.getAppContext())
				.setSmallIcon(R.drawable.lyt_app_icon)
				.setContentTitle(LytApplication.getAppContext().getString(R.string.notification))
				.setContentText("");
		
		IP=LytHosts.host("192.168.43.1");
		// Integer.getInteger reads a system property and falls back to 8080 when it is missing or
		// not a number.
		PORT=Integer.getInteger(LytHosts.PORT_PROPERTY_PREFIX+"192.168.43.1",8080);
		
		LytProtocol.LytProtocolErrorListener listener=new LytProtocol.LytProtocolErrorListener(){
			@Override
			public void OnLytProtocolErrorListener(LytHttpConnection.EErrorType ee) {
				Log.i("NotificationsTask", "Error: "+ee.toString());
			}
		};
		
		// pManagerMobile stays null until this thread finishes, or for good if creation throws; a
		// poll that runs while it is null ends in the task's catch block and is only logged.
		Thread con = new Thread(new Runnable() {
	    	public void run() {
	    		try {
	    			pManagerMobile = LytProtocol.getProtocolMobile(IP,PORT,"local",listener);
	    		} catch (IllegalArgumentException e) {
	    			Log.e("NotificationsTask", "Error: "+e.getMessage());
	    		} catch (LytException e) {
	    			Log.e("NotificationsTask", "Error: "+e.getMessage());
	    		}
	    	}
	    });
	    con.start();
		if(!BACKGROUND_TASKS_RUNNING){
			//Polling method
			BackgroundTaskTimer = new Timer();
			BackgroundTaskTimer.schedule(new NotificationsTask(),1000,NotificationsInterval);
			BACKGROUND_TASKS_RUNNING=true;
			Log.i("ttt", "NotificationsTask method started");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saved before the timer stops so the next onCreate starts from this date.
		storeLastDate(LastNotificationDate);
		Log.i("ttt", "LytNotificationMobileService onDestroy");
		//cancel background tasks
        if(BackgroundTaskTimer!=null){
        	BACKGROUND_TASKS_RUNNING=false;
        	BackgroundTaskTimer.cancel();
        	// purge drops the cancelled task from the Timer's queue.
        	BackgroundTaskTimer.purge();
            Log.i("ttt", "NotificationsTask method stoped");
        }
	}
	
	private class NotificationsTask extends TimerTask{

		private ArrayList<LYT_NotificationObj> notification_list;
		private LYT_NotificationObj last_notification;
		
		@Override
		public void run() {
				
			if(BACKGROUND_TASKS_RUNNING){
				try {
					Date date=DateFormatter.getDateFromString(LastNotificationDate);
					// Any exception here skips the whole run, leaving LastNotificationDate as it
					// was, so the next run asks again from the same date.
					notification_list=pManagerMobile.getNotificationList(date);
					Log.i("ttt", "NotificationsTask is running,new Notifications "+notification_list.size());
					if(notification_list.size()!=0){
						NEW_NOTIFICATIONS=notification_list;
						// The last element is taken as the newest; its date becomes the start of
						// the next query.
						last_notification=notification_list.get(notification_list.size()-1);
				        // The badge number is the size of this batch, not a running total.
				        numNotifications=notification_list.size();
				        LastNotificationDate=DateFormatter.getStringFromDate(last_notification.getDate());
				        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
				        // updates its extras each time.
				        PendingIntent resultPendingIntent =PendingIntent.getActivity(LytApplication.getAppContext(),0,
				        		resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				        mBuilder.setContentIntent(resultPendingIntent);
				        mBuilder.setContentText(last_notification.getDescription()).setNumber(numNotifications);
						mNotifyMgr.notify(mNotificationId,mBuilder.build());
					}
				} catch (Exception e) {
					Log.e("NotificationsTask", "Error: "+e.getMessage());
				}
				
			}
		}	
	}

	/**
	 * The key is this class's fully qualified name in the default preferences; commit writes
	 * synchronously before returning.
	 */
	public void storeLastDate(String date){
		  SharedPreferences appSharedPrefs = PreferenceManager
		    .getDefaultSharedPreferences(this.getApplicationContext());
		  SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		  prefsEditor.putString(NotificationService.class.getName(), date);
		  prefsEditor.commit();
		  Toast.makeText(this, "Date stored in SharedPreferences", Toast.LENGTH_LONG);
	}
	
	public String getLastDate(){
		 SharedPreferences appSharedPrefs = PreferenceManager
		  .getDefaultSharedPreferences(this.getApplicationContext());
		 // Returns an empty string when nothing was saved, which onCreate turns into the epoch.
		 String date=appSharedPrefs.getString(NotificationService.class.getName(), "");
		 return date;
  }
	
	/**
	 * Subclasses name the activity opened when the notification is tapped.
	 */
	protected abstract Class<?> getMainActivityClass();
}
