/*
 * Stores Zigbee device records and their last-known readings in a local SQLite database opened
 * through an SQLiteOpenHelper. One shared instance from getInstance owns the helper, and each data
 * method asks it for a database, runs one operation on one table and returns plain values,
 * LYT_ZBDeviceObj lists or JSON arrays. The device table's autoincrement _id is what the other
 * methods take as the node ID. On/off, color and luminance keep a row per node current by updating
 * it and inserting only when nothing matched, while temperature and humidity append a row per
 * reading and read back the newest. The data methods are synchronized on the instance, but open,
 * close and the helper getter are not.
 */
package com.valnofen.lyt.zigbee.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lazily created singleton; callers reach it only through getInstance, so every caller shares one
 * helper and one monitor for the synchronized methods.
 */
public class database {

    public static final String DB_NAME = "DB_lyt_Zigbee.db";
    /**
     * Raising this makes the helper call onUpgrade with the stored version on the next open, so
     * each new schema step needs a matching case in that switch.
     */
    public static final int DB_VERSION = 3;

    // Variable to hold the database instance
    private SQLiteDatabase mDb;

    private static LYT_Log log;

    /**
     * The sole instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static database mZbDbHelper; // static reference to new instance

    /**
     * Built when the singleton is constructed, so the application context must already be
     * available at the first getInstance call.
     */
    DbHelper mDbHelper = new DbHelper(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);

    /**
     * Being static synchronized stops two threads from both seeing null and building two
     * instances; the logger is re-created on every call, not only the first.
     */
    public final static synchronized database getInstance() {
        if (mZbDbHelper == null) {
            mZbDbHelper = new database();
        }

        log = new LYT_Log(database.class);

        return mZbDbHelper;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private database() {
    }

    /**
     * Stores a writable handle in mDb; the data methods below do not use it and fetch their own
     * handle from the helper instead.
     */
    public void open() {
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Reads mDb, which only open() sets, so open() must have run before this is called.
     */
    public void close() {
        if (mDb.isOpen()) {
            mDb.close();
        }
    }

    /**
     * Exposes the same helper every data method uses, so outside code works on the same database
     * file and version.
     */
    public SQLiteOpenHelper getLYTDBSQLiteOpenHelper() {
        return mDbHelper;
    }


    /**
     * Inner, not static, class so it can read the outer class's CREATE and ALTER strings when the
     * schema is built.
     */
    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Called only when the database is created for the first time.
        @Override
        public void onCreate(SQLiteDatabase _db) {
            // The device table must exist before the ALTER at the end of this method, which adds a
            // column to it.
            _db.execSQL(CREATE_ZB_TABLE_STR);
            _db.execSQL(LYT_ZB_DEV_ON_OFF_STATE_TABLE_STR);
            _db.execSQL(LYT_ZB_DEV_COLOR_TABLE_STR);
            _db.execSQL(LYT_ZB_DEV_LUMINANCE_TABLE_STR);
            _db.execSQL(CREATE_ZB_TEMPERATURE_TABLE_STR);
            _db.execSQL(CREATE_ZB_HUMIDITY_TABLE_STR);
            // CREATE_ZB_TABLE_STR has no IEEE_address column, so a fresh install gets it here and
            // ends up with the same device schema as an upgraded one.
            _db.execSQL(ADD_IEEE_ADDRESS_COLUMN);
        }

        // Called when the database version is upgraded.
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
                              int _newVersion) {

            // With DB_VERSION at 3 the stored version here is 1 or 2; case 1 has no break on
            // purpose, so a version-1 database gets the two sensor tables and then falls into the
            // IEEE column step.
            switch (_oldVersion) {
                case 1:
                    _db.execSQL(CREATE_ZB_TEMPERATURE_TABLE_STR);
                    _db.execSQL(CREATE_ZB_HUMIDITY_TABLE_STR);
                case 2:
                // onUpgrade only runs when the stored version is below DB_VERSION, so with the
                // version at 3 this label is reached only by falling through from the labels above
                // it.
                case 3:
                    _db.execSQL(ADD_IEEE_ADDRESS_COLUMN);
                    break;
                default:
                    break;
            }

        }

    }

