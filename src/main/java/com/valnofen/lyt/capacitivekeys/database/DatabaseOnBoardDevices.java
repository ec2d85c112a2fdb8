/*
 * Keeps the app's on-board devices in a local SQLite database. One table lists each device by node
 * id, type, description, reachability and a free-form info text. Three more tables hold the last
 * saved on/off state, colour and luminance for each node. Callers get the single instance from
 * getInstance, and the inner helper creates the schema. Each data method then takes a database
 * from that helper, runs a query or update keyed by node id, and maps rows to device objects or
 * plain values. init seeds the keys and microphone devices and stores a default program for the
 * keys as JSON in the info column, which setProg and getProg write and read.
 */
package com.valnofen.lyt.capacitivekeys.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseOnBoardDevices{

    /**
     * Node ids that init uses for the capacitive keys and the microphone; they are stored in the
     * OBDNodeID column, not in _id.
     */
    public static final int KEYS_ID = 1;
    public static final int MIC_ID = 2;
    /**
     * Database info
     */
    public final static String DB_NAME = "DB_lyt_OnBoardDevices.db";
    /**
     * Handed to DbHelper; an existing database file with a lower stored version goes through
     * onUpgrade when it is first opened.
     */
    public final static int DB_VERSION = 2;

    //ON_BOARD_DEVICE_LIST TABLE
    public final static String OBD_TABLE_NAME = "ON_BOARD_DEVICE_LIST";
    /**
     * OBDNodeID is not declared unique, so one row per node is kept only by addNewOBDToDB checking
     * for the id before inserting; reachable holds 1 or 0.
     */
    private static final String CREATE_OBD_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + OBD_TABLE_NAME + "(" +
            OBD_TABLE_COLUMN._id +	" integer primary key autoincrement," +
            OBD_TABLE_COLUMN.OBDNodeID + " integer not null, " +
            OBD_TABLE_COLUMN.description + " text, " +
            OBD_TABLE_COLUMN.OBDType + " int, " +
            OBD_TABLE_COLUMN.reachable +" int," +
            OBD_TABLE_COLUMN.autoCheckReachable + " int,"+
            OBD_TABLE_COLUMN.info + " text)";
    /**
     * The default 0 with not null lets SQLite add the column to a table that already has rows,
     * giving each existing row the value 0.
     */
    private static final String ALTER_TABLE_OBD_DEVICE="ALTER TABLE "+OBD_TABLE_NAME + " ADD "+ OBD_TABLE_COLUMN.change_state_generation_event + " int default 0 not null";

    /**
     * Assigned only in open, so close must not be called before open.
     */
    private SQLiteDatabase mDb;
    /**
     * Built with the application context while the instance is constructed; the database file
     * itself is opened or created only on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    DbHelper mDbHelper = new DbHelper(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
    //LYT_OBD_COLOR_STATE TABLE
    public final static String LYT_OBD_COLOR_TABLE = "LYT_OBD_COLOR_STATE";
    /**
     * The color column holds the JSON array text written by set_Last_Saved_Color; SQLite keeps
     * such non-numeric text as text despite the integer declaration.
     */
    private static final String LYT_OBD_COLOR_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + LYT_OBD_COLOR_TABLE + "(" +
            "_id integer primary key autoincrement, " +
            "nodeID integer, " +
            "color integer default 0 , " +
            "timeStamp text not null)";

    //LYT_OBD_DEV_LUMINANCE_STATE TABLE
    public final static String LYT_OBD_LUMINANCE_TABLE = "LYT_OBD_DEV_LUMINANCE_STATE";
    private static final String LYT_OBD_LUMINANCE_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + LYT_OBD_LUMINANCE_TABLE + "(" +
            "_id integer primary key autoincrement, " +
            "nodeID integer, " +
            "luminance integer default 0 , " +
            "timeStamp text not null)";

    //LYT_OBD_ON_OFF_STATE TABLE
    public final static String LYT_OBD_ON_OFF_STATE_TABLE = "LYT_OBD_ON_OFF_STATE";
    /**
     * The setters in this class update first and insert only when no row matched, which keeps one
     * row per nodeID through these methods.
     */
    private static final String LYT_OBD_ON_OFF_STATE_TABLE_STR = "CREATE TABLE IF NOT EXISTS "+LYT_OBD_ON_OFF_STATE_TABLE+"("+
            "_id integer primary key autoincrement, " +
            "nodeID integer, " +
            "state integer default 0 , " +
            "timeStamp text not null)";

    /**
     * Column names of the device list table; the trailing comments give the Java type each value
     * is read or written as.
     */
    public static class OBD_TABLE_COLUMN {
        public static final String _id = "_id"; //long
        public static final String OBDNodeID = "OBDNodeID"; //int
        public static final String description = "description"; //String
        public static final String OBDType = "OBDType"; //int
        public static final String reachable = "reachable"; //int
        public static final String change_state_generation_event = "change_state_generation_event"; //int
        public static final String autoCheckReachable = "autoCheckReachable"; //int
        public static final String info = "info";
    }

    /**
     * addNewOBDToDB returns true only when it inserted a new row, so the default program is
     * written only the first time the keys row is created. A program saved later with setProg is
     * therefore not overwritten on the next init. The microphone gets no program.
     */
    public void init(){
        boolean bRetKeys =  addNewOBDToDB(KEYS_ID, ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code, true);
        if(bRetKeys){
            setProg(KEYS_ID, new LYT_DomoticaDevObj.RemoteProg(4).toJson());
        }
        addNewOBDToDB(MIC_ID, ConstantValueLYT.LYT_ENTITY_TYPE.MICROPHONE.type_code, true);
    }


    private static LYT_Log log;
    private static DatabaseOnBoardDevices mOBDDbHelper=null;
    /**
     * Creates the instance on first call only; synchronized so two threads cannot each build one.
     * The logger is rebuilt on every call.
     */
    public static final synchronized DatabaseOnBoardDevices getInstance(){
        if(mOBDDbHelper==null) mOBDDbHelper = new DatabaseOnBoardDevices();
        log = new LYT_Log(DatabaseOnBoardDevices.class);
        return mOBDDbHelper;
    }
    private DatabaseOnBoardDevices() {

    }
    public void open() {
        mDb = mDbHelper.getWritableDatabase();
    }
    public void close() {
        if (mDb.isOpen()) mDb.close();
    }
    public SQLiteOpenHelper getLYTDBSQLiteOpenHelper(){
        return mDbHelper;
    }

    /**
     * Owns schema creation and upgrade for DB_NAME; the outer class reaches the database only
     * through this helper.
     */
    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Creates the device table and the three state tables, and then adds the event column
            // with the same ALTER used on upgrade. This gives a fresh database the same columns as
            // an upgraded one; the ALTER must run after the CREATE.
            _db.execSQL(CREATE_OBD_TABLE_STR);
            _db.execSQL(LYT_OBD_ON_OFF_STATE_TABLE_STR);
            _db.execSQL(LYT_OBD_COLOR_TABLE_STR);
            _db.execSQL(LYT_OBD_LUMINANCE_TABLE_STR);
            _db.execSQL(ALTER_TABLE_OBD_DEVICE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // A database created at version 1 lacks change_state_generation_event, so it gets the
            // column through the ALTER statement.
            switch(oldVersion){
                case 1:
                case 2:
                    _db.execSQL(ALTER_TABLE_OBD_DEVICE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the flag as 1 or 0 and returns true when at least one row has this node id; an
     * unknown node gives false and changes nothing.
     */
    public synchronized boolean setOBDDevReachable(int obdNodeID,boolean isReachable){
        boolean isUpdated = false;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        if(isReachable) values.put(OBD_TABLE_COLUMN.reachable, 1);
        else values.put(OBD_TABLE_COLUMN.reachable, 0);
        int i = db.update(OBD_TABLE_NAME, values, OBD_TABLE_COLUMN.OBDNodeID + "=?",
                new String[] {String.valueOf(obdNodeID)});
        isUpdated = (i==0)? false : true;
        return isUpdated;
    }

    /**
     * Writes the text for every row with this node id; when no row matches, nothing changes and no
     * error is reported.
     */
    public synchronized void updateOBDInfoColumn(int nodeID, String infoStr){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBD_TABLE_COLUMN.info, infoStr);
        db.update(OBD_TABLE_NAME, values, OBD_TABLE_COLUMN.OBDNodeID
                        + "=?",
                new String[] { String.valueOf(nodeID) });
    }

    /**
     * Returns the info of the matching row with the lowest _id. It returns null when no row
     * matches or when info was never written, since a SQL NULL reads back as a null String.
     */
    public synchronized String getOBDInfo(int nodeID){
        String info=null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(OBD_TABLE_NAME, null,
                OBD_TABLE_COLUMN.OBDNodeID+"=?", new String[] { String.valueOf(nodeID) },null,null, OBD_TABLE_COLUMN._id);

        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent, before
        // any row is read.
        int devTypeColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.info);
        if (c.moveToFirst()) {
            info=c.getString(devTypeColumnIndex);
        }
        return info;
    }

    /**
     * Returns every device row ordered by node id. On an empty table moveToFirst leaves the cursor
     * after the last row, so the loop does not run and an empty list is returned.
     */
    public synchronized ArrayList<LYT_OnBoardDeviceObj> getAllOBDInDb(){
        ArrayList<LYT_OnBoardDeviceObj> obdList = new ArrayList<LYT_OnBoardDeviceObj>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(OBD_TABLE_NAME, null, null, null, null, null, OBD_TABLE_COLUMN.OBDNodeID);
        int nodeIDColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDNodeID);
        int desColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.description);
        int devTypeColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDType);
        int reachableColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.reachable);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Only the stored value 1 counts as reachable; any other value maps to false.
            boolean reachable= c.getInt(reachableColumnIndex)==1;
            // The stored integer type code is turned back into the enum through getLYTtype before
            // the device object is built.
            LYT_OnBoardDeviceObj tmp_OBD = new LYT_OnBoardDeviceObj(
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(devTypeColumnIndex)),
                    c.getInt(nodeIDColumnIndex),
                    c.getString(desColumnIndex),
                    reachable);
            obdList.add(tmp_OBD);
            c.moveToNext();
        }
        c.close();
        db.close();
        return obdList;
    }

    /**
     * Same mapping as getAllOBDInDb, limited to rows whose OBDType equals the enum's type_code and
     * ordered by node id.
     */
    public synchronized ArrayList<LYT_OnBoardDeviceObj> getTargetOBDTypeListInDb(ConstantValueLYT.LYT_ENTITY_TYPE TargetOBDType){
        ArrayList<LYT_OnBoardDeviceObj> OBDList = new ArrayList<LYT_OnBoardDeviceObj>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(OBD_TABLE_NAME, null,
                OBD_TABLE_COLUMN.OBDType+"=?",
                new String[] {String.valueOf(TargetOBDType.type_code)},
                null,
                null,
                OBD_TABLE_COLUMN.OBDNodeID);
        int nodeIDColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDNodeID);
        int desColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.description);
        int devTypeColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDType);
        int reachableColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.reachable);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            boolean reachable= c.getInt(reachableColumnIndex)==1;
            LYT_OnBoardDeviceObj tmp_OBD = new LYT_OnBoardDeviceObj(
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(devTypeColumnIndex)),
                    c.getInt(nodeIDColumnIndex),
                    c.getString(desColumnIndex),
                    reachable);
            OBDList.add(tmp_OBD);
            c.moveToNext();
        }
        c.close();
        db.close();
        return OBDList;
    }

    /**
     * Returns the type code of the lowest-_id row for the node, or 0 when the node has no row.
     */
    public synchronized int getOBDType(int nodeID){
        int type=0;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(OBD_TABLE_NAME, null,
                OBD_TABLE_COLUMN.OBDNodeID+"=?", new String[] { String.valueOf(nodeID) },null,null, OBD_TABLE_COLUMN._id);

        int devTypeColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDType);
        if (c.moveToFirst()) {
            type=c.getInt(devTypeColumnIndex);
        }
        return type;
    }

    /**
     * Looks up a row that matches both node id and type; the two ints are concatenated into the
     * SQL text. Returns null when no row has that pair, for example when the node exists with
     * another type.
     */
    public synchronized LYT_OnBoardDeviceObj getOBDInDb(int type,int id){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String query = "SELECT * FROM " + OBD_TABLE_NAME + " WHERE " + OBD_TABLE_COLUMN.OBDNodeID +
                " = " + id + " AND " +OBD_TABLE_COLUMN.OBDType + " = " + type;
        Cursor c = db.rawQuery(query, null);
        int nodeIDColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDNodeID);
        int desColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.description);
        int devTypeColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.OBDType);
        int reachableColumnIndex = c.getColumnIndexOrThrow(OBD_TABLE_COLUMN.reachable);
        LYT_OnBoardDeviceObj tmp_OBD=null;
        if(c.moveToFirst()) {
            boolean reachable= c.getInt(reachableColumnIndex)==1;
            tmp_OBD = new LYT_OnBoardDeviceObj(
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(devTypeColumnIndex)),
                    c.getInt(nodeIDColumnIndex),
                    c.getString(desColumnIndex),
                    reachable);
        }
        c.close();
        db.close();
        return tmp_OBD;
    }
    /**
     * Inserts a device only when no row with this node id exists, whatever its type, and returns
     * whether it inserted. The description is derived from the type code, and a Boolean in
     * ContentValues is stored by SQLite as 1 or 0, which the readers compare with 1.
     */
    public synchronized boolean addNewOBDToDB(int DeviceID, int devType, boolean reachable){
        boolean isAdded = false;
        SQLiteDatabase db=mDbHelper.getWritableDatabase();
        Cursor c= db.query(OBD_TABLE_NAME, null,
                OBD_TABLE_COLUMN.OBDNodeID+" = ?", new String[] {String.valueOf(DeviceID)}, null,
                null, null);
        // A fresh cursor sits before the first row, so moveToNext is true exactly when at least
        // one row has the id.
        if (!c.moveToNext()) { //object not in db. It is ok to add it
            ContentValues values = new ContentValues();
            values.put(OBD_TABLE_COLUMN.OBDNodeID, DeviceID);
            values.put(OBD_TABLE_COLUMN.description, ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtypeDescription(LytApplication.getAppContext(), devType));
            values.put(OBD_TABLE_COLUMN.OBDType, devType);
            values.put(OBD_TABLE_COLUMN.reachable, reachable);
            db.insert(OBD_TABLE_NAME, null, values);
            isAdded=true;
        }
        c.close();
        return isAdded;
    }

    /**
     * Deletes only from the device list, not from the on/off, colour or luminance tables. Returns
     * true when at least one row was removed.
     */
    public synchronized boolean removeOBDFromDB(int DeviceID ){
        SQLiteDatabase db=mDbHelper.getWritableDatabase();
        int deletedRowNum = db.delete(OBD_TABLE_NAME,
                OBD_TABLE_COLUMN.OBDNodeID + " = ?",
                new String[]{String.valueOf(DeviceID)});
        boolean isRemoved=false;
        if (deletedRowNum>0) isRemoved=true;
        return isRemoved;
    }

    /**
     * Returns the saved state for the node, or 0 when nothing has been saved yet.
     */
    public synchronized int get_Last_Saved_ON_OFF_state(int nodeID){
        int on_off=0;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(LYT_OBD_ON_OFF_STATE_TABLE,
                null,
                "nodeID=?",
                new String[] {String.valueOf(nodeID)},
                null,
                null,
                null);
        int stateColumnIndex = c.getColumnIndexOrThrow("state");
        if (c.moveToFirst()) {
            on_off=c.getInt(stateColumnIndex);
        }
        c.close();
        db.close();
        return on_off;
    }
    /**
     * Updates the node's row with the value and a timestamp, and inserts a new row with nodeID
     * only when the update matched none. It returns false only when that insert fails, since
     * insert signals failure with -1.
     */
    public synchronized boolean set_Last_Saved_ON_OFF_state(int nodeID, int val){
        boolean isAdded = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", val);
        // java.sql.Timestamp.toString gives text of the form yyyy-mm-dd hh:mm:ss.fffffffff, which
        // satisfies the not null timeStamp column.
        Timestamp ts = new Timestamp(Calendar.getInstance().getTimeInMillis());
        String timeStamp = ts.toString();
        values.put("timeStamp", timeStamp);
        int i = db.update(LYT_OBD_ON_OFF_STATE_TABLE, values, "nodeID=?",
                new String[] {String.valueOf(nodeID)});
        if(i<=0){
            values.put("nodeID", nodeID);
            long w = db.insert(LYT_OBD_ON_OFF_STATE_TABLE, null, values);
            db.close();
            if(w==-1) isAdded=false;
        }
        return isAdded;
    }

    /**
     * Returns three ints, all 0 in each fallback case. With no row, val stays "" and parsing it
     * throws JSONException, which zeroes the array. A NULL column skips parsing and keeps the zero
     * array, and a null result from getRGBIntArray is replaced by a zero array.
     */
    public synchronized int[] get_Last_Saved_Color(int nodeID){
        int[] color = new int[3];
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(LYT_OBD_COLOR_TABLE,
                null,
                "nodeID=?",
                new String[] {String.valueOf(nodeID)},
                null,
                null,
                null);
        int stateColumnIndex = c.getColumnIndexOrThrow("color");
        String val = "";
        if (c.moveToFirst()) {
            val = c.getString(stateColumnIndex);
        }
        c.close();
        db.close();
        if(val!=null){
            try {
                JSONArray ja = new JSONArray(val);
                color =  RGBCapability.getRGBIntArray(ja);
                if(color==null) color = new int[3];
            } catch (JSONException e) {
                color[0]=0;color[1]=0;color[2]=0;
            }
        }
        return color;
    }
    /**
     * Reads color[0], color[1] and color[2] as red, green and blue, so the array needs at least
     * three elements. They are stored as JSON array text. It returns true as soon as an existing
     * row is updated and inserts a row only for a new node.
     */
    public synchronized boolean set_Last_Saved_Color(int nodeID, int[] color){
        boolean isAdded = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        String val = RGBCapability.getRGBJsonArray(color[0], color[1], color[2]).toString();
        values.put("color", val);
        Timestamp ts = new Timestamp(Calendar.getInstance().getTimeInMillis());
        String timeStamp = ts.toString();
        values.put("timeStamp", timeStamp);
        int i = db.update(LYT_OBD_COLOR_TABLE, values, "nodeID=?",
                new String[] {String.valueOf(nodeID)});
        if(i>0)return true;
        else{
            values.put("nodeID", nodeID);
            long w = db.insert(LYT_OBD_COLOR_TABLE, null, values);
            db.close();
            if(w==-1) isAdded=false;
        }
        return isAdded;
    }

    /**
     * Returns the saved luminance for the node, or 0 when none has been saved.
     */
    public synchronized int get_Last_Saved_Luminance(int nodeID){
        int val=0;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(LYT_OBD_LUMINANCE_TABLE,
                null,
                "nodeID=?",
                new String[] {String.valueOf(nodeID)},
                null,
                null,
                null);
        int stateColumnIndex = c.getColumnIndexOrThrow("luminance");
        if (c.moveToFirst()) {
            val=c.getInt(stateColumnIndex);
        }
        c.close();
        db.close();
        return val;
    }
    /**
     * Same update-then-insert pattern as set_Last_Saved_ON_OFF_state: one row per node, and false
     * only when the insert fails.
     */
    public synchronized boolean set_Last_Saved_Luminance(int nodeID, int luminance){
        boolean isAdded = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("luminance", luminance);
        Timestamp ts = new Timestamp(Calendar.getInstance().getTimeInMillis());
        String timeStamp = ts.toString();
        values.put("timeStamp", timeStamp);
        int i = db.update(LYT_OBD_LUMINANCE_TABLE, values, "nodeID=?",
                new String[] {String.valueOf(nodeID)});
        if(i<=0){
            values.put("nodeID", nodeID);
            long w = db.insert(LYT_OBD_LUMINANCE_TABLE, null, values);
            db.close();
            if(w==-1) isAdded=false;
        }
        return isAdded;
    }

    /**
     * Overwrites the description initially derived from the type in addNewOBDToDB; rows with other
     * node ids are untouched.
     */
    public synchronized void updateOBDDescription(int nodeID, String newDescription){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBD_TABLE_COLUMN.description, newDescription);
        db.update(OBD_TABLE_NAME, values, OBD_TABLE_COLUMN.OBDNodeID
                        + "=?",
                new String[] { String.valueOf(nodeID) });
        db.close();
    }
    /**
     * The boolean is stored as 1 or 0 in the column added by ALTER_TABLE_OBD_DEVICE.
     */
    public synchronized void updateOBDGenerateEvent(int nodeID, boolean change_state_event){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBD_TABLE_COLUMN.change_state_generation_event, change_state_event);
        db.update(OBD_TABLE_NAME, values, OBD_TABLE_COLUMN.OBDNodeID
                        + "=?",
                new String[] { String.valueOf(nodeID) });
        db.close();
    }

    /**
     * Writes the program's JSON text into the info column through updateOBDInfoColumn; getProg
     * parses the same column back.
     */
    public synchronized boolean setProg(int nodeID, JSONArray prog){
        boolean bRet = false;
        updateOBDInfoColumn(nodeID, prog.toString());
        return bRet;
    }

    /**
     * Returns null when the node has no row, has no info, or its info text is not a valid JSON
     * array.
     */
    public synchronized JSONArray getProg(int nodeID){
        JSONArray rVal = null;
        String info = getOBDInfo(nodeID);
        if(info!=null){
            try {
                rVal = new JSONArray(info);
            } catch (JSONException e) {
                rVal = null;
            }
        }
        return rVal;
    }
}
