/*
 * Keeps dropcam records (row ID, dropcam identifier, name, username, password) in one SQLite table
 * behind a single shared SQLiteOpenHelper instance. Each public method is synchronized: it calls
 * openDB for a writable handle, runs one insert, update, delete or query, then closes the handle
 * before returning, so the next call reopens it. Read methods turn cursor rows into LYT_DropcamObj
 * values through its five-argument constructor. The update path first parses a JSONObject into
 * that type and checks it before touching the table.
 */
package com.valnofen.lyt.dropcam.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class database extends SQLiteOpenHelper {

	//database
	private static SQLiteDatabase database = null;
	public static final String DB_NAME = "DB_lyt_dropcam.db";
    /**
     * Version given to SQLiteOpenHelper; onUpgrade is empty, so raising it runs no schema change.
     */
    private static final int DB_VERSION = 1;
    private LYT_Log log = new LYT_Log(database.class);

    //Singleton
    private static database myInstance;
    
	// Dropcam table
	private static final String LYT_Dropcam_TABLE_NAME = "Dropcams";
    public static final String Dropcam_ID = "DropcamID";
    public static final String CamName = "CamName";
    public static final String UserName = "UserName";
    public static final String Password = "Password";
    public static final String ID = "ID";
	/**
	 * SQLite assigns ID through autoincrement, so inserts leave it out; the other four columns
	 * reject null.
	 */
	private static final String CREATE_LYT_Dropcam_TABLE_STR =
			"CREATE TABLE IF NOT EXISTS " + LYT_Dropcam_TABLE_NAME
			+ " (" + ID + " integer primary key autoincrement, " + Dropcam_ID + " text not null, "
			+ CamName + " text not null, "  
			+ UserName + " text not null, " + Password + " text not null"
			+ " );";
	

    public static final synchronized database getInstance() {
		if (myInstance == null) {
			myInstance = new database();
		}
	
		return myInstance;
	}
    
    
    private database() {
        super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
        // Opening a writable handle here makes SQLiteOpenHelper call onCreate on first use, so the
        // table exists before any method runs.
        database = getWritableDatabase();
    }
    
    /**
     * Reopens only when the handle is closed; every public method calls this first because each
     * one ends by closing the handle.
     */
    private synchronized void openDB()
    {
    	if(!database.isOpen()) {
    		database = getWritableDatabase();
        }
    }
    
    private synchronized void deleteDB()
    {
        if(database == null) openDB();
    	database.delete(LYT_Dropcam_TABLE_NAME, null, null);
    	database.releaseMemory();
    	database = null;
    }
    
    private synchronized void clearDB()
    {
        if(database == null) openDB();
    	database.delete(LYT_Dropcam_TABLE_NAME, null, null);
    }
    
    
    public synchronized long insertDropcam(String mCamName, String mUserName, String mPassWord, String dropcamID)
    {
        openDB();
    	ContentValues initialValues = new ContentValues();
        //inserisco Dropcam_ID
        initialValues.put(Dropcam_ID, dropcamID);
        //inserisco CamName
        initialValues.put(CamName, mCamName);
        //inserisco UserName
        initialValues.put(UserName, mUserName);
        //inserisco Password
        initialValues.put(Password, mPassWord);
        // insert returns the new row's ID, or -1 when the row could not be written.
        long res = database.insert(LYT_Dropcam_TABLE_NAME, null, initialValues);
        database.close();
        return res;
    }
    
    /**
     * Delete the Dropcam with the indicated id
     * @param dropcam - id of Dropcam
     * @return true if deleted
     */
    public synchronized boolean deleteDropcam(int dropcam) {
        openDB();
    	// True only when exactly one row was removed; an ID with no row deletes 0 rows and gives
    	// false.
    	int res = database.delete(LYT_Dropcam_TABLE_NAME, ID + "=" + "'" + dropcam + "'", null);
        database.close();
        //noinspection SimplifiableIfStatement
        if(res == 1) return true;
        return false;
    }
    public synchronized boolean updateDropcam(JSONObject Dropcam)
    {
    	boolean result= false;
    	
    	LYT_DropcamObj d;
    	// A null object is only logged and yields false.
    	if (Dropcam==null)
    	{
    		log.print("The JSONObject Foscam is null!");
    	}
    	else
    	{	
	        try
	        {
	        	d = new LYT_DropcamObj(Dropcam);
	        	// Objects failing checkLogicalJSON are rejected before the handle is opened, so
	        	// nothing is written for them.
	        	if(!d.checkLogicalJSON()){
	        		return result;
	        	}
	        }catch(IllegalArgumentException e)
	        {
	        	log.print("IllegalArgumentException: " + e.getMessage());
	        	return result;
	        }
	        ContentValues cv = new ContentValues();
	        
	        // ID is written back as well, so the row keeps the same ID it is matched by.
	        cv.put(ID, d.getIDdropcam());
	        cv.put(Dropcam_ID, d.getdUid());
	        cv.put(CamName, d.getDropcamName());
	        cv.put(UserName, d.getdUsername());  
	        cv.put(Password, d.getdPassword());
	        
	        openDB();
	        // Matches on the row ID taken from the JSON; true only when exactly one row changed,
	        // so an ID with no row gives 0 and false.
	        int res = database.update(LYT_Dropcam_TABLE_NAME, cv, ID + "=?", new String[] {String.valueOf(d.getIDdropcam())});
	        database.close();
	        if (res == 1)
	        {
	        	result =  true;
	        }
    	 
    	}
		return result;
    	
    }
    public synchronized LYT_DropcamObj fetchSingleDropcam(int id) 	{
		openDB();
		// ID is the primary key, so at most one row matches and only the first is read.
		String query ="SELECT * FROM "+LYT_Dropcam_TABLE_NAME+" WHERE "+ID+" = "+id;
		LYT_DropcamObj obj = null;

		Cursor c = database.rawQuery(query, null);
		// No matching row: the cursor and handle are closed and null is returned.
		if(!c.moveToFirst()) {
			c.close();
			database.close();
			return obj;
		}
		else{
			int IDColumnIndex = c.getColumnIndexOrThrow(ID);
			int dropcamIDColumnIndex = c.getColumnIndexOrThrow(Dropcam_ID);
			int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
			int UserNameColumnIndex = c.getColumnIndexOrThrow(UserName);
			int passwordColumnIndex = c.getColumnIndexOrThrow(Password);
			
			String camName = c.getString(nameColumnIndex);
			String camUsername = c.getString(UserNameColumnIndex);
			String camPassword = c.getString(passwordColumnIndex);
			
			String camdropcamId = c.getString(dropcamIDColumnIndex);
			int camId = c.getInt(IDColumnIndex);
			try{
				obj = new LYT_DropcamObj(camUsername, camPassword, camId, camName, camdropcamId);
			} catch(IllegalArgumentException e){
				c.close();
				database.close();
				return null;
			}
			
			
			c.close();
			database.close();
			return obj;
		}
	}
    public synchronized LYT_DropcamObj fetchSingleDropcamFromMac(String dropcamID) 	{
		openDB();
		// The identifier is bound as a parameter; if several rows share it, only the first row the
		// cursor returns is used.
		String selectNodeIDstr = Dropcam_ID + " == ?";
		
		LYT_DropcamObj obj = null;

		Cursor c = database.query(LYT_Dropcam_TABLE_NAME, null, selectNodeIDstr, new String[] {String.valueOf(dropcamID)}, 
				null, null, null);
		
		if(!c.moveToFirst()) {
			c.close();
			database.close();
			return obj;
		}
		else{
			int IDColumnIndex = c.getColumnIndexOrThrow(ID);
			int dropcamIDColumnIndex = c.getColumnIndexOrThrow(Dropcam_ID);
			int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
			int UserNameColumnIndex = c.getColumnIndexOrThrow(UserName);
			int passwordColumnIndex = c.getColumnIndexOrThrow(Password);
			
			String camName = c.getString(nameColumnIndex);
			String camUsername = c.getString(UserNameColumnIndex);
			String camPassword = c.getString(passwordColumnIndex);
			
			String camdropcamId = c.getString(dropcamIDColumnIndex);
			int camId = c.getInt(IDColumnIndex);
			try{
				obj = new LYT_DropcamObj(camUsername, camPassword, camId, camName, camdropcamId);
			} catch(IllegalArgumentException e){
				c.close();
				database.close();
				return null;
			}
			
			
			c.close();
			database.close();
			return obj;
		}
	}
    public synchronized ArrayList<LYT_DropcamObj> fetchDropcam() {
		ArrayList<LYT_DropcamObj> retV;
		retV = new ArrayList<LYT_DropcamObj>();
		openDB();
		
		// Ordered by ascending row ID, so the list follows the order the autoincrement keys were
		// given out.
		Cursor c = database.query(LYT_Dropcam_TABLE_NAME, null, null, null,
				null, null,  ID);
		
		if(c.moveToFirst()) {
			
			int size = c.getCount();
			//Dropcam
			int IDColumnIndex = c.getColumnIndexOrThrow(ID);
			int dropcamIDColumnIndex = c.getColumnIndexOrThrow(Dropcam_ID);
			int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
			int UserNameColumnIndex = c.getColumnIndexOrThrow(UserName);
			int passwordColumnIndex = c.getColumnIndexOrThrow(Password);
			
			
			
			// Loops getCount times, moving the cursor at the end of each pass; rows failing
			// checkLogicalJSON are skipped, e.g. three rows with one failing give a list of two.
			for (int i=0; i<size; i++)
			{
				String camName = c.getString(nameColumnIndex);
				String camUsername = c.getString(UserNameColumnIndex);
				String camPassword = c.getString(passwordColumnIndex);
				
				String camdropcamId = c.getString(dropcamIDColumnIndex);
				int camId = c.getInt(IDColumnIndex);
				LYT_DropcamObj LYTDropcam;
				try
				{
					LYTDropcam = new LYT_DropcamObj(camUsername, camPassword, camId, camName, camdropcamId);
				} catch(IllegalArgumentException e){
					c.close();
					database.close();
					return null;
				}
				if(LYTDropcam.checkLogicalJSON()) retV.add(LYTDropcam);
				
				c.moveToNext();
			}
			c.close();
			database.close();
			return retV;
		}else {
			c.close();
			database.close();
			return retV;
		}
	}
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs when SQLiteOpenHelper first creates the database file; IF NOT EXISTS leaves an
    	// existing table untouched.
    	if(db!=null) {
			db.execSQL(CREATE_LYT_Dropcam_TABLE_STR);
		}else{
			log.print("It's impossible to create the database, db is null!");
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
