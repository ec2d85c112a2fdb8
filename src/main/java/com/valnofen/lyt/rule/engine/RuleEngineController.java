/*
 * Runs the rule engine's worker threads as a lazily created singleton. The first getInstance call
 * builds the instance and starts the rule engine thread and the notification thread. Building it
 * also brings up the timed-action controller singleton, which starts its own polling thread. The
 * addNotification overloads pass requests to the runnable behind the notification thread while
 * holding the singleton's lock.
 */
package com.valnofen.lyt.rule.engine;

import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.protocolserver.notificationutilis.NotificationThreadRunnable;

public class RuleEngineController {

	private RuleEngineThread mREThread;
	
	private NotificationThreadRunnable mNotificationRunnable;
	private Thread mNotificationThread;
	
	private static RuleEngineController sInstance;
	
	/**
	 * Only builds the two threads; getInstance is what starts them.
	 */
	private RuleEngineController(){
		//------------------------------------------------------------------
	  	// call the singleton rulesTimedActionController instance and wake the thread 
	  	RulesTimedActionController.getInstance();
		mREThread = new RuleEngineThread();
		mNotificationRunnable = new NotificationThreadRunnable();
		mNotificationThread = new Thread(mNotificationRunnable, "RuleEngine - notificationThread");
	}
	
	// ------------------------------------------------------------------------------------------------------
    // ------------------------------ s i n g l e t o n -----------------------------------------------------
    // ------------------------------------------------------------------------------------------------------
    public synchronized static RuleEngineController getInstance() {
        if(sInstance == null) {
        	sInstance = new RuleEngineController();
        	// Both threads start only in the first-creation branch, so each is started once
        	// however often getInstance is called.
        	sInstance.mREThread.start();
        	sInstance.mNotificationThread.start();
        }
        return sInstance;
    }
    
    public boolean addNotification(int ruleid, String rulename, NotificationObjv3 notificationv3){
		// Locks the singleton object, which is a different lock from the
		// RuleEngineController.class lock taken by the static synchronized getInstance.
		synchronized (sInstance) {
			return mNotificationRunnable.addNotification(ruleid, rulename, notificationv3);
		}
	}
    
    public boolean addNotification(String currentDateTimeString, String currentTimeZone, int ruleid, String rulename, NotificationObjv3 notificationv3){
		synchronized (sInstance) {
			return mNotificationRunnable.addNotification(currentDateTimeString, currentTimeZone, ruleid, rulename, notificationv3);
		}
	}
	
	
}
