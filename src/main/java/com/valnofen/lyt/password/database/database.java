/*
 * Keeps two encrypted passwords, local and master, in a SQLite table, through a singleton
 * SQLiteOpenHelper that is created lazily. The first construction reads the local password and, if
 * there is none, inserts a row with the encrypted default local and master values. The setters
 * encrypt the new value and update every row. The verifiers encrypt the candidate the same way and
 * compare it with the stored string, so Encryption.encrypt must give the same output for the same
 * input. Password reads, writes and checks are synchronized on the single instance.
 */
package com.valnofen.lyt.password.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.password.Encryption;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.security.NoSuchAlgorithmException;

public class database extends SQLiteOpenHelper {
	
	/**
	 * Passed to SQLiteOpenHelper; a higher value makes existing installs go through onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	
    public static final String default_LOCAL = "local";
    /**
     * Read by initDB as the plain master value to encrypt, and it is not final, so whatever it
     * holds at the first getInstance call is what gets stored.
     */
    public static String default_MASTER = "master";
    
    /**
     * LOCAL and MASTER choose which stored column verifyPassword compares against.
     */
    private static final int LOCAL = 1;
    private static final int MASTER = 2;

    private static database mInstance;
    
    private LYT_Log log = new LYT_Log(database.class);
    
	/**
	 * The name of the database.
	 */
	public static final String DATABASE_NAME = "LYT_PasswordDb";
	
	
    private database()
    {
    	// The first getWritableDatabase, inside getLocalPassword, creates the file and runs
    	// onCreate, so the table exists before this check.
    	super(LytApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    	// Null means the table has no row yet, on first run or after the file is deleted, so the
    	// defaults are inserted.
    	if (getLocalPassword() == null) {
    		long val = initDB();
    		if (val == -1) {
    			log.print("Initialization of DB error! initDB returned -1!");
    		}
    	}
    }
    
    
    /**
     * Initialize the database inserting the default password values
     * 
     * @return long: the row id of the inserted row, or -1 on error
     */ 
    private long initDB()
    {
    	long r = -1;
		ContentValues cv = new ContentValues();
    	// If encryption throws, cv lacks one or both columns; both are declared not null, so the
    	// insert then fails and returns -1.
    	try {
			cv.put(PasswordEntry.LOCAL_PASSWORD, Encryption.encrypt(LYT_Utilities.getDefaultPassword()));
	        cv.put(PasswordEntry.MASTER_PASSWORD, Encryption.encrypt(default_MASTER));
		} catch (NoSuchAlgorithmException e) {
			log.print("Encryption error: " + e.getMessage());
		}
        SQLiteDatabase db = getWritableDatabase();
        r = db.insert(PasswordEntry.LYT_PASSWORD_TABLE, null, cv);
        db.close();
        
        return r;
    }
    
    
    /**
     * Get the instance of the database class that uses the singleton pattern
     * 
     * @return database: single instance of the database class
     */ 
    public final static synchronized database getInstance()
    {
    	// The class lock keeps two threads from each creating an instance.
    	if (mInstance == null) {
    		mInstance = new database();
    	}
    	
    	return mInstance;
    }
    
    
    public synchronized String getLocalPassword()
    {
    	String localPwd = null;
    	String query = "SELECT "+PasswordEntry.LOCAL_PASSWORD+" FROM "+PasswordEntry.LYT_PASSWORD_TABLE;
    	
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor cursor = db.rawQuery(query, null);
    	int index = cursor.getColumnIndexOrThrow(PasswordEntry.LOCAL_PASSWORD);
    	// getPassword returns null when the query finds no rows, and it closes the cursor itself.
    	localPwd = getPassword(cursor, index);
    	cursor.close();
    	db.close();

    	log.print("reading local password");
    	return localPwd;
    }
    
    
    public synchronized boolean setLocalPassword(String newLocalPwd)
    {
    	ContentValues cv = new ContentValues();
    	try {
			cv.put(PasswordEntry.LOCAL_PASSWORD, Encryption.encrypt(newLocalPwd));
		} catch (NoSuchAlgorithmException e) {
			log.print("Encryption error: " + e.getMessage());
		}
    	
        // With no where clause every row is updated; r counts the changed rows, so false means the
        // table had no row to change.
        int r = this.getWritableDatabase().update(PasswordEntry.LYT_PASSWORD_TABLE, cv, null, null);
    	
    	return (r > 0);
    }

    
    public synchronized boolean setMasterPassword(String newMasterPwd)
    {
    	ContentValues cv = new ContentValues();
    	try {
			cv.put(PasswordEntry.MASTER_PASSWORD, Encryption.encrypt(newMasterPwd));
		} catch (NoSuchAlgorithmException e) {
			log.print("Encryption error: " + e.getMessage());
		}
    	
    	SQLiteDatabase db = getWritableDatabase();
    	int r = db.update(database.PasswordEntry.LYT_PASSWORD_TABLE, cv, null, null);
    	db.close();
    	
    	return (r > 0);
    }
    
    
    public synchronized Boolean verifyLocalPassword(String toTest)
    {
    	return verifyPassword(toTest, LOCAL);
    }

    
    public synchronized Boolean verifyMasterPassword(String toTest)
    {
    	return verifyPassword(toTest, MASTER);
    }
    
    
    /**
     * Matching is done on encrypted strings. For example, setLocalPassword("1234") stores
     * encrypt("1234"), and verifyLocalPassword("1234") produces that same string again and returns
     * true.
     */
    private synchronized Boolean verifyPassword(String toTest, int type)
    {
    	Boolean match = false;
    	String encryptedPwd = null;
    	String Pwd = null;
    	// A type other than LOCAL or MASTER leaves Pwd null, so the comparison below is false.
    	switch (type) {
    	case LOCAL: Pwd = getLocalPassword();
    		break;
    	case MASTER: Pwd = getMasterPassword();
			break;
		}
    	
    	try {
			encryptedPwd = Encryption.encrypt(toTest);
			// equals is called on the encrypted candidate, so a null stored password just gives
			// false.
			if (encryptedPwd.equals(Pwd)) {
	    		match = true;
	    	}
		} catch (NoSuchAlgorithmException e) {
			log.print("Encryption error: " + e.getMessage());
		} 	

    	return match;
    }

    
    public synchronized String getMasterPassword()
    {
    	String MasterPwd = null;
    	String query = "SELECT "+PasswordEntry.MASTER_PASSWORD+" FROM "+PasswordEntry.LYT_PASSWORD_TABLE;
    	
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor cursor = db.rawQuery(query, null);
    	int index = cursor.getColumnIndexOrThrow(PasswordEntry.MASTER_PASSWORD);
    	MasterPwd = getPassword(cursor, index);
    	cursor.close();
    	db.close();

    	log.print("reading Master password");
    	return MasterPwd;
    }
    
    
    private synchronized String getPassword(Cursor cursor, int index)
    {
    	String pwd = null;
    	 
    	// moveToFirst is false on an empty result, and only the first row is read even if there
    	// are more.
    	if(cursor.moveToFirst()){
    		 pwd = cursor.getString(index);
    	}
    	// The cursor is closed here, so callers must not read from it afterwards.
    	cursor.close();
    	return pwd;
    }
    
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_LYT_PASSWORD_TABLE_STR = "CREATE TABLE IF NOT EXISTS "+PasswordEntry.LYT_PASSWORD_TABLE+" ( "+PasswordEntry.LOCAL_PASSWORD+" text not null"+", "+PasswordEntry.MASTER_PASSWORD+" text not null)";
        db.execSQL(CREATE_LYT_PASSWORD_TABLE_STR);
		
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int OldVersion, int NewVersion) {

		
	}
	
	
    /**
     * Holds the table and column names used by every query and update in this class.
     */
    public static abstract class PasswordEntry implements BaseColumns {
        public static final String LYT_PASSWORD_TABLE = "password";
        public static final String LOCAL_PASSWORD = "localPassword";
        public static final String MASTER_PASSWORD = "masterPassword";
    }
    
   
}
