/*
 * Keeps the onboard camera's live service running until an expiry date passes. getInstance creates
 * the singleton and a watcher thread. That thread starts InternalLiveService, checks the expiry
 * once a second, then stops the service and removes the ONBOARD entry with id 0 from LiveManager.
 * Later calls only replace the expiry, and they start a fresh watcher if the previous one has
 * finished, so repeated requests extend one session instead of adding threads. setFlash is
 * independent of the session and broadcasts the flash mode as 1 or 0.
 */
package com.valnofen.lyt.foscam.streaming;

import android.content.Context;
import android.content.Intent;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.util.Date;

public class OnBoardLiveThread implements LiveThread {

	/**
	 * Written by getInstance and read each second by the watcher thread through isDateExpired.
	 */
	private Date expireddate;
	private static OnBoardLiveThread instance = null;
	private Context context;
	public static final String BROADCAST_ACTION = "com.hello.action";
	public static final String SET_FLASH_MODE="onboard_set_flash_mode";
	public static final String ONBOARD_FLASH_MODE="onboard_flash";
    
	OnBoardLiveThreadRun onboardLiveCheckThread; 

	private OnBoardLiveThread(Date expireddate) {
		this.expireddate = expireddate;
		onboardLiveCheckThread = new OnBoardLiveThreadRun();
	}

	private OnBoardLiveThreadRun getNewOnBoardLiveThreadRun() {
		return new OnBoardLiveThreadRun();
	}
	
	public synchronized static OnBoardLiveThread getInstance(Date expireddate) {
		
		if (instance == null) {
			instance = new OnBoardLiveThread(expireddate);
			instance.onboardLiveCheckThread.start();
			/* Launch service */
			MyLog.e("DEXCAMERA", "DEXCAMERA creating new instance");
		} else {
			instance.expireddate = expireddate;
			if(instance.onboardLiveCheckThread.isDead) {
				MyLog.e("DEXCAMERA", "DEXCAMERA creating new thread");
				// A Thread object cannot be started twice, so a finished watcher is replaced by a
				// new one.
				instance.onboardLiveCheckThread = instance.getNewOnBoardLiveThreadRun();
				instance.onboardLiveCheckThread.start();
			}
		} 
		
		return instance;
	}
	
	@Override
	public void updateExpireddate(Date expireddate) {		
		// Delegates to getInstance, so the call updates the singleton and revives a dead watcher,
		// whichever object it is called on.
		getInstance(expireddate);
	}
	
	public static void setFlash(boolean flash) {
		Intent flashmode = new Intent(BROADCAST_ACTION);
        flashmode.setAction(SET_FLASH_MODE);
        flashmode.putExtra(ONBOARD_FLASH_MODE, flash ? 1 : 0);
        LytApplication.getAppContext().sendBroadcast(flashmode);
	}
	
	class OnBoardLiveThreadRun extends Thread {

		boolean isDead = false;
		
		public void run() {
			
			// Stored in the outer field because stopLIVEService later uses it, so stopping relies
			// on run having set it first.
			context = LytApplication.getAppContext();
			Intent intent = new Intent(context, InternalLiveService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startService(intent);

			// Being a do-while, the loop sleeps at least once even if the expiry has already
			// passed. Example: an expiry 10 s ahead gives about 10 iterations, while a null expiry
			// ends the loop after one second.
			do {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

			} while (!isDateExpired());
			
			LiveStopped();
			
			isDead = true;
			
			MyLog.e("DEXCAMERA", "DEXCAMERA thread is dead");
			
		}

	}
	

	/**
	 * Returns true unless expireddate is non-null and strictly later than the current time.
	 */
	private boolean isDateExpired() {
		boolean bRet = true;
		if (expireddate!=null && expireddate.after(new Date()))
			bRet = false;
		return bRet;
	}

	private void LiveStopped() {
		/*Turn Off LIVE Service */
		stopLIVEService();
		LiveManager.getIstance().LiveStopped(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD, 0);
	}
	
	private void stopLIVEService() {
		context.stopService(new Intent(context,InternalLiveService.class));
	}


	/**
	 * Does nothing; the watcher thread is started by getInstance.
	 */
	@Override
	public void start() {
		
	}
}