    private static final String ZB_HUMIDITY_TABLE = "ZB_HUMIDITY";

    private static class ZB_HUMIDITY_TABLE_COLUMN {
        static final String _id = "_id";
        static final String ZBNodeID = "ZBNodeID";
        static final String humidity = "humidity";
        static final String timeStamp = "timeStamp";
    }
    /**
     * A reading stored without a humidity value reads back as -100; setHumidity always supplies
     * one.
     */
    private static final String CREATE_ZB_HUMIDITY_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + ZB_HUMIDITY_TABLE + "("
            + ZB_HUMIDITY_TABLE_COLUMN._id + " integer primary key autoincrement,"
            + ZB_HUMIDITY_TABLE_COLUMN.ZBNodeID + " integer not null, "
            + ZB_HUMIDITY_TABLE_COLUMN.humidity + " float default -100, "
            + ZB_HUMIDITY_TABLE_COLUMN.timeStamp + " text not null)";

    private static final String ZB_TEMPERATURE_TABLE = "ZB_TEMPERATURE";

    private static class ZB_TEMPERATURE_TABLE_COLUMN {
        static final String _id = "_id";
        static final String ZBNodeID = "ZBNodeID";
        static final String temperature = "temperature";
        static final String temperatureType = "temperatureType";
        static final String timeStamp = "timeStamp";
    }
    /**
     * Same layout as the humidity table plus a free-text unit or type column; a missing
     * temperature defaults to -100.
     */
    private static final String CREATE_ZB_TEMPERATURE_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + ZB_TEMPERATURE_TABLE + "("
            + ZB_TEMPERATURE_TABLE_COLUMN._id + " integer primary key autoincrement,"
            + ZB_TEMPERATURE_TABLE_COLUMN.ZBNodeID + " integer not null, "
            + ZB_TEMPERATURE_TABLE_COLUMN.temperature + " float default -100, "
            + ZB_TEMPERATURE_TABLE_COLUMN.temperatureType + " text,"
            + ZB_TEMPERATURE_TABLE_COLUMN.timeStamp + " text not null)";

    public static final String LYT_ZB_DEV_ON_OFF_STATE_TABLE = "LYT_ZW_DEV_ON_OFF_STATE";

    private static class LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN {
        static final String _id = "_id";
        static final String NodeID = "nodeID";
        static final String onOffState = "state";
        static final String timeStamp = "timeStamp";

    }

    /**
     * nodeID is neither unique nor indexed, so at most one row per node holds only as long as
     * every write goes through the update-first setter.
     */
    private static final String LYT_ZB_DEV_ON_OFF_STATE_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + LYT_ZB_DEV_ON_OFF_STATE_TABLE + "("
            + LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN._id + " integer primary key autoincrement, "
            + LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.NodeID + " integer, "
            + LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.onOffState + " integer default 0 , "
            + LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.timeStamp + " text not null)";

    public static final String LYT_ZB_DEV_COLOR_TABLE = "LYT_ZB_DEV_COLOR_STATE";

    private static class LYT_ZB_DEV_COLOR_TABLE_COLUMN {
        static final String _id = "_id";
        static final String NodeID = "nodeID";
        static final String color = "color";
        static final String timeStamp = "timeStamp";

    }

    /**
     * The color column is declared integer, but set_Last_Saved_Color writes JSON text; SQLite
     * keeps non-numeric text as text, and the getter reads it with getString.
     */
    private static final String LYT_ZB_DEV_COLOR_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + LYT_ZB_DEV_COLOR_TABLE + "("
            + LYT_ZB_DEV_COLOR_TABLE_COLUMN._id + " integer primary key autoincrement, "
            + LYT_ZB_DEV_COLOR_TABLE_COLUMN.NodeID + " integer, "
            + LYT_ZB_DEV_COLOR_TABLE_COLUMN.color + " integer default 0 , "
            + LYT_ZB_DEV_COLOR_TABLE_COLUMN.timeStamp + " text not null)";

