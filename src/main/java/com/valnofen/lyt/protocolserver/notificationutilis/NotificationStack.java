/*
 * Keeps up to ten pending cloud notifications in an in-memory list and mirrors each one as a
 * database row keyed by its id. Adding inserts into both, get returns the oldest without removing
 * it, and remove deletes from both; all three methods synchronize on the instance.
 */
package com.valnofen.lyt.protocolserver.notificationutilis;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocolserver.commands.central.CloudNotificationV3;
import com.valnofen.lyt.protocolserver.notificationutilis.database.notificationDBcontroller;

import java.util.ArrayList;

public class NotificationStack {

	private static final int MAX_SIZE = 10;
	
    public notificationDBcontroller controller = notificationDBcontroller.getInstance();

    private ArrayList<CloudNotificationV3> stack  = new ArrayList<CloudNotificationV3>();


	public synchronized boolean add(CloudNotificationV3 object)
	{
		// When full, drop the oldest notification from the stack and the database
		if (stack.size() >= MAX_SIZE) {
            // Index 0 is the oldest entry, because add always appends at the end.
            CloudNotificationV3 min = stack.get(0);
            stack.remove(min);
			controller.removeNotification(min.id);
		}

		// The priority is written as 0, and the notification's id becomes the row's key.
		controller.insertNotification(object.rulename, object.currentDateTimeString, 0, object.notificationv3.toJson(LytProtocol.EProtocolVersion.getRecentVersion()), object.id);

		return stack.add(object);

	}
	
	
	
	public synchronized CloudNotificationV3 get()
	{
		CloudNotificationV3 rVal ;
		
		try{
			// On an empty list this throws; the catch turns that into a null return.
			rVal = stack.get(0);
		}catch(Exception e)
		{
			rVal = null;
		}
				
		return rVal;
		
	}


	public synchronized boolean remove(CloudNotificationV3 object)
	{
       boolean retVal = stack.remove(object);

       // The row with this id is deleted even when the object was not in the list.
       controller.removeNotification(object.id);

		return retVal;
	}
	
}
