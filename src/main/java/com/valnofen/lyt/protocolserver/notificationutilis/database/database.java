package com.valnofen.lyt.protocolserver.notificationutilis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.protocolserver.commands.central.CloudNotificationV3;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is Singleton class
 * Database class (Notifiche) for table Notifications
 * <p>
 * <p/>
 * TABLE Notifications
 * PK id | RuleName | CurrentDateTime | NotificationJSON | Priority
 */
public class database extends SQLiteOpenHelper {

    /**
     * Raising this value triggers onUpgrade, which currently leaves the schema unchanged.
     */
    private final static int DB_VERSION = 1;
    public final static String DB_NAME = "NotificatitonDb";

    private final static String LYT_NOTIFICATION_TABLE_NAME = "Notifications";
    public final static String RULE_NAME = "RuleName";
    public final static String NOTIFICATION_JSON = "NotificationJSON";

    private static String CURRENT_DATE_TIME = "CurrentDateTime";
    private static String PRIORITY = "Priority";
    public final static String ID = "Id";

    /**
     * Single shared helper; database holds the one connection that every method reopens if needed.
     */
    private static database myInstance;

    //Database connection
    private static SQLiteDatabase database;


    private LYT_Log l = new LYT_Log(database.class);

    /**
     * return an instance of this class, creating it if it's not already created
     */
    public static final synchronized database getInstance() {

        if (myInstance == null) {
            myInstance = new database();

        }

        return myInstance;
    }

    private database() {

        super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
        // Opens the connection eagerly; on first open this runs onCreate.
        database = this.getWritableDatabase();
    }

    /**
     * Reopens the database connection if it has been closed
     */
    private synchronized void openDB() {
        if (!database.isOpen()) {
            database = this.getWritableDatabase();
        }
    }

    /**
     * delete database content
     */
    private synchronized void deleteDB() {
        openDB();

        database.delete(LYT_NOTIFICATION_TABLE_NAME, null, null);
        database.releaseMemory();
        database = null;
    }


	/* SECTION FOR TABLE LYT_NOTIFICATION_TABLE_NAME */

    /**
     * Used to clear the database
     */
    public synchronized void clearDB() {
        // The connection is closed afterwards; the next operation reopens it through openDB.
        openDB();
        database.delete(LYT_NOTIFICATION_TABLE_NAME, null, null);
        database.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //x this is the first version of the database for now
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Id is given explicitly on insert, so the autoincrement value is only used when no id is
        // supplied.
        final String CREATE_LYT_NOTIFICATION_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + LYT_NOTIFICATION_TABLE_NAME + " ( " +
                ID + " integer primary key autoincrement, " +
                CURRENT_DATE_TIME + " text not null, " +
                RULE_NAME + " text not null, " +
                NOTIFICATION_JSON + " text not null, " +


                PRIORITY + " integer not null)";


        if (db != null) {

            db.execSQL(CREATE_LYT_NOTIFICATION_TABLE_STR);


        } else
            MyLog.d("Notification database", "Can't open database: it's null");


    }

    /**
     * Used to insert a notification inside the table Notifications
     *
     * @return the row id of the inserted notification, or -1 on error
     */
    public synchronized int insertNotification(String rulename,
                                               String currentDateTime,
                                               int priority,
                                               JSONObject JSONnotification,
                                               int id) {

        ContentValues values = new ContentValues();
        // Every insert opens and then closes the connection, so no connection stays open between
        // calls.
        openDB();

        values.put(ID, id);
        values.put(RULE_NAME, rulename);
        values.put(CURRENT_DATE_TIME, currentDateTime);
        values.put(PRIORITY, priority);
        values.put(NOTIFICATION_JSON, JSONnotification.toString());

        // insert returns -1 when the row fails, for example when a row with the same Id already
        // exists.
        int returnValue = (int) database.insert(LYT_NOTIFICATION_TABLE_NAME, null, values);

        if (returnValue != -1)
            MyLog.d("addEvent", "l'inserimento e' andato a buon fine!");

        database.close();

        return returnValue;
    }

    /**
     * Used to remove a notification inside the table Notifications
     *
     * @return the number of rows removed
     */
    public synchronized int removeNotification(int id) {

        openDB();
        // The id is concatenated into the where clause; it is an int, so only a number can appear
        // there.
        int returnValue = database.delete(LYT_NOTIFICATION_TABLE_NAME, "Id=" + id, null);
        database.close();

        //SE SE RESTITUISCE 0 l'eliminazione non va a buon fine
        return returnValue;
    }

    /**
     * Used to retrieve a notifications collection from table Notifications
     *
     * @return ArrayList of CloudNotificationV3
     */
    public synchronized ArrayList<CloudNotificationV3> getNotifications() {

        // All rows are returned; the 10 is passed but not used as a limit.
        return getLastNnotifications(10);

    }

    /**
     * Used to get all notifications ordered by descending priority
     * (N is not applied as a limit)
     */
    private synchronized ArrayList<CloudNotificationV3> getLastNnotifications(int N) {

        ArrayList<CloudNotificationV3> notifications = new ArrayList<CloudNotificationV3>();
        openDB();
        Cursor c;
        CloudNotificationV3 notification;
        String JSONString, rulename, currentDateTime, currentTimeZone;
        int ruleid;
        JSONObject JSONnotification;
        NotificationObjv3 notificationObj;

        // Every row has priority 0, so this ordering leaves the row order to SQLite.
        String query = "SELECT * FROM " + LYT_NOTIFICATION_TABLE_NAME + " ORDER BY " + PRIORITY + " DESC"; //x INTERVIENE SULL'ORDINE DI PRIORITA'

        c = database.rawQuery(query, null);

        if (c.moveToFirst()) {

            int size = c.getCount();

            for (int i = 0; i < size; i++) {

                //x extracting the String json from the row
                JSONString = c.getString(c.getColumnIndex(NOTIFICATION_JSON));

                //x extracting the String rulename from the row
                rulename = c.getString(c.getColumnIndex(RULE_NAME));

                //x extracting the int ruleid from the row
                ruleid = c.getInt(c.getColumnIndex(ID));

                //x extracting the String currentDateTime from the row
                currentDateTime = c.getString(c.getColumnIndex(CURRENT_DATE_TIME));

                //x using the current default time zone
                currentTimeZone = TimeZone.getDefault().getID();

                //x getting current notification id
                ruleid = c.getInt(c.getColumnIndex(ID));

                try {
                    JSONnotification = new JSONObject(JSONString);
                    notificationObj = NotificationObjv3.fromJSon(JSONnotification);

					  // The last argument numbers rows in reverse, e.g. with 3 rows the ids are 2,
					  // 1, 0.
					  notification = new CloudNotificationV3(currentDateTime, currentTimeZone, ruleid, rulename, notificationObj, size - i - 1);

                    notifications.add(notification);

                } catch (JSONException e) {
                    // A row that fails to parse is skipped and logged, and the loop carries on.
                    l.print("Error during transformation (from String to JSONObject or from JSONObject to NotificationObj) in position: " + i);
                }

                c.moveToNext();

            }
            c.close();
            database.close();

            return notifications;
        }

        c.close();
        database.close();

        return notifications;

    }

}
