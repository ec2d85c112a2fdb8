/*
 * Stores Nest device records in one SQLite table through a single shared helper, and turns rows
 * into NestObject values. getInstance creates the helper lazily, and its constructor opens a
 * writable database, which makes SQLiteOpenHelper run onCreate and create the Devices table on
 * first use. The public data methods reopen the static database handle through openDB when it is
 * closed, run one insert, delete, update or query, and then close the handle again. Rows read back
 * become NestObject instances, with the stored online flag turned into a boolean.
 */
package com.lanrotix.codelab.demo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;

import java.util.ArrayList;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class Database extends SQLiteOpenHelper {

    //col names
    private static final String ID = "ID";
    /**
     * These column names are shared by the CREATE TABLE string, the ContentValues keys and the
     * cursor lookups, so a rename here changes all three together.
     */
    private static final String DEVICE_ID = "DeviceID";
    private static final String NAME = "name";
    private static final String DEVICE_TYPE = "type";
    private static final String CO_STATE = "CO_state";
    private static final String SMOKE_STATE = "smoke_state";
    private static final String TEMPERATURE = "temperature";
    private static final String IS_ONLINE = "is_online";

     //DATA STORAGE :)
    private static final String CREATE_NEST_OBJECTS_TABLE_STR = "CREATE TABLE IF NOT EXISTS Devices ("
            + ID
            + " integer primary key autoincrement, "
            + DEVICE_ID
            + " text not null, "
            + NAME
            + " text not null, "
            + DEVICE_TYPE
            + " text not null, "
            + CO_STATE
            + " text not null, "
            + SMOKE_STATE
            + " text not null, "
            + TEMPERATURE
            + " text not null, "
            + IS_ONLINE
            + " text not null"
            + " ); ";


    public static final String DB_NAME = "DB_Nest_devices.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, whose body is empty.
     */
    private static final int DB_VERSION = 1;
    /**
     * Must match the table name that CREATE_NEST_OBJECTS_TABLE_STR spells out on its own.
     */
    private static final String TABLE_NAME = "Devices";

    /**
     * Holds one Devices row in memory, with temperature as a double and the online flag as a
     * boolean, although both columns are declared as text. As a non-static inner class, it needs
     * an enclosing Database instance to be created.
     */
    protected class NestObject {
        int id;
        String deviceID;
        String name;
        String device_type;
        String CO_state;
        String smoke_state;
        double temperature;
        boolean isOnline;

        /**
         * Copies each argument into the matching field without checks; getSingle and getAll pass
         * in the values they read from the cursor.
         */
        public NestObject(int id, String deviceID, String name, String device_type, String CO_state, String smoke_state, double temperature, boolean isonline){
            this.id = id;
            this.deviceID = deviceID;
            this.name = name;
            this.device_type = device_type;
            this.CO_state = CO_state;
            this.smoke_state = smoke_state;
            this.temperature = temperature;
            this.isOnline = isonline;
        }

        /**
         * get id
         * @return
         */
        public int getId(){
            return this.id;
        }

        /**
         * The setters change only this copy, and none of them writes back to the table; updateName
         * is the only method here that updates a row.
         */
        public void setId(int id){
            this.id = id;
        }


        /**
         * get device ID
         * @return
         */
        public String getDeviceID(){
            return this.deviceID;
        }

        public void setDeviceID(String deviceID){
            this.deviceID = deviceID;
        }


        /**
         * get Nest name
         * @return
         */
        public String getName(){
            return this.name;
        }

        public void setName(String name){
            this.name = name;
        }


        /**
         * get device_type
         * @return
         */
        public String getDevice_type(){
            return this.device_type;
        }

        public void setDevice_type(String device_type){
            this.device_type = device_type;
        }


        /**
         * get CO_state
         * @return
         */
        public String getCOstate(){
            return this.CO_state;
        }


        /**
         * Sets co_state
         * @param CO_state
         */
        public void setCOstate(String CO_state){
            this.CO_state = CO_state;
        }


        /**
         * get smoke_state
         * @return
         */
        public String getSmoke_state(){
            return this.smoke_state;
        }

        public void setSmoke_state(String smoke_state){
            this.smoke_state = smoke_state;
        }


        /**
         * get temperature
         * @return
         */
        public double getTemperature(){
            return this.temperature;
        }

        public void setTemperature(double temperatura){
            this.temperature = temperatura;
        }



        /**
         * get whether the device is online
         * @return
         */
        public boolean isOnline(){
            return this.isOnline;
        }

        public void setOnline(boolean isOnline){
            this.isOnline = isOnline;
        }
    }

    /**
     * Every data method uses this handle, and openDB reassigns it whenever a previous call has
     * closed it.
     */
    private static SQLiteDatabase database = null;
    private static Database myInstance = null;

    /**
     * Synchronized on the class, so two threads calling at once cannot create two helpers.
     */
    public static final synchronized Database getInstance() {
        if (myInstance == null) {
            myInstance = new Database(); /* create the single object */
        }
        return myInstance;
    }

    private Database() {
        super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
        // Opening here lets SQLiteOpenHelper create the file and call onCreate on the first run,
        // so the table exists before any data method uses it.
        database = this.getWritableDatabase();
    }

    /**
     * Open database
     */
    private synchronized void openDB(){
        // Reopens only after an earlier method closed the handle; it expects database to be
        // non-null.
        if(!database.isOpen())
            database = this.getWritableDatabase();
    }

    /**
     * Delete all rows from table and release the database
     */
    private synchronized void deleteDB(){
        if(database == null)
            openDB();

        // A null where clause removes every row, after which SQLite's cached memory is released
        // and the static handle is dropped.
        database.delete(TABLE_NAME, null, null);
        database.releaseMemory();
        database = null;
    }

    /**
     * Clear data from table
     */
    private synchronized void clearDB(){
        if(database == null)
            openDB();

        // Removes rows the same way as deleteDB but keeps the handle for later calls.
        database.delete(TABLE_NAME, null, null);
    }

    //data insert methods
    /**
     * Add Nest object to table
     * @param deviceID
     * @param name
     * @param CO_state
     * @param smoke_state
     * @param temperature
     * @return
     */
    public long add(String deviceID, String name, String devType, String CO_state, String smoke_state, String temperature, boolean isOnline) {
        // Stays -1 when a required argument is null, the same value SQLiteDatabase.insert returns
        // when an insert fails.
        long retV = -1;

        //insert new record into table!
        if(deviceID != null && name != null && devType != null){
            // Only deviceID, name and devType are checked here. The other text columns are NOT
            // NULL, so a null state or temperature makes insert fail and return -1.
            ContentValues cv = new ContentValues();
            cv.put(DEVICE_ID, deviceID);
            cv.put(NAME, name);
            cv.put(DEVICE_TYPE, devType);
            cv.put(CO_STATE, CO_state);
            cv.put(SMOKE_STATE, smoke_state);
            // Temperature is stored as the given text, for example "21.5", and is read back with
            // getDouble.
            cv.put(TEMPERATURE, temperature);
            // ContentValues binds the boolean as 1 or 0, which is why the readers compare the
            // stored value with 0.
            cv.put(IS_ONLINE, isOnline);

            openDB();
            // Returns the new row's autoincrement ID, for example 3 for the third insert into a
            // fresh table.
            retV = database.insert(TABLE_NAME, null, cv);

            // Closing after each insert means the next data method must reopen the handle through
            // openDB.
            if(database.isOpen())
                database.close();
        }

        return retV;
    }

    /**
     * Delete object from our DB
     * @param id
     * @return
     */
    public boolean delete(int id){
        openDB();
        boolean retV = false;

        // For id 7, the where clause becomes ID='7'.
        int res = database.delete(TABLE_NAME, ID + "=" + "\'" + id + "\'", null);

        database.close();
        // True only when exactly one row was removed; since ID is the primary key, an unknown id
        // gives 0 and so false.
        if(res == 1)
            retV = true;


        return retV;
    }

    /**
     * Update name of nest obj
     * @return
     */
    public boolean updateName(int id, String name){
        boolean retV = false;
        // A negative id or a null name returns false without touching the database.
        if(id < 0 || name == null)
            return retV;

        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        // The id is bound as a ? argument, so for id 4 the update runs with ID=? and "4".
        openDB();

        //"ID= <id>"
        int res = database.update(TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(id)});

        database.close();
        // res is the number of rows updated, so an id with no row gives 0 and returns false.
        if(res == 1)
            retV = true;

        return retV;
    }

    /**
     * returns obj for this id
     * @param id
     * @return
     */
    public NestObject getSingle(int id){
        // Stays null when no row has this id.
        NestObject retV = null;

        // At most one row can match, because the id is compared against the primary key.
        openDB();

        //getting 1 record
        Cursor c = database.query(TABLE_NAME, null, ID + "=?", new String[]{String.valueOf(id)}, null, null, ID);

        if (c.moveToFirst()) {
            String deviceID = c.getString(c.getColumnIndex(DEVICE_ID));
            String name = c.getString(c.getColumnIndex(NAME));
            String devType = c.getString(c.getColumnIndex(DEVICE_TYPE));
            String CO_state = c.getString(c.getColumnIndex(CO_STATE));
            String smoke_state = c.getString(c.getColumnIndex(SMOKE_STATE));
            // getDouble converts the stored text, so "21.5" becomes 21.5.
            double temperature = c.getDouble(c.getColumnIndex(TEMPERATURE));
            int is_Online = c.getInt(c.getColumnIndex(IS_ONLINE));

            boolean isOnline = true;
            // Any non-zero stored value counts as online; only 0 means offline.
            if(is_Online == 0) //is_Online in DB is INT
                isOnline = false;

            // The requested id is reused here instead of being read from the cursor, because the
            // row was matched on it.
            retV = new NestObject(id, deviceID, name, devType, CO_state, smoke_state, temperature, isOnline);

            // Both branches close the cursor and the handle, so neither is left open between
            // calls.
            c.close();
            database.close();
        } else {
            c.close();
            database.close();
        }

        return retV;
    }

    /**
     * Get all records in this db
     * @return
     */
    public ArrayList<NestObject> getAll() {
        // Returned empty, not null, when the table has no rows.
        ArrayList<NestObject> retV = new ArrayList<NestObject>();

        openDB();

        Cursor c = database.query(TABLE_NAME, null, null, null, null, null, ID);

        //setting data
        if (c.moveToFirst()) {
            // Loops by row count and moves the cursor on at the end of each pass; with 3 rows it
            // reads positions 0, 1 and 2.
            int size = c.getCount();

            for (int j = 0; j < size; j ++) {
                // Unlike getSingle, this takes the id from the row itself.
                int id = c.getInt(c.getColumnIndex(ID));
                String deviceID = c.getString(c.getColumnIndex(DEVICE_ID));
                String name = c.getString(c.getColumnIndex(NAME));
                String devType = c.getString(c.getColumnIndex(DEVICE_TYPE));
                String CO_state = c.getString(c.getColumnIndex(CO_STATE));
                String smoke_state = c.getString(c.getColumnIndex(SMOKE_STATE));
                double temperature = c.getDouble(c.getColumnIndex(TEMPERATURE));
                int is_Online = c.getInt(c.getColumnIndex(IS_ONLINE));

                boolean isOnline = true;
                if(is_Online == 0) //is_Online in DB is INT
                    isOnline = false;

                NestObject obj = new NestObject(id, deviceID, name, devType, CO_state, smoke_state, temperature, isOnline);

                retV.add(obj);
                c.moveToNext();
            }
            c.close();
            database.close();
        } else {
            //table is empty
            c.close();
            database.close();
        }

        return retV;
    }

    /**
     * when creating database, we need to create a table too
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this only for a new database file; IF NOT EXISTS keeps the
        // statement from failing if the table is already there.
        if (db != null) {
            db.execSQL(CREATE_NEST_OBJECTS_TABLE_STR);
        }
    }

    /**
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //currently not supported
    }
}
