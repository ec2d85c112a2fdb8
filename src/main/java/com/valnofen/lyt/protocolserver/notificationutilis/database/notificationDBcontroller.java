package com.valnofen.lyt.protocolserver.notificationutilis.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocolserver.commands.central.CloudNotificationV3;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Singleton controller for the notification database
 */
public class notificationDBcontroller {


	/**
	 * Owns no connection itself; every call goes to the shared database singleton.
	 */
	private final database db ;

	private static notificationDBcontroller myInstance;

	private final LYT_Log l = new LYT_Log(notificationDBcontroller.class);

	public static synchronized notificationDBcontroller getInstance() {

		if (myInstance == null)
			myInstance = new notificationDBcontroller();

		return myInstance;
	}

	private notificationDBcontroller() {
		db = database.getInstance();
	}

    /**
     * Used to delete the notification database
     */
    public static synchronized void initData() {

        // Deletes the whole database file, unlike clearDB which only empties the table.
        LytApplication.getAppContext().deleteDatabase(database.DB_NAME);
    }

	/**
	 * Used to insert a notification in the table Notifications
	 */
	public synchronized int insertNotification(String rulename, String currentDateTime, int priority, JSONObject JSONnotification, int id) {

		return db.insertNotification(rulename, currentDateTime, priority, JSONnotification, id);

	}

	/**
	 * Used to remove a notification from the table Notifications
	 */
	public synchronized int removeNotification(int id) {

		return db.removeNotification(id);

	}

    /**
     * Used to clear the database
     */
    public synchronized void clearDB() {

        db.clearDB();

    }

    /**
     * Used to obtain the stored notifications, then clears the database
     */
    public synchronized ArrayList<CloudNotificationV3> fetchDataAtStart() {

			// The rows are read and then the table is emptied, so a second call returns an empty
			// list.
			ArrayList<CloudNotificationV3> retV = db.getNotifications();
            clearDB();

			return retV;
	}


}