    public static final String LYT_ZB_DEV_LUMINANCE_TABLE = "LYT_ZB_DEV_LUMINANCE_STATE";

    private static class LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN {
        static final String _id = "_id";
        static final String NodeID = "nodeID";
        static final String luminance = "luminance";
        static final String timeStamp = "timeStamp";

    }

    private static final String LYT_ZB_DEV_LUMINANCE_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + LYT_ZB_DEV_LUMINANCE_TABLE + "("
            + LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN._id + " integer primary key autoincrement, "
            + LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.NodeID + " integer, "
            + LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.luminance + " integer default 0 , "
            + LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.timeStamp + " text not null)";


    public static final String ZB_TABLE_NAME = "MAZE_ZIGBEE_DEVICE_LIST";
    /**
     * Rows already in the table when this runs get IEEE_address 0, the column default.
     */
    private static final String ADD_IEEE_ADDRESS_COLUMN = "ALTER TABLE " + ZB_TABLE_NAME + " ADD COLUMN " + ZB_TABLE_COLUMN.IEEE_address + " INTEGER DEFAULT 0";

    /**
     * Public so callers can name columns; ZBNetworkAddress names the column "ZBNodeID", and _id is
     * the value the other methods treat as the node ID.
     */
    public static class ZB_TABLE_COLUMN {

        public static final String IEEE_address = "IEEE_address";

        public static final String _id = "_id";

        public static final String ZBNetworkAddress = "ZBNodeID";

        public static final String description = "description";
        public static final String ZBDeviceType = "ZBDeviceType";

        public static final String reachable = "reachable";

        public static final String autoCheckReachable = "autoCheckReachable";

        public static final String info = "info";

    }

    /**
     * Device rows hold the network address, a text description, the numeric type code, reachable
     * and autoCheckReachable flags as integers, and free-form info text.
     */
    private static final String CREATE_ZB_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + ZB_TABLE_NAME + "("
            + ZB_TABLE_COLUMN._id + " integer primary key autoincrement,"
            + ZB_TABLE_COLUMN.ZBNetworkAddress + " integer not null, "
            + ZB_TABLE_COLUMN.description + " text, "
            + ZB_TABLE_COLUMN.ZBDeviceType + " int, "
            + ZB_TABLE_COLUMN.reachable + " int,"
            + ZB_TABLE_COLUMN.autoCheckReachable + " int,"
            + ZB_TABLE_COLUMN.info + " text)";


    //LYT ZB_REACHABLE_DEVICE
    public synchronized boolean setZBDevReachable(int zbNodeID, boolean isReachable, boolean changed) {
        // Writes 1 or 0 to the reachable flag of the row whose _id equals zbNodeID; it returns
        // true only if such a row existed, and the changed argument is not read.
        boolean result = false;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();


        if (isReachable == true) {
            values.put(ZB_TABLE_COLUMN.reachable, 1);
        } else {
            values.put(ZB_TABLE_COLUMN.reachable, 0);
        }

        // Update returns the number of matched rows, so an unknown node gives 0 and the method
        // returns false.
        int updatedRows = db.update(ZB_TABLE_NAME, values,
                ZB_TABLE_COLUMN._id + "=?", new String[]{String.valueOf(zbNodeID)});

        if (updatedRows != 0)
            result = true;

        return result;
    }

    public synchronized void updateZBDevInfoColumn(int nodeID, String infoStr) {
        // Overwrites the info text of the row with this _id; an unknown id changes nothing, and
        // the caller cannot tell.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        ContentValues values = new ContentValues();

        values.put(ZB_TABLE_COLUMN.info, infoStr);

        db.update(ZB_TABLE_NAME, values,
                ZB_TABLE_COLUMN._id + "=?", new String[]{String.valueOf(nodeID)});
    }

    public synchronized String getZBDeviceInfo(int nodeID) {
        // Stays null when no row has this _id, and also when the row's info column is SQL NULL.
        String info = null;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = db.query(ZB_TABLE_NAME, null, ZB_TABLE_COLUMN._id + "=?",
                new String[]{String.valueOf(nodeID)}, null, null, database.ZB_TABLE_COLUMN._id);

        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent; info is
        // part of the CREATE statement, so it is always there.
        int devTypeColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.info);

