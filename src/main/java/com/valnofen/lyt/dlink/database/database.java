/*
 * Stores D-Link camera records in one SQLite table, Dlinks, through a single shared helper created
 * lazily by getInstance. The constructor opens a writable connection into a static field. Each
 * public method calls openDB to reopen that connection if it is closed, runs one insert, update,
 * delete or query, and closes the connection before returning. Rows are turned into LYT_DLinkObj
 * objects column by column, and the public methods synchronize on the instance, so callers never
 * touch the table at the same time.
 */
package com.valnofen.lyt.dlink.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class database extends SQLiteOpenHelper {

	/**
	 * Public so that DLinkDBController.initData can delete the file by this name.
	 */
	public static final String DB_NAME = "DB_lyt_dlink.db";
	private static final int DB_VERSION = 1;
	private static database myInstance;
	/**
	 * Inside this class, the name database in an expression refers to this static field and not to
	 * the class, because a variable name hides a type name of the same spelling.
	 */
	private static SQLiteDatabase database = null;
	private LYT_Log l = new LYT_Log(this.getClass());
	
	
	public static final synchronized database getInstance(){
		if(myInstance == null)
			myInstance = new database();
		return myInstance;
	}
	
	
	private database(){
		super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
		// The first time the file has no schema, getWritableDatabase calls onCreate, which builds
		// the Dlinks table.
		database = this.getWritableDatabase();
	}

	//##################################################################################

	// CAMERA
	public static final String ID = "ID";
	public static final String CamName = "CamName";
	public static final String Ip = "Ip";
	public static final String Password = "Password";
	public static final String UserName = "UserName";
	public static final String Port = "Port";
	public static final String Dlink_ID = "DlinkID";

	//##################################################################################

	private static final String LYT_Dlink_TABLE_NAME = "Dlinks";
	//##################################################################################

	// DLINK

	private static final String CREATE_LYT_Dlink_TABLE_STR = "CREATE TABLE IF NOT EXISTS "+LYT_Dlink_TABLE_NAME+" ("+
			ID+" integer primary key autoincrement, "+
			Dlink_ID+" text not null, "+
			CamName+" text not null, "+
			Ip+" text not null, "+
			Port+" text not null, "+
			UserName+" text not null, "+
			Password+" text not null );";



	/*
	 * Camera Methods
	 */

	private synchronized void openDB(){

		// Because each data method closes the connection after use, this check reopens it at the
		// start of the next call.
		if(!database.isOpen())
			database = this.getWritableDatabase();
	}

	private synchronized void deleteDB(){
		if(database == null)
			openDB();
		database.delete(LYT_Dlink_TABLE_NAME, null, null);

		SQLiteDatabase.releaseMemory();
		database = null;
	}


	private synchronized void clearDB(){
		if(database==null)
			openDB();
		database.delete(LYT_Dlink_TABLE_NAME,null,null);
	}


	/**
	 * The parameters come in a different order from the columns, but ContentValues matches values
	 * by column name, so the order of the put calls does not matter.
	 */
	public synchronized long insertDlink(String camName, String ip, String userName, String password,String port, String dlinkID){
		//insert the dlink into the table
		openDB();
		ContentValues values = new ContentValues();
		values.put(Dlink_ID, dlinkID);
		values.put(CamName, camName);
		values.put(Ip, ip);
		values.put(Port, port);
		values.put(UserName, userName);
		values.put(Password, password);
		// insert returns the new autoincrement ID, or -1 if the row could not be written.
		long id = database.insert(LYT_Dlink_TABLE_NAME, null, values);
		database.close();
		return id;

	}
	public synchronized boolean deleteDlink(int id){
		openDB();		
		// ID is the primary key, so at most one row is removed; for example, id 7 becomes the text
		// '7', and it still matches because SQLite applies the column's integer affinity to the
		// comparison. The method returns true only when exactly one row was deleted.
		int res = database.delete(LYT_Dlink_TABLE_NAME, ID+"='"+id+"'", null);				
		database.close();
		if(res == 1)
			return true;
		else
			return false;
	}

	/**
	 * Returns false without opening the database when the JSON is null, when the LYT_DLinkObj
	 * constructor rejects it, or when checkLogicalJSON fails.
	 */
	public synchronized boolean updateDlink(JSONObject camJSON){
		if(camJSON == null){
			l.print("The JSONObject Foscam is null!");
			return false;
		}
		LYT_DLinkObj mCam;
		try {
			mCam = new LYT_DLinkObj(camJSON);			
			if(!mCam.checkLogicalJSON())
				return false;	
		}catch (IllegalArgumentException e) {
			l.print("IllegalArgumentException: " + e.getMessage());
			return false;
		}
		ContentValues cv = new ContentValues();

		//General
		cv.put(ID, mCam.getIDLink());
		cv.put(CamName,mCam.getdLinkName());
		cv.put(Ip,mCam.getdIp());
		cv.put(Port,mCam.getdPort());
		cv.put(UserName,mCam.getdUsername());
		cv.put(Password,mCam.getdPassword());

		openDB();
		// If no row has that ID, update matches 0 rows and the method returns false.
		int res = database.update(LYT_Dlink_TABLE_NAME, cv, ID + "=?", new String[] { String.valueOf(mCam.getIDLink()) });
		database.close();
		if(res == 1)
			return true;
		else
			return false;
	}
	public synchronized LYT_DLinkObj fetchSingleDlink(int id){
		//get the dlink with the given id from the database
		openDB();
		// id is an int, so concatenating it into the SQL can only produce a number.
		final String query = "SELECT * FROM "+LYT_Dlink_TABLE_NAME+" WHERE "+ID+" = "+id;
		Cursor c = database.rawQuery(query, null);
		if(!c.moveToFirst()){
			c.close();
			database.close();
			return null;
		}		
		final int IDColumnIndex = c.getColumnIndexOrThrow(ID);
		final int dlinkIDColumnIndex = c.getColumnIndexOrThrow(Dlink_ID);
		final int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
		final int IpColumnIndex = c.getColumnIndexOrThrow(Ip);
		final int portColumnIndex = c.getColumnIndexOrThrow(Port);
		final int UserNameColumnIndex = c.getColumnIndexOrThrow(UserName);
		final int passwordColumnIndex = c.getColumnIndexOrThrow(Password);
		final String camName = c.getString(nameColumnIndex);
		final String camIp = c.getString(IpColumnIndex);
		final String camUsername = c.getString(UserNameColumnIndex);
		final String camPassword = c.getString(passwordColumnIndex);
		final String camPort= c.getString(portColumnIndex);
		final String camdlinkId = c.getString(dlinkIDColumnIndex);
		final int camId = c.getInt(IDColumnIndex);		
		LYT_DLinkObj LYTDlink;			
		try {
			// The constructor takes its arguments in the order username, password, port, ID, name,
			// ip, DlinkID, not in column order. If it rejects the values, the method returns null,
			// just as it does when no row is found.
			LYTDlink = new LYT_DLinkObj(camUsername,camPassword,camPort,camId,camName,camIp,camdlinkId);
		} catch (IllegalArgumentException e) {
			c.close();
			database.close();
			return null;
		}

		c.close();
		database.close();
		return LYTDlink;
	}
	public synchronized LYT_DLinkObj fetchSingleDlinkFromMac(String id){
		
		openDB();
		final String selectNodeIDstr = Dlink_ID+ " == ?";
		// The DlinkID value is bound as a parameter, and when several rows share it, only the
		// first row the cursor yields is returned.
		Cursor c = database.query(LYT_Dlink_TABLE_NAME,null,selectNodeIDstr,new String[] { String.valueOf(id) },null,null,null);
		if(!c.moveToFirst()){
			c.close();
			database.close();
			return null;
		}		
		final int IDColumnIndex = c.getColumnIndexOrThrow(ID);
		final int dlinkIDColumnIndex = c.getColumnIndexOrThrow(Dlink_ID);
		final int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
		final int IpColumnIndex = c.getColumnIndexOrThrow(Ip);
		final int portColumnIndex = c.getColumnIndexOrThrow(Port);
		final int UserNameColumnIndex = c.getColumnIndexOrThrow(UserName);
		final int passwordColumnIndex = c.getColumnIndexOrThrow(Password);
		final String camName = c.getString(nameColumnIndex);
		final String camIp = c.getString(IpColumnIndex);
		final String camUsername = c.getString(UserNameColumnIndex);
		final String camPassword = c.getString(passwordColumnIndex);
		final String camPort= c.getString(portColumnIndex);
		final String camdlinkId = c.getString(dlinkIDColumnIndex);
		final int camId = c.getInt(IDColumnIndex);		
		LYT_DLinkObj LYTDlink;			
		try {
			LYTDlink = new LYT_DLinkObj(camUsername,camPassword,camPort,camId,camName,camIp,camdlinkId);
		} catch (IllegalArgumentException e) {
			c.close();
			database.close();
			return null;
		}

		c.close();
		database.close();
		return LYTDlink;
	}
	/**
	 * Returns an empty list for an empty table. A row the constructor rejects makes the whole call
	 * return null, while a row that only fails checkLogicalJSON is skipped. For example, with
	 * three rows where the second fails the check, two objects come back; if the second throws
	 * instead, the result is null.
	 */
	public synchronized ArrayList<LYT_DLinkObj> fetchDlink(){
		//fetch all the dlinks
		ArrayList<LYT_DLinkObj> retV = new ArrayList<LYT_DLinkObj>();
		
		openDB();
		// Ordering by ID gives the rows in insertion order, because the IDs autoincrement.
		Cursor c = database.query(LYT_Dlink_TABLE_NAME,null,null,null,null,null,ID);
		if(!c.moveToFirst()){
			c.close();
			database.close();
			return retV;
		}

		// The loop runs getCount times and advances with moveToNext at the end of each pass, so
		// every row is read exactly once.
		final int size = c.getCount();
		final int IDColumnIndex = c.getColumnIndexOrThrow(ID);
		final int dlinkIDColumnIndex = c.getColumnIndexOrThrow(Dlink_ID);
		final int nameColumnIndex = c.getColumnIndexOrThrow(CamName);
		final int IpColumnIndex = c.getColumnIndexOrThrow(Ip);
		final int portColumnIndex = c.getColumnIndexOrThrow(Port);
		final int UserNameColumnIndex = c.getColumnIndexOrThrow(UserName);
		final int passwordColumnIndex = c.getColumnIndexOrThrow(Password);


		for(int i = 0; i < size; i++){
			final String camName = c.getString(nameColumnIndex);
			final String camIp = c.getString(IpColumnIndex);
			final String camUsername = c.getString(UserNameColumnIndex);
			final String camPassword = c.getString(passwordColumnIndex);
			final String camPort= c.getString(portColumnIndex);
			final String camdlinkId = c.getString(dlinkIDColumnIndex);
			final int camId = c.getInt(IDColumnIndex);		
			LYT_DLinkObj LYTDlink;			
			try {
				LYTDlink = new LYT_DLinkObj(camUsername,camPassword,camPort,camId,camName,camIp,camdlinkId);
			} catch (IllegalArgumentException e) {
				c.close();
				database.close();
				return null;
			}
			

			if(LYTDlink.checkLogicalJSON())
				retV.add(LYTDlink);
			
			c.moveToNext();
		}

		c.close();
		database.close();
		return retV;
	}

	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statement uses CREATE TABLE IF NOT EXISTS, so running it against a file that already
		// has the table does nothing.
		if(db!=null){
			db.execSQL(CREATE_LYT_Dlink_TABLE_STR);
		}
		else{
			l.print("It's impossible to create the database, db is null!");
		}
	}


	/**
	 * With DB_VERSION at 1 this is never called; raising the version would call this empty body
	 * and leave the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
