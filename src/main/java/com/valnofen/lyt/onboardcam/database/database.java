/*
 * Keeps a single camera configuration in a one-table SQLite store and hands it back as an
 * LYT_OnBoardCamObj. The shared instance, created on first getInstance call, opens the database
 * and seeds a default row. Every read or write calls openDB first and closes the shared connection
 * afterwards, so the static handle is reopened on demand before each use. Flags travel as
 * "true"/"false" text and the sensibility as text digits; they are turned back into typed values
 * when a row is read. onCreate builds the table for fresh installs, and onUpgrade adds the columns
 * that later schema versions introduced.
 */
package com.valnofen.lyt.onboardcam.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class database extends SQLiteOpenHelper {

    // database's filename used to store all the data.
    public static final String DB_NAME = "DB_lyt_onboard_cam.db";
    // It has a number. When a scheme change it should be incremented.
    private static final int DB_VERSION = 3;

    // Fields of LYT_Onboard table.
    public static final String ID = "ID";
    public static final String Onboard_ID = "OnboardID";
    public static final String CamName = "CamName";
    public static final String motion1Active  = "motion1Active";
    public static final String motion2Active  = "motion2Active";
    public static final String motion3Active  = "motion3Active";
    public static final String sensibility = "sensibility";
    public static final String state = "state";


    // LYT TABLES.
    private static final String LYT_Onboard_TABLE_NAME = "Onboard";

    // Creation statement of the Onboard table.
    private static final String CREATE_LYT_Onboard_TABLE_STR =
            "CREATE TABLE IF NOT EXISTS " + LYT_Onboard_TABLE_NAME + " (" +
                    ID + " integer primary key autoincrement, "+
                    Onboard_ID + " text not null, " +
                    CamName + " text not null, " +
                    motion1Active + " text not null, " +
                    motion2Active + " text not null, " +
                    motion3Active + " text not null, " +
                    sensibility + " text not null," +
                    state + " text not null " +
                    ");";

    /**
     * Used by onUpgrade for databases older than version 2; the default 'false' fills the new
     * not-null column for rows already present.
     */
    private static final String DATABASE_ALTER_LYT_Onboard_1 =
            "ALTER TABLE " + LYT_Onboard_TABLE_NAME + " ADD COLUMN " + state +
                    " text not null default 'false';";

    /**
     * Used by onUpgrade for databases older than version 3, with the same 'false' default for
     * existing rows.
     */
    private static final String DATABASE_ALTER_LYT_Onboard_2 =
            "ALTER TABLE " + LYT_Onboard_TABLE_NAME + " ADD COLUMN " + motion3Active +
                    " text not null default 'false';";

    private static database myInstance = null;
    /**
     * Static handle shared by all methods; other methods close it after each use, which is why
     * they call openDB first.
     */
    private static SQLiteDatabase database = null;
    private LYT_Log l;

    /**
     * Synchronized so concurrent first calls build only one instance. The seed insert is skipped
     * when a row with the default camera ID already exists, so repeated process starts do not add
     * duplicates; any failure is only logged and the instance is still returned.
     */
    public final static synchronized database getInstance() {
        if (myInstance == null) {
            myInstance = new database();
            try {
                LYT_OnBoardCamObj o = new LYT_OnBoardCamObj();
                myInstance.insertOnboard(o.getmCamName(), o.ismotion1Active(), o.ismotion2Active(), o.isMotion3Active(), o.getSensibility(), o.getCamID(), false);
            } catch (Exception e) {
                Log.e(database.class.getSimpleName(), e.getMessage(), e);
            }


        }
        return myInstance;
    }

    /**
     * It cannot be used from outside this class.
     */
    private database() {
        // Passing DB_VERSION here is what makes the framework call onCreate or onUpgrade when the
        // database is first opened.
        super (LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
        // Assigned before getWritableDatabase, because that call may run onCreate, whose null
        // branch prints through this logger.
        l = new LYT_Log(database.class);
        database = this.getWritableDatabase();
    }

    /**
     * Reopens the shared connection only when a previous method closed it; an open connection is
     * reused as is.
     */
    private synchronized void openDB() {
        if (!database.isOpen()) {
            database = this.getWritableDatabase();
        }
    }

    private synchronized void deleteDB() {
        if (database == null) {
            openDB();
        }
        // A null where clause removes every row of the table.
        database.delete(LYT_Onboard_TABLE_NAME, null, null);
        // Asks SQLite to free cached memory after the table has been emptied.
        SQLiteDatabase.releaseMemory();
        database = null;
    }

    /**
     * Empties the table like deleteDB but keeps the shared handle.
     */
    private synchronized void clearDB() {
        if (database == null) {
            openDB();
        }
        database.delete(LYT_Onboard_TABLE_NAME, null, null);
    }

    /**
     * It inserts an Onboard on the DB, unless one with the same ID is already there.
     * @param OnboardID the Onboard table item's ID.
     * @return True if the Onboard is on the DB, false otherwise.
     */
    private boolean insertOnboard(String mCamName, boolean motion1,boolean motion2,boolean motion3, int mSensibility, int OnboardID, Boolean alarm) {
        // Stays false when the insert fails or an SQLiteException is thrown.
        boolean isAdded = false;
        openDB();
        String selectNodeIDstr = "OnboardID == " + "'" + OnboardID + "'";
        try {
            Cursor c = database.query(LYT_Onboard_TABLE_NAME,
                    null,
                    selectNodeIDstr,
                    null,
                    null,
                    null,
                    null);
            // No matching row means the camera is new, so a row is built and inserted; an existing
            // match is treated as success without writing anything.
            if (!c.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(Onboard_ID, OnboardID);
                values.put(CamName, mCamName);
                values.put(motion1Active, String.valueOf(motion1));
                values.put(motion2Active, String.valueOf(motion2));
                values.put(motion3Active, String.valueOf(motion3));
                // The int is stored in a text column, so 5 is kept as "5" and parsed back in
                // fetchSingleOnboard.
                values.put(sensibility, mSensibility);
                values.put(state, String.valueOf(alarm));
                long result = database.insert(LYT_Onboard_TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure, otherwise the new row ID.
                if (result != -1) {
                    isAdded = true;
                }
            } else {
                l.print(LytApplication.getAppContext().
                        getString(R.string.device_added_already));
                isAdded = true;
            }
            c.close();
            // The connection is closed after every call; the next method reopens it through
            // openDB.
            database.close();
        } catch (SQLiteException e) {
            l.print("SQLiteException: " + e.getMessage());
        }
        return isAdded;
    }

    /**
     * It updates an Onboard on the DB.
     * @param Onboard the JSONObject which contains LYT_Onboard's informations.
     * @return True if the DB has been modified, false otherwise.
     */
    public boolean updateOnboard(JSONObject Onboard) {
        boolean ret = false;
        if (Onboard != null) {
            LYT_OnBoardCamObj f;
            try {
                f = new LYT_OnBoardCamObj(Onboard);
                // Invalid content ends the method with false and leaves the table unchanged.
                if (!f.checkLogicalJSON()) {
                    return ret;
                }
            } catch (IllegalArgumentException e) {
                l.print("IllegalArgumentException: " + e.getMessage());
                return ret;
            } catch (JSONException e) {
                l.print("JSONException: " + e.getMessage());
                return ret;
            }
            ContentValues cv = new ContentValues();
            cv.put(Onboard_ID, f.getCamID());
            cv.put(CamName, f.getmCamName());
            cv.put(motion1Active, String.valueOf(f.ismotion1Active()));
            cv.put(motion2Active, String.valueOf(f.ismotion2Active()));
            cv.put(motion3Active, String.valueOf(f.isMotion3Active()));
            cv.put(sensibility, f.getSensibility());
            cv.put(state, String.valueOf(f.getAlarm()));
            openDB();
            // Matches on the camera ID column, not on the autoincrement ID column.
            int res = database.update(LYT_Onboard_TABLE_NAME, cv, Onboard_ID + "=?", new String[]{String.valueOf(f.getCamID())});
            database.close();
            // Only exactly one changed row counts as success. Zero matches, for example an ID that
            // was never inserted, returns false, and so does a match on several rows.
            if (res == 1) {
                ret = true;
            }
        } else {
            l.print("The JSONObject Onboard is null!");
        }
        return ret;
    }

    /**
     * Fetch single row from OnboardTable.
     *
     * @return a LYT_OnBoardCamObj containing information
     */
    public LYT_OnBoardCamObj fetchSingleOnboard() {
        LYT_OnBoardCamObj r=null;
        openDB();
        // Ordering by ID makes the first row the one with the lowest autoincrement ID, normally
        // the seeded row.
        Cursor c = database.query(LYT_Onboard_TABLE_NAME, null, null, null, null, null, ID);
        // An empty table returns null after closing the cursor and connection.
        if (!c.moveToFirst()) {
            // Doesn't retrieve rows.
            c.close();
            database.close();
        } else {
            // Retrieve rows.
            int IDColumnIndex = c.getColumnIndexOrThrow(ID);
            int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
            int motion1ColumnIndex = c.getColumnIndexOrThrow(motion1Active);
            int motion2ColumnIndex = c.getColumnIndexOrThrow(motion2Active);
            int motion3ColumnIndex = c.getColumnIndexOrThrow(motion3Active);
            int sensibilityColumnIndex = c.getColumnIndexOrThrow(sensibility);
            int alarmColumnIndex = c.getColumnIndexOrThrow(state);

            // Values come back as text: Boolean.valueOf gives true only for "true" in any letter
            // case and false for anything else, so "false" maps to false; Integer.valueOf turns
            // "5" into 5 and throws NumberFormatException on non-numeric text.
            String camName = c.getString(nameColumnIndex);
            int id = c.getInt(IDColumnIndex);
            Boolean camMotion1 = Boolean.valueOf(c.getString(motion1ColumnIndex));
            Boolean camMotion2 = Boolean.valueOf(c.getString(motion2ColumnIndex));
            Boolean camMotion3 = Boolean.valueOf(c.getString(motion3ColumnIndex));
            int sensibility = Integer.valueOf(c.getString(sensibilityColumnIndex));
            Boolean alarm = Boolean.valueOf(c.getString(alarmColumnIndex));

            try {
                r = new LYT_OnBoardCamObj(id, camName, camMotion1, camMotion2, camMotion3, sensibility);
                r.setAlarm(alarm);
            } catch (IllegalArgumentException | JSONException e) {
                c.close();
                database.close();
                return null;
            }
            c.close();
            database.close();


        }
        return r;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created only when the database file is first made; existing installs get
        // new columns through onUpgrade instead.
        if (db != null) {
            db.execSQL(CREATE_LYT_Onboard_TABLE_STR);
        } else {
            l.print("It's impossible to create the database, db is null!");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step runs for any older version, so an upgrade from version 1 applies both ALTERs
        // in order and one from version 2 applies only the second.
        if (oldVersion < 2 ) {
            db.execSQL(DATABASE_ALTER_LYT_Onboard_1);
        }

        if (oldVersion < 3 ) {
            db.execSQL(DATABASE_ALTER_LYT_Onboard_2);
        }
    }
}
