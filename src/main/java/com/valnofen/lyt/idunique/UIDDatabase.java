/*
 * Stores one row per device in a single SQLite table holding entity id, category, a random UUID
 * string and a creation time. The table is reached through an inner SQLiteOpenHelper that creates
 * it on first open. New UIDs are drawn from UUID.randomUUID and retried until the caller's
 * in-memory map has no such key, so uniqueness is checked against that map rather than against the
 * table. getAllUniqueId reads rows back by column position, so the column order in the CREATE
 * statement and the cursor indexes must agree.
 */
package com.valnofen.lyt.idunique;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class UIDDatabase {
	
	public static final String DB_NAME = "DB_lyt_Univoco.db";
	public static final int DB_VERSION = 1;
	public static final int DEFAULT_LENGHT = 50;
	
	public static final String UNIQUE_TABLE_NAME = "ID_UNIQUE_DEVICE_LIST";
	
	private static UIDDatabase mInstance = null;
	DbHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public static final synchronized UIDDatabase getInstance() {
		if (null == mInstance)
			mInstance = new UIDDatabase();
		return mInstance;
	}
	
	private UIDDatabase() {
        // Building the helper does not open the file. The database is created on the first
        // getReadableDatabase or getWritableDatabase call, when onCreate runs the CREATE
        // statement.
        mDbHelper = new DbHelper(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
	}
	

	// TableColumns constant
	private class UNIQUE_TABLE_COLUMN {
		/**
		 * By CREATE order, position 0 is _id, followed by entity id, category, unique id and
		 * timestamp; getAllUniqueId relies on these positions.
		 */
		public static final String _id = "_id";
		public static final String UniqueId = "_unique_id";
		public static final String EntityId = "_entity_id";
		public static final String Category = "category";
		public static final String timeStamp = "timeStamp";
	}

	// Statements
	private static final String 
		CREATE_UNIQUE_TABLE_STR =
		"CREATE TABLE IF NOT EXISTS " + UNIQUE_TABLE_NAME
				+ "("
				+ UNIQUE_TABLE_COLUMN._id + " integer primary key autoincrement,"
				+ UNIQUE_TABLE_COLUMN.EntityId + " int,"
				+ UNIQUE_TABLE_COLUMN.Category + " int,"
				+ UNIQUE_TABLE_COLUMN.UniqueId + " text,"
				+ UNIQUE_TABLE_COLUMN.timeStamp + " text not null"
				+ ")";


    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(CREATE_UNIQUE_TABLE_STR);
        }

        /**
         * The body is empty, so a higher DB_VERSION leaves the existing table as it is.
         */
        @Override
        //Will be called whenever a version change is detected.
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
        }
    }


    /**
     * Deletes every row matching both entity id and category. The quoted values still match
     * because the int columns give the comparison numeric affinity. Returns true only when at
     * least one row was removed; an exception is logged and counts as nothing removed.
     */
    public boolean removeUniqueIdFromDB(int EntityId, int category){

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String arg = UNIQUE_TABLE_COLUMN.EntityId + " = " + "\'" + EntityId + "\'" + " and " + UNIQUE_TABLE_COLUMN.Category  + " = " + "\'" + category + "\'" ;
        int deletedRowNum = 0;
        try{
            deletedRowNum = db.delete(UNIQUE_TABLE_NAME, arg, null);
        } catch (Exception e) {
            Log.e("unique_id", "" + e.toString());
        }
        boolean isRemoved = false;
        if(deletedRowNum>0)
            isRemoved = true;
        return isRemoved;
    }

	/**
	 * Returns true when the map is empty or has no entry for the candidate. Only the map is
	 * consulted, not the table.
	 */
	public boolean isUniqueIdFree(String idUnique, HashMap<String, UIDObj> mUniqueIdMap){
        UIDObj uuidObj = null;
        if (!mUniqueIdMap.isEmpty()){
            uuidObj = mUniqueIdMap.get(idUnique);
        }
        return (uuidObj==null)? true : false;
	}
	
	/**
	 * Values are put as strings; the int columns convert them through their affinity. The
	 * timestamp column is filled from Timestamp.toString of the current time, which satisfies the
	 * not-null constraint.
	 */
	public String saveNewUniqueIdToDB(int EntityId, int category, HashMap<String, UIDObj> mUniqueIdMap) {

        Timestamp tsTemp = new Timestamp(Calendar.getInstance().getTimeInMillis());
        String timeStamp = tsTemp.toString();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();

        String unique_id = null;
        boolean isUnique = false;


        // Each pass draws a fresh random UUID, and the loop ends at the first one absent from the
        // map.
        while(isUnique == false){
            String uniqueIdTemp = getNewUniqueId();

            boolean isValidUnique = isUniqueIdFree(uniqueIdTemp, mUniqueIdMap);

            if(isValidUnique){
                //We have now a unique Id
                isUnique = true;
                unique_id = uniqueIdTemp;
            }
        }

        values.put(UNIQUE_TABLE_COLUMN.EntityId, ""+EntityId);
        values.put(UNIQUE_TABLE_COLUMN.Category, ""+category);
        values.put(UNIQUE_TABLE_COLUMN.UniqueId, ""+unique_id);
        values.put(UNIQUE_TABLE_COLUMN.timeStamp, ""+timeStamp);

        // insert returns -1 on failure, and in that case null is returned to the caller instead of
        // the UUID.
        long rowId = db.insert(UNIQUE_TABLE_NAME, null, values);
        if(rowId == -1){
            unique_id = null;
            db.close();
        }
        else{
            db.close();
        }

        return unique_id;
	}

    /**
     * Replaces old_unique_id with a newly drawn UUID in every row that held it and returns the new
     * value. The map passed in is only read here, not updated, and the number of changed rows is
     * only logged.
     */
    public String updateDevice(String old_unique_id, HashMap<String, UIDObj> idUniqueHashMap){

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String unique_id = "";
        boolean isUnique = false;
        while(isUnique == false){
            String uniqueIdTemp = getNewUniqueId();

            boolean isValidUnique = isUniqueIdFree(uniqueIdTemp, idUniqueHashMap);

            if(isValidUnique){
                //We have now a unique Id
                isUnique = true;
                unique_id = uniqueIdTemp;
            }
        }

        ContentValues values = new ContentValues();
        values.put(UNIQUE_TABLE_COLUMN.UniqueId, ""+unique_id);

        int updatedRows = db.update(UNIQUE_TABLE_NAME, values, UNIQUE_TABLE_COLUMN.UniqueId + "=?", new String[]{old_unique_id});
        MyLog.d("unique_id", String.valueOf(updatedRows));

        return unique_id;
    }

    private String getNewUniqueId() {
        return UUID.randomUUID().toString().toString();
    }


    /**
     * Builds objects from columns 1, 2 and 3 (entity id, category, UID) of each row in turn. For
     * an empty table isAfterLast is already true after moveToFirst, so an empty list is returned.
     */
    public ArrayList<UIDObj> getAllUniqueId(){
        ArrayList<UIDObj> list = new ArrayList<UIDObj>();
        String selectQuery = "SELECT  * FROM " + UNIQUE_TABLE_NAME;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(c.isAfterLast() == false)
        {
            UIDObj unique = new UIDObj(c.getInt(1), c.getInt(2), c.getString(3));
            list.add(unique);
            c.moveToNext();
        }
        return list;
    }

}
