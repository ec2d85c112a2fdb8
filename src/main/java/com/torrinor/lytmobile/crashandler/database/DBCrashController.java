/*
 * Static front end over the crash SQLite database. start opens the helper at each launch. When a
 * previous crash message and date are given, it stores the crash and caches the whole table in
 * selectAll, which exportCSV writes out. registerCrash keeps the table bounded by deleting a row
 * and retrying, and it relies on selectCrash returning null for an empty or unreadable table.
 */
package com.torrinor.lytmobile.crashandler.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.torrinor.lytmobile.crashandler.obj.CrashObj;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class DBCrashController {
	
	private static DatabaseCrash dbhelper;
	private static SQLiteDatabase db;
	static ArrayList<CrashObj> selectAll;
	
	public static void start(String message, String date, Context ctx) {

		
	    dbhelper = new DatabaseCrash(ctx);
		db = dbhelper.getWritableDatabase();
		
		
		// Both values must be non-null and non-empty; otherwise nothing is written and selectAll
		// keeps its previous value.
		if ((message != null && !message.isEmpty()) && (date != null && !date.isEmpty())) {
			registerCrash(new CrashObj(message, date), db, ctx);
			selectAll = selectCrash(db, ctx);
		}
	}

	public static void registerCrash(CrashObj crash, SQLiteDatabase db, Context ctx) {

		try {
			ArrayList<CrashObj> list = new ArrayList<CrashObj>();
			list = selectCrash(db, ctx);

			// A null list means selectCrash found no rows or failed, so the crash is inserted
			// without the size check.
			if(list == null) {
				boolean esito = DatabaseCrash.insertCrash(db, crash);
				if(esito) {
					Log.i("DB INSERT", "Success!");
				}else{
					Log.e("DB INSERT", "Failed!");
				}
			}
			
			// Keep at most 10 crashes: drop the oldest before inserting
			if(list != null && list.size() < 10){
				boolean esito = DatabaseCrash.insertCrash(db, crash);
				if(esito) {
					Log.i("DB INSERT", "Success!");
				}else{
					Log.e("DB INSERT", "Failed!");
				}
			}else if(list != null && list.size() >= 10){
				deleteFirstRow(db);
				registerCrash(crash, db, ctx);
			}
		}
		catch(Exception e) {
			Log.e("DBCONTROLLER", e.toString());
		}
	}


	public static ArrayList<CrashObj> selectCrash(SQLiteDatabase db, Context ctx) {
		try {
			ArrayList<CrashObj> list = DatabaseCrash.selectCrash(db);
			
			if(list != null && list.size() > 0) {
				String s = "";
				for(int i=0; i< list.size(); i++){
					s += (list.get(i).toString()+"\n");
				}
				s.trim();
			}
			else {
				Log.e("DB SELECT", "Failed!");
				return null;
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static void deleteFirstRow(SQLiteDatabase db){
		String SQL_SELECT_QUERY = "SELECT * FROM crashes";
		Cursor cursor = db.rawQuery(SQL_SELECT_QUERY, null);
		// Only the first row returned by the plain SELECT is removed; it is taken as the oldest
		// crash.
		if(cursor.moveToFirst()){
			String rowId = cursor.getString(cursor.getColumnIndex("id"));
			
			db.delete("crashes", "id=?", new String[] {rowId});
		}
	}
	
	/**
	 * Writes the cached selectAll list to CsvExport/Test.csv in external storage on a new thread,
	 * so this method returns before the file is written.
	 */
	public static void exportCSV() throws IOException{
		File folder = new File(Environment.getExternalStorageDirectory() +
				"/" + "CsvExport");
				boolean success = false;
				if (!folder.exists()) {
					success = folder.mkdir();
				}
				System.out.println("FOLDER CREATION = " + success);
				final String filename = folder.toString() + "/" + "Test.csv";

				new Thread(){
					public void run() {
						try {
							FileWriter fw = new FileWriter(filename);

							fw.append("id");
							fw.append(',');

							fw.append("message");
							fw.append(',');

							fw.append("date");
							fw.append(',');




							fw.append('\n');


							for (int i=0; i< selectAll.size(); i++) {
								CrashObj c = selectAll.get(i);
								// The first column holds the list position, not the database id.
								// Commas in message and date become '-' so each field stays in one
								// column.
								fw.append(Integer.toString(i));
								fw.append(',');
								fw.append(c.getMessage().replace(',', '-'));
								fw.append(',');
								fw.append(c.getDate().replace(',', '-'));
								fw.append(',');
								fw.append('\n');
							}
							fw.close();      
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

	}
	
}
