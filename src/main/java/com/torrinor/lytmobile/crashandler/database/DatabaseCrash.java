/*
 * SQLiteOpenHelper for a single crashes table holding an auto-assigned id, a message and a date.
 * insertCrash reads the whole table and its highest-id row, and skips a crash that matches the
 * newest stored one. selectCrash returns the rows read as CrashObj values, and selectLastCrash
 * returns the newest row or an empty CrashObj.
 */
package com.torrinor.lytmobile.crashandler.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torrinor.lytmobile.crashandler.obj.CrashObj;

import java.util.ArrayList;

public class DatabaseCrash extends SQLiteOpenHelper {

	/**
	 * The same name is used for the database file and for its one table.
	 */
	public static final String NOME_DB = "crashes";
	public static final int VERSIONE_DB = 1;

	public DatabaseCrash(Context context) {
		super(context, NOME_DB, null, VERSIONE_DB);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String comandoSQL = "CREATE TABLE "+NOME_DB+" " +
				"(id INTEGER PRIMARY KEY NOT NULL, message VARCHAR NOT NULL, date VARCHAR NOT NULL)";
		db.execSQL(comandoSQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}



	/**
	 * Returns true only when an INSERT ran; a duplicate of the newest crash, or any exception,
	 * gives false.
	 */
	public static boolean insertCrash(SQLiteDatabase db, CrashObj crash) throws Exception{
		boolean esito = false;
		try{
			ArrayList<CrashObj> selectAll = selectCrash(db);
			
			// Skip the insert when the last stored crash is identical (same message and date)
			boolean doNotWrite = false;
			CrashObj lastCrash = selectLastCrash(db);
			//msg, date
			if(lastCrash.getMessage() != null && lastCrash.getDate() != null &&
				lastCrash.getMessage().equals(crash.getMessage()) && lastCrash.getDate().equals(crash.getDate())){
				doNotWrite = true;
			}
			
			if(!doNotWrite && selectAll.size() > 0){
				Object[] bindArgs = {
						crash.getMessage(),
						crash.getDate()
						};

				/* COSTRUIAMO LA QUERY E L'ESEGUIAMO */
				String comandoSQL = "INSERT INTO "+NOME_DB;
				comandoSQL+=" (message, date) values (?, ?)";


				db.execSQL(comandoSQL, bindArgs);
				esito = true;
			}else if(selectAll.size() == 0){
				Object[] bindArgs = {
						crash.getMessage(),
						crash.getDate()
						};

				/* COSTRUIAMO LA QUERY E L'ESEGUIAMO */
				String comandoSQL = "INSERT INTO "+NOME_DB;
				comandoSQL+=" (message, date) values (?, ?)";


				db.execSQL(comandoSQL, bindArgs);
				esito = true;
			}
		} catch(Exception e) {
			Log.e("dbClass",e.getMessage());
			e.printStackTrace();
		} 
		return esito;
	}

	public static ArrayList<CrashObj> selectCrash(SQLiteDatabase db) throws Exception {
		ArrayList<CrashObj> arrayList = new ArrayList<CrashObj>();

		try {
			String SQL_SELECT_QUERY = "SELECT * FROM "+NOME_DB;

			Cursor cursor = db.rawQuery(SQL_SELECT_QUERY, null);
			if (cursor != null) {
				if(cursor.moveToFirst()){
					do{
						// Columns 1 and 2 are message and date in CREATE TABLE order; the id in
						// column 0 is dropped.
						arrayList.add(new CrashObj(cursor.getString(1), 
								cursor.getString(2)));
					}while(cursor.moveToNext());

				}
			}
		} catch(Exception e) {
			Log.e("dbClass",e.getMessage());
			e.printStackTrace();
		}
		return arrayList;
	}
	
	public static CrashObj selectLastCrash(SQLiteDatabase db){
		
		String SQL_SELECT_QUERY = "SELECT * FROM " +
		NOME_DB + " WHERE id = (SELECT MAX(id) FROM " + NOME_DB + ")";
		Cursor cursor = db.rawQuery(SQL_SELECT_QUERY, null);
			CrashObj lastCrash = new CrashObj();
			cursor.moveToFirst();
			if(cursor != null && cursor.getCount()>0){
			
				lastCrash.setMessage(cursor.getString(1));
				lastCrash.setDate(cursor.getString(2));
				
				cursor.close();
			}
		return lastCrash;
	}


}
