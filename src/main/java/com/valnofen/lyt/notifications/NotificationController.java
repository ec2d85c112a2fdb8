/*
 * Keeps the last fifty notification descriptions in a fixed ring buffer shared through a
 * singleton. addNotification overwrites the oldest slot and advances the write index, and
 * getNotifications walks the ring from that index to return the stored entries newer than a given
 * date.
 */
package com.valnofen.lyt.notifications;

import java.util.ArrayList;
import java.util.Date;

public class NotificationController {
	
	//notification list
	private static final int NOTIFICATION_LIST_SIZE = 50;
	/**
	 * Static array with one slot per entry; slots stay null until first written.
	 */
	private static LYT_NotificationObj[] notificationList;
	
	private static NotificationController instance = null;
	/**
	 * Next slot to write; once the ring has wrapped, it is also the slot of the oldest entry.
	 */
	private int index = 0;
	
	private NotificationController() {
		//init static data
		initData();
	}
	
	/**
	 * Public and static: calling it later empties every slot but leaves index unchanged.
	 */
	public static synchronized void initData() {
		notificationList = new LYT_NotificationObj[NOTIFICATION_LIST_SIZE];
		for(int i=0; i<NOTIFICATION_LIST_SIZE; i++) {
			notificationList[i] = null;
		}
	}
	
	public static synchronized NotificationController getInstance() {
		if (instance == null) {
			instance = new NotificationController();
		}
		return instance;
	}
	
	/**
	 * Return an array list of notification after date toCompare
	 */
	public synchronized ArrayList<LYT_NotificationObj> getNotifications(Date toCompare) {
		ArrayList<LYT_NotificationObj> list = new ArrayList<LYT_NotificationObj>();
		int tmpIndex;
		
		// initially the oldest notification is in position index
		for (int k = 0; k < NOTIFICATION_LIST_SIZE; k++ ) {
			// Starting at index yields oldest to newest. Example: after 52 adds, index is 2, so
			// the walk reads slots 2 to 49 and then 0 and 1, which hold entries 51 and 52.
			tmpIndex = (index + k) % NOTIFICATION_LIST_SIZE;
			
			LYT_NotificationObj n = notificationList[tmpIndex];
			if ((n != null) && n.afterDate(toCompare)) {
				list.add(n);
			}	
		}
		
		return list;
	}

	public synchronized void addNotification(String description) {
		// A null description is ignored and does not advance the index.
		if (description != null) {
			LYT_NotificationObj n = new LYT_NotificationObj(description);
			
				notificationList[index] = n;
	
			index++;
			// Wraps after slot 49 back to 0, overwriting the oldest entry.
			if (index >= NOTIFICATION_LIST_SIZE) {
				index = 0;
			}
		}
	}

}
