/*
 * Stores thermostat modules in a local SQLite database with a single thermostats table, through an
 * inner SQLiteOpenHelper that creates the table the first time the database is created. open must
 * run before any other method, since mDb stays null until then. Rows are filled from
 * ThermostatModule getters and matched for updates by the thermostat_id column, which holds
 * getDbId, not by the _id key. ProductsMetaData names the same columns the DDL string spells out,
 * so the two must change together.
 */
package it.takeoff.netatmo.devices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule;

public class DeviceDB {
    // Name of the database file
    private static final String DB_NAME = "DeviceDB";
    // Version of the database
    private static final int DB_VERSION = 1;
    // DDL statement executed when the DB is created
    private static final String THERMOSTATS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            "thermostats (_id integer primary key autoincrement, " +
            "name text not null, " +
            "thermostat_id text not null, " +
            "type text not null, " +
            "measure_time integer not null, " +
            "temperature float not null, " +
            "setpoint_temp float not null, " +
            "setpoint_mode text not null, " +
            "setpoint_end_time integer, " +
            "battery_level integer not null, " +
            "visible boolean not null, " +
            "reachable boolean not null);";
    //Context of the Application
    Context mContext;
    //Reference to the database
    SQLiteDatabase mDb;
    //Helper to manage the DB with the SQLiteOpenHelper class
    DbHelper mDbHelper;


    public DeviceDB(Context ctx) {
        mContext = ctx;
        mDbHelper = new DbHelper(mContext, DB_NAME, null, DB_VERSION);
    }

