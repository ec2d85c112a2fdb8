/*
 * Stores remote-control definitions as JSON text in one SQLite table, one row per control, keyed
 * by an autoincrement _id. A single process-wide instance owns the DbHelper. addRemoteControl
 * takes its own handle from the helper, while deleteRemotecontrol and fetchRc go through open()
 * and close(), which share the mDb field. Each of these three data methods is synchronized on the
 * instance.
 */
package com.valnofen.lyt.infraRed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class database {
    public static final String DB_NAME = "DB_lyt_rc.db";
    public static final int DB_VERSION = 1;
    public static final String REMOTE_CONTROL_TABLE_NAME = "REMOTE_CONTROL_LIST";
        
    /**
     * Only the JSON text column is required; _id is assigned by SQLite whenever a row is inserted
     * without one.
     */
    private static final String CREATE_REMOTE_CONTROL_TABLE_STR ="CREATE TABLE IF NOT EXISTS " + REMOTE_CONTROL_TABLE_NAME + "(" +
                                                    REMOTE_CONTROL_TABLE_COLUMN._id + " integer primary key autoincrement," +
                                                    REMOTE_CONTROL_TABLE_COLUMN.REMOTECONTROLOBJ + " text not null)";

    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    
    private static LYT_Log log = null;
    private static database myInstance = null;
    
    SQLiteDatabase mDb = null;

    
    /**
     * Reads the application context once, when the singleton is first constructed.
     */
    DbHelper mDbHelper = new DbHelper(LytApplication.getAppContext(),DB_NAME,null, DB_VERSION);
    
    public static final synchronized database getInstance(){
        if (myInstance == null){
            myInstance = new database();
        }
        log = new LYT_Log(database.class);
        return myInstance;
    }

    private database() {}
    
    public void open(){
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close(){
        // mDb stays null until open() has run, so close() needs a prior open().
        if (mDb.isOpen())
            mDb.close();
    }
    
    public SQLiteOpenHelper getLYTDBSQLiteOpenHelper(){
        return mDbHelper;
    }
    
    public static class REMOTE_CONTROL_TABLE_COLUMN{
        public static final String _id = "_id";
        public static final String REMOTECONTROLOBJ = "RemoteControlObj";
    }
    
    private class DbHelper extends SQLiteOpenHelper{
        
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(CREATE_REMOTE_CONTROL_TABLE_STR);
        }

        /**
         * There is no migration step; with DB_VERSION at 1 this is not reached, and raising the
         * version would leave the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {}
        
    }
    
    public synchronized boolean addRemoteControl(JSONObject rcobj){
        long id;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        LYT_RemoteControlObj rc = new LYT_RemoteControlObj(rcobj);
        // Looks for a row whose _id equals the control's own ID. For example, a control with ID 5
        // updates row 5 in place if that row exists; otherwise a new row is inserted.
        String selectNodeIDstr = REMOTE_CONTROL_TABLE_COLUMN._id + " == '" + rc.getID() + "'";
        
        Cursor c = db.query(REMOTE_CONTROL_TABLE_NAME, 
                            null, 
                            selectNodeIDstr, 
                            null, 
                            null, 
                            null, 
                            null);
        
        ContentValues values = new ContentValues();

        values.put(REMOTE_CONTROL_TABLE_COLUMN.REMOTECONTROLOBJ, rcobj.toString());

        // The insert stores only the JSON column, so the new row's _id comes from autoincrement
        // and need not equal rc.getID(). On the update path, id holds the count of changed rows
        // rather than a row id.
        if (c.moveToNext())
            id = db.update(REMOTE_CONTROL_TABLE_NAME, 
                           values, 
                           REMOTE_CONTROL_TABLE_COLUMN._id+"=?", 
                           new String[]{String.valueOf(rc.getID())});
        else
            id = db.insert(REMOTE_CONTROL_TABLE_NAME,null, values);

        db.close();
        return (id != -1);
    }
    
    public synchronized boolean deleteRemotecontrol(int Rcid){
        int res;
        String DBWhere;
        
        this.open();

        DBWhere = "_id" + "='" + Rcid + "'";
        res = mDb.delete(REMOTE_CONTROL_TABLE_NAME, DBWhere, null);

        this.close();
        
        // Returns true only when exactly one row was removed; an unknown id deletes 0 rows and
        // gives false.
        return (res == 1);
    }
    
    public synchronized ArrayList<LYT_RemoteControlObj> fetchRc(){
        ArrayList<LYT_RemoteControlObj> retV = new ArrayList<LYT_RemoteControlObj>(); 
        int i;
        
        this.open();

        // Rows are returned in ascending _id order.
        Cursor c = mDb.query(REMOTE_CONTROL_TABLE_NAME, null, null, null, null, null, REMOTE_CONTROL_TABLE_COLUMN._id);

        if(c.moveToFirst()) {
            int size = c.getCount();
            for (i = 0; i < size; i++) {
                String JSONString = c.getString(c.getColumnIndex(REMOTE_CONTROL_TABLE_COLUMN.REMOTECONTROLOBJ));
                int id = c.getInt(c.getColumnIndexOrThrow(REMOTE_CONTROL_TABLE_COLUMN._id));
                JSONObject JSONRc;
                // A row whose text does not parse is logged with its cursor position and skipped.
                // A row that parses but fails checkLogicalJSON is dropped without a log entry, so
                // the list can be shorter than the table.
                try {
                    JSONRc = new JSONObject(JSONString);
                    LYT_RemoteControlObj LytRc = new LYT_RemoteControlObj(id, JSONRc);
                    if (LytRc.checkLogicalJSON()) {
                        retV.add(LytRc);
                    }
                } catch (JSONException e) {
                    log.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_RemoteControlObj) in position: " + i);
                }
                c.moveToNext();
            }
            c.close();
            mDb.close();
            return retV;
        }
        // Empty table: the cursor and database are closed and an empty list is returned.
        c.close();
        this.close();
        return retV;
    }
}
