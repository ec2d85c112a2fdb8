/*
 * Stores the guest user list as one JSON text row in an SQLite table. The instance opens a
 * writable database in its constructor and keeps it in a static field. Each read or write reopens
 * it through openDB if it is closed, then closes it again. Reads take the row with the lowest ID,
 * and writes update the row with ID 1 or insert a row when none is updated.
 */
package com.valnofen.lyt.user.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.rule.database.database;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListDB extends SQLiteOpenHelper {
	private final String LYT_USERS_TABLE_NAME		= "TUserList";

	private final String ID							= "ID";
	private final String USER_JSON					= "UserListJSON";

	final static String DB_NAME = "UserList_DB";
	private final static int DB_VERSION = 1;
	private static UserListDB instance;
	private LYT_Log l;
	
	/**
	 * Shared handle that is closed after every read and write and reopened by openDB.
	 */
	private static SQLiteDatabase database = null;
	
	private UserListDB() {
		super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
		l = new LYT_Log(database.class);
		// The first open of a missing file runs onCreate, which creates the table.
		database = getWritableDatabase();		
	}
	
	public final static synchronized UserListDB getInstance() {
		if (instance == null) {
			instance = new UserListDB();
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		if(db != null){
			// IF NOT EXISTS keeps this harmless when the table is already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+LYT_USERS_TABLE_NAME+" ("
					+ID+" integer primary key autoincrement, "
					+USER_JSON+" text not null "
					+ ");");
		} else {
			l.print("It's impossible to create the database, db is null!");
		}

		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	// Not implemented: always returns -1.
	synchronized int createUserList(JSONArray list) {
		return -1;
	}
	
	synchronized JSONArray readUserList() {
		JSONArray rVal = new JSONArray();
		openDB();
		// Returns all rows ordered by ascending ID, but only the first one is read.
		Cursor c = database.query(
				LYT_USERS_TABLE_NAME,
				null,
				null, 
				null, 
				null, 
				null, 
				ID);
		// An empty table, a null value or unparsable JSON all give an empty array.
		if (c.moveToFirst()) {
			String JSONString = c.getString(c.getColumnIndex(USER_JSON));
			if (JSONString != null) {
				try {
					rVal = new JSONArray(JSONString);
				} catch (JSONException e) {
					// Nothing to do here.
				}
			}
		}
		
		c.close();
		// Closing here is why every caller goes through openDB first.
		database.close();
		
		return rVal;
	}
	
	synchronized boolean updateUserList (JSONArray list) {
		boolean bRet = false;
		if (list == null) {
			// A null list is stored as an empty array, never as null text.
			list = new JSONArray();
		}
		ContentValues cv = new ContentValues();
		cv.put(USER_JSON, list.toString());
		
		openDB();
		
		// If no row with ID 1 exists, a new row is inserted; in a new table autoincrement gives it
		// ID 1, so later writes update that row.
		if (database.update(LYT_USERS_TABLE_NAME, cv, ID+"=?", new String[] {String.valueOf(1)}) == 0) {
			if (database.insert(LYT_USERS_TABLE_NAME, null, cv) != -1) {
				bRet = true;
			}
		} else {
			bRet = true;
		}	
		database.close();

		return bRet;
	}

	
	
	private synchronized void openDB() {
		if(database.isOpen() == false) {
			database = getWritableDatabase();
		}
	}
}