    /**
     * getWritableDatabase creates or opens the file, calling DbHelper.onCreate when it is first
     * created; it throws if the database cannot be opened for writing.
     */
    public void open() {
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Relies on a prior open, since it reads mDb.
     */
    public void close() {
        if (mDb.isOpen())
            mDb.close();
    }
    // USED TO INSERT A NEW THERMOSTAT

    public void insertThermostat(ThermostatModule m){
        // New rows are always marked reachable. thermostat_id has no unique constraint, so
        // inserting the same module twice gives two rows that later updates both touch.
        // SQLiteDatabase.insert returns -1 rather than throwing when a not-null column gets null.
        ContentValues cv = new ContentValues();
        cv.put(ProductsMetaData.THERMOSTAT_NAME_KEY, m.getName());
        cv.put(ProductsMetaData.THERMOSTAT_ID_KEY, m.getDbId());
        cv.put(ProductsMetaData.THERMOSTAT_TYPE_KEY, m.getType());
        cv.put(ProductsMetaData.THERMOSTAT_MEASURE_TIME_KEY, m.getMeasureTime());
        cv.put(ProductsMetaData.THERMOSTAT_TEMPERATURE_KEY, m.getTemp());
        cv.put(ProductsMetaData.THERMOSTAT_SETPOINT_TEMP_KEY, m.getSetPointTemp());
        cv.put(ProductsMetaData.THERMOSTAT_SETPOINT_MODE_KEY, m.getSetPointMode().toString());
        cv.put(ProductsMetaData.THERMOSTAT_SETPOINT_END_KEY, m.getSetPointEnd());
        cv.put(ProductsMetaData.THERMOSTAT_BATTERY_LEVEL_KEY, m.getBattery());
        cv.put(ProductsMetaData.THERMOSTAT_VISIBLE_KEY, m.getVisibility());
        cv.put(ProductsMetaData.THERMOSTAT_REACHABLE_KEY, true);

        mDb.insert(ProductsMetaData.THERMOSTATS_TABLE, null, cv);
    }

    // USED TO RETRIVE THE WHOLE THERMOSTATS TABLE
    public Cursor fetchThermostats() {
        // Returns every column of every row; the caller owns the Cursor and must close it.
        return mDb.query(ProductsMetaData.THERMOSTATS_TABLE, null, null, null, null, null, null);
    }

    //USED TO GET THE THERMOSTAT ID IN THE DB
    public Cursor fetchThermostatsID() {
        // Only the thermostat_id column, one cursor row per stored row, so a duplicated id appears
        // more than once.
        String []columns = {ProductsMetaData.THERMOSTAT_ID_KEY};
        return mDb.query(ProductsMetaData.THERMOSTATS_TABLE, columns, null, null, null, null, null);
    }
    // USED TO UPDATE A THERMOSTAT
    public void updateThermostats(ThermostatModule m) {
        // Refreshes readings and set point of every row whose thermostat_id equals getDbId, leaves
        // name, type and visibility as they are, and sets reachable back to true; with no matching
        // row nothing changes.
        ContentValues cv = new ContentValues();
        String []whereArgs = {m.getDbId()};
        cv.put(ProductsMetaData.THERMOSTAT_MEASURE_TIME_KEY, m.getMeasureTime());
        cv.put(ProductsMetaData.THERMOSTAT_TEMPERATURE_KEY, m.getTemp());
        cv.put(ProductsMetaData.THERMOSTAT_SETPOINT_TEMP_KEY, m.getSetPointTemp());
        cv.put(ProductsMetaData.THERMOSTAT_SETPOINT_MODE_KEY, m.getSetPointMode().toString());
        cv.put(ProductsMetaData.THERMOSTAT_SETPOINT_END_KEY, m.getSetPointEnd());
        cv.put(ProductsMetaData.THERMOSTAT_BATTERY_LEVEL_KEY, m.getBattery());
        cv.put(ProductsMetaData.THERMOSTAT_REACHABLE_KEY, true);

        mDb.update(ProductsMetaData.THERMOSTATS_TABLE, cv, ProductsMetaData.THERMOSTAT_ID_KEY + " = ?",whereArgs);
    }

    public void changeThermostatState(String dbId, boolean isReachable) {
        // Changes only the reachable flag of the rows matching dbId.
        ContentValues cv = new ContentValues();
        String []whereArgs = {dbId};
        cv.put(ProductsMetaData.THERMOSTAT_REACHABLE_KEY, isReachable);

        mDb.update(ProductsMetaData.THERMOSTATS_TABLE, cv, ProductsMetaData.THERMOSTAT_ID_KEY + " = ?",whereArgs);
    }

    public void changeThermostatVisibility(ThermostatModule m, boolean isVisible){
        ContentValues cv = new ContentValues();
        String []whereArgs = {m.getDbId()};
        // Visibility is written here as the text true or false, which fetchThermostatVisibility
        // turns back into a boolean.
        cv.put(ProductsMetaData.THERMOSTAT_VISIBLE_KEY, String.valueOf(isVisible));

        mDb.update(ProductsMetaData.THERMOSTATS_TABLE, cv, ProductsMetaData.THERMOSTAT_ID_KEY + " = ?",whereArgs);
    }

    /**
     * Returns false when no row matches the id.
     */
    public boolean fetchThermostatVisibility(ThermostatModule m) {
       // Only the first matching row is read, and Boolean.valueOf yields true only for the text
       // true in any letter case, so any other stored value reads as false.
       Cursor cursor = mDb.rawQuery("SELECT visible FROM " + ProductsMetaData.THERMOSTATS_TABLE + " WHERE " +
               ProductsMetaData.THERMOSTAT_ID_KEY + "=?", new String[]{String.valueOf(m.getDbId())});
       try {
       if (cursor.moveToFirst()) {
           return Boolean.valueOf(cursor.getString(0));
       }
        return false;
       } finally {
           cursor.close();
       }
    }



    public void deleteThermostateTable(){
        // A null where clause deletes every row; the table itself remains.
        mDb.delete(ProductsMetaData.THERMOSTATS_TABLE, null, null);
    }

    // SQLITE OPEN HELPER EXTENDED CLASS
    private class DbHelper extends SQLiteOpenHelper{

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //create the tables
            db.execSQL(THERMOSTATS_TABLE_CREATE);

        }

        /**
         * Empty, so raising DB_VERSION would call this and leave an existing table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
    //ProductsMetaData used to define static columns names for the thermostats table
    static class ProductsMetaData {
        static final String ID = "_id";

        // table of thermostats
        static final String THERMOSTATS_TABLE = "thermostats";
        static final String THERMOSTAT_NAME_KEY = "name";
        static final String THERMOSTAT_ID_KEY = "thermostat_id";
        static final String THERMOSTAT_TYPE_KEY = "type";
        static final String THERMOSTAT_MEASURE_TIME_KEY = "measure_time";
        static final String THERMOSTAT_TEMPERATURE_KEY = "temperature";
        static final String THERMOSTAT_SETPOINT_TEMP_KEY = "setpoint_temp";
        static final String THERMOSTAT_SETPOINT_MODE_KEY = "setpoint_mode";
        static final String THERMOSTAT_SETPOINT_END_KEY = "setpoint_end_time";
        static final String THERMOSTAT_BATTERY_LEVEL_KEY = "battery_level";
        static final String THERMOSTAT_VISIBLE_KEY = "visible";
        static final String THERMOSTAT_REACHABLE_KEY = "reachable";
    }

}
