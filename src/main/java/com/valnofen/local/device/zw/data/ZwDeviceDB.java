/*
 * Opens one SQLite database for device records and connects the device and node table controllers
 * to it. setDeviceDB creates the helper on its first call, opens a writable database, and passes
 * that handle to both controllers. getDeviceDB returns null until then. recycle releases both
 * controllers, closes the database and clears the singleton, so the next setDeviceDB call opens it
 * again.
 */
package com.valnofen.local.device.zw.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZwDeviceDB extends SQLiteOpenHelper{
	
	private static final int VERSION = 1;
	private static final String DB_NAME = "ZwDeviceDb.db";
	
	private static ZwDeviceDB MDeviceDB;
	
	public synchronized static ZwDeviceDB setDeviceDB(Context context){
		
		if(MDeviceDB == null){
			MDeviceDB = new ZwDeviceDB(context);
			// Opening the writable database runs onCreate on a new file, so both tables exist
			// before the controllers receive the handle.
			SQLiteDatabase db = MDeviceDB.getWritableDatabase();
			ZwSqlDevicesControllor.setInstance(db);
			ZwSqlNodesControllor.setInstance(db);
		}
		return MDeviceDB;
	}
	
	public static ZwDeviceDB getDeviceDB(){
		return MDeviceDB;
	}

	private ZwDeviceDB(Context context) {
		super(context, DB_NAME, null, VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" PRAGMA foreign_keys=ON;");
		// The device table is created first because the node table's foreign key names it.
		db.execSQL(ZwSqlDevInfoNode.newTableString());
		db.execSQL(ZwSqlNodeInfoNode.newTableString());
		db.execSQL(" PRAGMA foreign_keys=OFF;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void recycle(){
		
		// After this, both getInstance methods return null, so store, read and delete on info
		// nodes return false until setDeviceDB runs again.
		ZwSqlNodesControllor.getInstance().recycle();
		ZwSqlDevicesControllor.getInstance().recycle();
		close();
		MDeviceDB = null;
	}
	
	
}
