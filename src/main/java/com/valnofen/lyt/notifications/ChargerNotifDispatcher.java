/*
 * Sends one e-mail notification when charging has stopped for more than a fixed number of seconds.
 * Callers set the current timestamp and charging flag and then call evaluateEvent. While charging
 * it keeps moving a static reference time forward; once charging stops, the gap from that
 * reference is measured on every call. isSent allows one message per outage and is cleared when
 * charging resumes or a send throws.
 */
package com.valnofen.lyt.notifications;

import android.util.Log;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;

import java.util.concurrent.TimeUnit;

public class ChargerNotifDispatcher {
	
	private static ChargerNotifDispatcher chargerNotifier = null;
	
	// Instance Data
	private long currentTimestamp;//in milliseconds
	
	private boolean isCharged = true;
	private boolean wasCharged = true;
	private boolean isSent = false;
	
	/**
	 * Last time charging was seen, in milliseconds; set to the wall clock when the singleton is
	 * first created and overwritable through setPreviousTime.
	 */
	private static long previousTime = 0;
	
	private String message;
	
	public static ChargerNotifDispatcher getInstance() {
		if (chargerNotifier == null)
		{
			chargerNotifier = new ChargerNotifDispatcher();
			previousTime = System.currentTimeMillis();
		}
		
		return chargerNotifier;
	}
	
	public void setPreviousTime(long pt){
		previousTime = pt;
	}
	
	public void setIsCharged(boolean iC){
		isCharged = iC;
	}
	
	public void setCurrentTimestamp(long t) {
		this.currentTimestamp = t;
	}
	
	public void setMessage(String s) {
		this.message = s;
	}
	
	/**
	 * Compared after the millisecond gap is truncated to whole seconds.
	 */
	private static final long LIMIT_TIME = 40; //nr sec
	
	//time in milliseconds
	private boolean isAged(Long current, Long old){
		boolean aged = false;
		
		// The absolute value makes argument order irrelevant. Example: a gap of 40 999 ms
		// truncates to 40 s and is not aged, while 41 000 ms gives 41 s and is.
		long secCurrent = Math.abs(old - current);
		secCurrent = TimeUnit.MILLISECONDS.toSeconds(secCurrent);
		
		Log.d("CHARGE_NOTIFICATION", "\tEvalueting delta time...");
		Log.d("CHARGE_NOTIFICATION", "\tLimit time difference: " + String.valueOf(LIMIT_TIME) + "sec.");
		Log.d("CHARGE_NOTIFICATION", "\tTime difference: " + String.valueOf(secCurrent) + "sec.");
		
		if(secCurrent > LIMIT_TIME){
			Log.d("CHARGE_NOTIFICATION", "\tTime difference is more then limit time");
			aged = true;
		} else {
			Log.d("CHARGE_NOTIFICATION", "\tTime difference is less then limit time");
		}
		
		return aged;
	}
	
	public void evaluateEvent() {
		
		Log.d("CHARGE_NOTIFICATION", "Evalueting charging status...");
		Log.d("CHARGE_NOTIFICATION", "wasCharged: " + String.valueOf(wasCharged) + " | isCharged: " + String.valueOf(isCharged));
		
		// Charging: the reference time follows the current timestamp, so the outage clock starts
		// from the last charging reading.
		if(wasCharged && isCharged){
			Log.d("CHARGE_NOTIFICATION", "Is charging!");
			previousTime = currentTimestamp;
			isSent = false;
		}
		else if(wasCharged && !isCharged){
			Log.d("CHARGE_NOTIFICATION", "Is not charging!");
			// When charging is off and the gap is too short, or the message was already sent,
			// nothing happens and the reference time stays fixed.
			if(isAged(currentTimestamp, previousTime) && !isSent){
				Log.d("CHARGE_NOTIFICATION", "Sending notification...");
				
				message = LytApplication.getAppContext().getResources().getString(R.string.hub_not_charging);
				
				NotificationSender.getInstance().setByMail(true);
				NotificationSender.getInstance().setByPush(false);
				NotificationSender.getInstance().setBySms(false);
				
				try {
					NotificationSender.getInstance().sendNotification(message);
					isSent = true;
					Log.d("CHARGE_NOTIFICATION", "Notification sent!");
				} catch(Exception e) {
					Log.d("CHARGE_NOTIFICATION", "Notification not sent: " + e.getMessage());
					// A failed send leaves isSent false, so the next evaluation past the limit
					// tries again.
					isSent = false;
				}
			}
		}
		
		Log.d("CHARGE_NOTIFICATION", "--------------------------");
		
	}
	
}