        if (c.moveToFirst()) {
            info = c.getString(devTypeColumnIndex);
        }

        return info;
    }


    /**
     * Reads every device row in _id order and builds one LYT_ZBDeviceObj per row.
     */
    public synchronized ArrayList<LYT_ZBDeviceObj> getAllZbDevInDb() {
        ArrayList<LYT_ZBDeviceObj> zbDevList = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = db.query(ZB_TABLE_NAME, null, null, null, null, null,
                database.ZB_TABLE_COLUMN._id);

        // Column indices are looked up once before the loop, because the cursor's layout is the
        // same for every row.
        int nodeIDColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN._id);
        int desColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.description);

        int devTypeColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBDeviceType);

        int reachableColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.reachable);

        int networkaddrindex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBNetworkAddress);

        // This column exists only after the ALTER in onCreate or onUpgrade has run; without it
        // this lookup throws.
        int ieeaddrindex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.IEEE_address);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list comes back.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            // Only a stored 1 counts as reachable; 0, any other number and NULL (read as 0) all
            // give false.
            boolean reachable = c.getInt(reachableColumnIndex) == 1 ? true
                    : false;

            // Arguments are the type mapped from its stored code, the row _id, the description,
            // the flag, the "ZBNodeID" network address and the 64-bit IEEE address read as a long.
            LYT_ZBDeviceObj tmp_ZBDevice = new LYT_ZBDeviceObj(
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(devTypeColumnIndex)),
                    c.getInt(nodeIDColumnIndex),
                    c.getString(desColumnIndex),
                    reachable,
                    c.getInt(networkaddrindex),
                    c.getLong(ieeaddrindex));

            zbDevList.add(tmp_ZBDevice);

            c.moveToNext();
        }


        // Closing the handle from the helper closes the helper's shared database; the next
        // getReadableDatabase call opens it again.
        c.close();
        db.close();

        return zbDevList;
    }

    /**
     * Same row-to-object mapping as getAllZbDevInDb, limited to rows whose stored type code equals
     * the enum's type_code.
     */
    public synchronized ArrayList<LYT_ZBDeviceObj> getTargetZBDevTypeListInDb(ConstantValueLYT.LYT_ENTITY_TYPE TargetZBdevType) {
        ArrayList<LYT_ZBDeviceObj> ZBDeviceList = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = db.query(ZB_TABLE_NAME, null, ZB_TABLE_COLUMN.ZBDeviceType + "=?",
                new String[]{String.valueOf(TargetZBdevType.type_code)}, null, null,
                database.ZB_TABLE_COLUMN._id);

        int nodeIDColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN._id);
        int desColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.description);

        int devTypeColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBDeviceType);

        int reachableColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.reachable);

        int networkaddrindex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBNetworkAddress);

        int ieeaddrindex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.IEEE_address);

        c.moveToFirst();

        while (!c.isAfterLast()) {

            boolean reachable = c.getInt(reachableColumnIndex) == 1 ? true
                    : false;

            LYT_ZBDeviceObj tmp_ZBDevice = new LYT_ZBDeviceObj(
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(devTypeColumnIndex)),
                    c.getInt(nodeIDColumnIndex),
                    c.getString(desColumnIndex),
                    reachable,
                    c.getInt(networkaddrindex),
                    c.getLong(ieeaddrindex));

            ZBDeviceList.add(tmp_ZBDevice);

            c.moveToNext();
        }


        c.close();
        db.close();

        return ZBDeviceList;
    }


    //return 0 if the device is not found
    public synchronized int getZBDeviceType(int nodeID) {
        // Returns the raw stored type code, or 0 when no row has this _id.
        int type = 0;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = db.query(ZB_TABLE_NAME, null, database.ZB_TABLE_COLUMN._id + "=?",
                new String[]{String.valueOf(nodeID)}, null, null,
                database.ZB_TABLE_COLUMN._id);

        int devTypeColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBDeviceType);
        if (c.moveToFirst()) {
            type = c.getInt(devTypeColumnIndex);
        }

        return type;
    }

    //return null if the device is not found
    public synchronized LYT_ZBDeviceObj getZBDevInDb(int type, long id) {

        // Returns null unless one row matches both the _id and the type code.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        // Both values are numbers, so they are concatenated into the SQL without quotes.
        String STR_QUERY = "SELECT * FROM " +
                ZB_TABLE_NAME + " WHERE " +
                ZB_TABLE_COLUMN._id + " = " + id
                + " AND " +
                ZB_TABLE_COLUMN.ZBDeviceType + " = " + type;

        Cursor c = db.rawQuery(STR_QUERY, null);

        int nodeIDColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN._id);
        int desColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.description);

        int devTypeColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBDeviceType);

        int reachableColumnIndex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.reachable);

        int networkaddrindex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.ZBNetworkAddress);

        int ieeaddrindex = c
                .getColumnIndexOrThrow(database.ZB_TABLE_COLUMN.IEEE_address);

        LYT_ZBDeviceObj tmp_ZBDevice = null;

        if (c.moveToFirst()) {

            boolean reachable = c.getInt(reachableColumnIndex) == 1 ? true
                    : false;
            tmp_ZBDevice = new LYT_ZBDeviceObj(
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(devTypeColumnIndex)),
                    c.getInt(nodeIDColumnIndex),
                    c.getString(desColumnIndex),
                    reachable,
                    c.getInt(networkaddrindex),
                    c.getLong(ieeaddrindex));
        }

        c.close();
        db.close();

        return tmp_ZBDevice;
    }

    /**
     * Adds a device, or refreshes a known one, keyed by IEEE address; it returns the row _id, or
     * -1 on failure.
     */
    public synchronized long addNewZigBeeDeviceToDB(int zbNetworkAddress, int devType, boolean reachable, long IEEE_address) {

        boolean must_update = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Looks for an existing row with this IEEE address; an address of 0 also matches rows that
        // got the default 0 when the column was added.
        Cursor c = db.query(ZB_TABLE_NAME, null,
                ZB_TABLE_COLUMN.IEEE_address + " = ?",
                new String[]{String.valueOf(IEEE_address)},
                null, null, null);

        long rVal;
        // A fresh cursor sits before the first row, so moveToNext lands on the first match and
        // returns false only when nothing matched.
        if (!c.moveToNext()) {

            ContentValues values = new ContentValues();

            values.put(ZB_TABLE_COLUMN.ZBNetworkAddress, zbNetworkAddress);
            // The initial description is derived from the device type code; updateZbDevDescription
            // can replace it later.
            values.put(ZB_TABLE_COLUMN.description, ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtypeDescription(LytApplication.getAppContext(), devType));
            values.put(ZB_TABLE_COLUMN.ZBDeviceType, devType);
            // The boolean is bound as 1 or 0, which is what the readers' "== 1" check expects.
            values.put(ZB_TABLE_COLUMN.reachable, reachable);
            values.put(ZB_TABLE_COLUMN.IEEE_address, IEEE_address);

            // insert returns the new row's _id, or -1 if the insert failed.
            rVal = db.insert(ZB_TABLE_NAME, null, values);

            // The event gets the device read back by its new _id and the same type, so it sees
            // what was actually stored; no event is raised when the insert failed.
            if (rVal != -1) {
                // notify that a new device has been added
                Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, getZBDevInDb(devType, rVal), LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);
            }
        } else {
            // Example: an IEEE address already stored at _id 5 with network address 100, called
            // with 200, returns 5, changes the network address to 200 and raises no event.
            rVal = c.getLong(c.getColumnIndex(ZB_TABLE_COLUMN._id));
            must_update = true;
        }

        c.close();
        // The cursor is closed before this update runs, and only the network address is changed;
        // the type, description and reachable flag keep their stored values.
        if (must_update) {
            int updatedRows;
            ContentValues values = new ContentValues();

            values.put(ZB_TABLE_COLUMN.ZBNetworkAddress, zbNetworkAddress);
            updatedRows = db.update(ZB_TABLE_NAME, values,
                    ZB_TABLE_COLUMN.IEEE_address + "=?", new String[]{String.valueOf(IEEE_address)});
            // If the row vanished between the lookup and the update, the caller gets -1 rather
            // than the stale _id.
            if (updatedRows == 0)
                rVal = -1;
        }
        db.close();
        return rVal;
    }

    /**
     * Deletes the device row with this _id and reports whether any row went; rows for the node in
     * the state and sensor tables are left as they are.
     */
    public synchronized boolean removeZigBeeDeviceFromDB(int zigBeeDeviceID) {
        boolean isRemoved = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        int deletedRowNum = db.delete(ZB_TABLE_NAME,
                database.ZB_TABLE_COLUMN._id + " = ?",
                new String[]{String.valueOf(zigBeeDeviceID)});

        if (deletedRowNum > 0) {
            isRemoved = true;
        }

        return isRemoved;
    }


    public synchronized int get_Last_Saved_ON_OFF_state(int nodeID) {

        // Returns 0 when no state row exists for the node, so an unknown node reads as off.
        int on_off = 0;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // No ordering is given; the setter keeps a single row per node, so the first row is that
        // row.
        Cursor c = db.query(LYT_ZB_DEV_ON_OFF_STATE_TABLE, null, LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.NodeID + "=?",
                new String[]{String.valueOf(nodeID)}, null, null,
                null);

        int stateColumnIndex = c
                .getColumnIndexOrThrow(LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.onOffState);

        if (c.moveToFirst()) {
            on_off = c.getInt(stateColumnIndex);
        }

        c.close();
        db.close();
        return on_off;
    }

    /**
     * Upsert: update the node's row and insert only if none matched. Example: the first call for
     * node 7 inserts {7, val, timeStamp}; later calls update that row in place. It returns false
     * only when that insert fails.
     */
    public synchronized boolean set_Last_Saved_ON_OFF_state(int nodeID, int val) {
        boolean result = true;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.onOffState, val);
        String timeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis()).toString();
        // The color column class's timeStamp constant has the same text, "timeStamp", so this
        // writes the on/off table's timestamp column.
        values.put(LYT_ZB_DEV_COLOR_TABLE_COLUMN.timeStamp, timeStamp);

        int updatedRows = db.update(LYT_ZB_DEV_ON_OFF_STATE_TABLE, values,
                LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.NodeID + "=?", new String[]{String.valueOf(nodeID)});

        if (updatedRows <= 0) {
            // nodeID is added only for the insert, because the update already matches on it in the
            // WHERE clause.
            values.put(LYT_ZB_DEV_ON_OFF_STATE_TABLE_COLUMN.NodeID, nodeID);

            long rowId = db.insert(LYT_ZB_DEV_ON_OFF_STATE_TABLE, null, values);

            // The handle is closed only on the insert path; after a successful update it stays
            // open.
            db.close();
            if (rowId == -1) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Always returns an array of three ints, falling back to 0,0,0 whenever nothing usable is
     * stored.
     */
    public synchronized int[] get_Last_Saved_Color(int nodeID) {

        int[] color = new int[3];

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = db.query(LYT_ZB_DEV_COLOR_TABLE, null, LYT_ZB_DEV_COLOR_TABLE_COLUMN.NodeID + "=?",
                new String[]{String.valueOf(nodeID)}, null, null,
                null);

        int stateColumnIndex = c
                .getColumnIndexOrThrow(LYT_ZB_DEV_COLOR_TABLE_COLUMN.color);

        // If no row exists this stays empty, which JSONArray cannot parse, so the catch below
        // leaves 0,0,0.
        String val = "";

        if (c.moveToFirst()) {
            val = c.getString(stateColumnIndex);
        }

        c.close();
        db.close();

        // A row whose color is SQL NULL skips parsing and returns the freshly allocated zero
        // array.
        if (val != null) {
            try {
                JSONArray ja = new JSONArray(val);
                // Parsing of the stored JSON is left to RGBCapability; a null result is replaced
                // with zeros so callers never receive null.
                color = RGBCapability.getRGBIntArray(ja);
                if (color == null) {
                    color = new int[3];
                }

            } catch (JSONException ex) {
                // An int array starts out zeroed, so these writes keep the fallback clear when the
                // stored text is not a JSON array.
                color[0] = 0;
                color[1] = 0;
                color[2] = 0;
            }
        }


        return color;

    }

    /**
     * color must hold at least three entries; they are stored as the JSON text from
     * RGBCapability.getRGBJsonArray so that get_Last_Saved_Color can parse them back.
     */
    public synchronized boolean set_Last_Saved_Color(int nodeID, int[] color) {
        boolean result = true;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();

        String val = RGBCapability.getRGBJsonArray(color[0], color[1], color[2]).toString();
        values.put(LYT_ZB_DEV_COLOR_TABLE_COLUMN.color, val);

        String timeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis()).toString();
        values.put(LYT_ZB_DEV_COLOR_TABLE_COLUMN.timeStamp, timeStamp);

        int updatedRows = db.update(LYT_ZB_DEV_COLOR_TABLE, values,
                LYT_ZB_DEV_COLOR_TABLE_COLUMN.NodeID + "=?", new String[]{String.valueOf(nodeID)});

        // It returns at once after a successful update and leaves the handle open; only the insert
        // path closes it.
        if (updatedRows > 0) {
            return true;
        }

        // As with the on/off state, nodeID is needed only when a new row is created.
        values.put(LYT_ZB_DEV_COLOR_TABLE_COLUMN.NodeID, nodeID);

        long rowId = db.insert(LYT_ZB_DEV_COLOR_TABLE, null, values);

        db.close();
        result = rowId != -1;

        return result;
    }

    public synchronized int get_Last_Saved_Luminance(int nodeID) {


        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Rows are filtered on the node ID; without an ordering the first row is taken, and the
        // setter keeps one row per node.
        Cursor c = db.query(LYT_ZB_DEV_LUMINANCE_TABLE, null, LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.NodeID + "=?",
                new String[]{String.valueOf(nodeID)}, null, null,
                null);

        // The lookup is by LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.luminance.
        int stateColumnIndex = c
                .getColumnIndexOrThrow(LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.luminance);

        // Returns 0 when the node has no stored luminance.
        int val = 0;

        if (c.moveToFirst()) {
            val = c.getInt(stateColumnIndex);
        }

        c.close();
        db.close();

        return val;

    }

    /**
     * Same update-then-insert pattern as set_Last_Saved_ON_OFF_state; it returns false only when
     * the insert fails.
     */
    public synchronized boolean set_Last_Saved_Luminance(int nodeID, int luminance) {
        boolean result = true;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();

        values.put(LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.luminance, luminance);

        String timeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis()).toString();
        values.put(LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.timeStamp, timeStamp);

        int updatedRows = db.update(LYT_ZB_DEV_LUMINANCE_TABLE, values,
                LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.NodeID + "=?", new String[]{String.valueOf(nodeID)});

        if (updatedRows <= 0) {
            values.put(LYT_ZB_DEV_LUMINANCE_TABLE_COLUMN.NodeID, nodeID);

            long rowId = db.insert(LYT_ZB_DEV_LUMINANCE_TABLE, null, values);

            db.close();
            if (rowId == -1) {
                result = false;
            }
        }

        return result;
    }
    // temperature
    public synchronized void setTemperature(int nodeID, float tempVal, String tempType) {

        // Timestamp.toString gives the JDBC text format, which fills the non-null timeStamp
        // column.
        String timeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis()).toString();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put(ZB_TEMPERATURE_TABLE_COLUMN.ZBNodeID, nodeID);
        values.put(ZB_TEMPERATURE_TABLE_COLUMN.temperature, tempVal);
        values.put(ZB_TEMPERATURE_TABLE_COLUMN.temperatureType, tempType);
        values.put(ZB_TEMPERATURE_TABLE_COLUMN.timeStamp, timeStamp);

        // Every call appends a new row, so the table keeps a history of readings rather than a
        // single value per node.
        db.insert(ZB_TEMPERATURE_TABLE, null, values);
        db.close();

    }

    public synchronized String getTemperature(int nodeID) {
        // Null when the node has no temperature rows.
        String val = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // latest temperature sample of the node
        String QueStr = "select * from "+ ZB_TEMPERATURE_TABLE +" where " +ZB_TEMPERATURE_TABLE_COLUMN.ZBNodeID + " = " + String.valueOf(nodeID) +
                " order by _id desc limit 1";
        Cursor c = db.rawQuery(QueStr, null);

        int temperatureColumnIndex = c.getColumnIndexOrThrow(ZB_TEMPERATURE_TABLE_COLUMN.temperature);

        if (c.moveToFirst()) {

            // The float is returned as text, for example 21.5f becomes "21.5"; the stored
            // temperatureType is not returned.
            val = String.valueOf( c.getFloat(temperatureColumnIndex));
        }

        c.close();
        db.close();
        return val;
    }

    // humidity
    public synchronized void setHumidity(int nodeID, float humidityVal) {
        // Like setTemperature, this appends one row per reading with a JDBC-format timestamp.
        String timeStamp = new Timestamp(Calendar.getInstance().getTimeInMillis()).toString();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put(ZB_HUMIDITY_TABLE_COLUMN.ZBNodeID, nodeID);
        values.put(ZB_HUMIDITY_TABLE_COLUMN.humidity, humidityVal);
        values.put(ZB_HUMIDITY_TABLE_COLUMN.timeStamp, timeStamp);

        db.insert(ZB_HUMIDITY_TABLE, null, values);
        db.close();

    }

    public synchronized String getHumidity(int nodeID) {
        // Null when the node has no humidity rows; getHumidity takes the row with the highest _id,
        // which is the most recently inserted.
        String val = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // latest humidity sample of the node
        String QueStr = "select * from "+ ZB_HUMIDITY_TABLE +" where "+ ZB_HUMIDITY_TABLE_COLUMN.ZBNodeID +" = " + String.valueOf(nodeID) +
                " order by _id desc limit 1";
        Cursor c = db.rawQuery(QueStr, null);

        int humidityColumnIndex = c.getColumnIndexOrThrow(ZB_HUMIDITY_TABLE_COLUMN.humidity);

        if (c.moveToFirst()) {

            // The value is returned as text, so callers parse it back if they need a number.
            val = String.valueOf( c.getFloat(humidityColumnIndex));
        }

        c.close();
        db.close();
        return val;
    }


    /**
     * Sets the description of the device row with this _id; an unknown id updates nothing, and no
     * result is returned.
     */
    public synchronized void updateZbDevDescription(int nodeID, String newDescription) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        ContentValues values = new ContentValues();

        values.put(ZB_TABLE_COLUMN.description, newDescription);

        db.update(ZB_TABLE_NAME, values,
                ZB_TABLE_COLUMN._id + "=?", new String[]{String.valueOf(nodeID)});

        db.close();
    }

    /**
     * Stores the program as JSON text in the device's info column through updateZBDevInfoColumn;
     * the returned flag is never changed, so the result is false whatever the update matched.
     */
    public synchronized boolean setProg(int nodeID, JSONArray prog) {
        boolean bRet = false;
        // Re-entering a synchronized method on the same instance is allowed, because Java monitors
        // are reentrant.
        updateZBDevInfoColumn(nodeID, prog.toString());
        return bRet;
    }

    /**
     * Reads back what setProg stored; the result is null when there is no row, the info is NULL,
     * or the text is not a JSON array.
     */
    public synchronized JSONArray getProg(int nodeID) {

        JSONArray rVal = null;
        String info = getZBDeviceInfo(nodeID);
        if (info != null) {
            try {
                // The info column is shared with updateZBDevInfoColumn, so text written there that
                // is not a JSON array parses to nothing here and yields null.
                rVal = new JSONArray(info);
            } catch (JSONException jsonEx) {
            }
        }

        return rVal;
    }
}
