/*
 * Stores the hub's own settings and a list of server hosts in a local SQLite database, reached
 * through the one instance that getInstance creates. One table holds a single settings row (name,
 * remote user, code id and two registration status codes), read by the getters, written column by
 * column through updateServerData and rebuilt with defaults by resetDB. A second table lists host
 * names, each with a flag of "1" or "0" that marks the host in use. insert_servers_ip replaces
 * that list, changeServerLink moves the flag to the next row and set_as_last_used moves it to a
 * given host. The static db_index row position and the choosed_server field track the flagged row,
 * so the methods that move the flag also update them.
 */
package com.valnofen.lyt.serverdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl;
import com.valnofen.lyt.utilities.IpUtils;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is database class which cover storage access for local server
 * 
 *
 */
public class database extends SQLiteOpenHelper {
	private LYT_Log log = new LYT_Log(database.class);

	public static final String default_CODE_ID = "0";
	public static final String default_LYT_NAME = "LYT_Name";
	public static final String default_USER_REMOTE = "user";
	/**
	 * Status defaults are stored as the decimal text of the enum codes, because the status columns
	 * are text.
	 */
	public static final String default_REG_STATUS = ""
			+ ServerRegistrationControl.ERegistrationStatus.NOT_REGISTERED.code;
	public static final String default_REG_CMD_STATUS = ""
			+ ServerRegistrationControl.ERegistrationActionStatus.IDLE.code;

	public abstract static class ServerDataEntry implements BaseColumns {
		public static final String LYT_SERVER_DATA_TABLE = "ServerDataTable";
		public static final String LYT_NAME = "LYTname";
		public static final String USER_REMOTE = "UserRemote";
		public static final String CODE_ID = "CodeID";
		public static final String REG_STATUS = "RegStatus";
		public static final String REG_CMD_STATUS = "RegCmdStatus";
	}

	/**
	 * Host table: one row per host name, with LastChoosed holding "1" for the host in use and "0"
	 * for the others.
	 */
	public abstract static class available_servers implements BaseColumns {
		public static final String LYT_AVAILABLE_SERVERS = "AvailableServers";
		public static final String LYT_SERVER_IP = "ServerIP";
		public static final String LAST_CHOOSED = "LastChoosed";
	}

	// database singleton
	private static database mInstance;

	public static final String KEY_SERVER_IP = "ServerIP";
	public static final String KEY_LAST_CHOOSED = "LastChoosed";
	/**
	 * Host names kept in the ServerIP column. get_default picks one of them by build setting, and
	 * the first is the fallback whenever no host row is flagged.
	 */
	public static final String ALYT_SERVER_IP = "www.hubcloud.example";
	public static final String DEVELOPMENT1_SERVER_IP = "dev1.hubcloud.example";
	public static final String EON_SERVER_IP = "partner3.hubcloud.example";
	public static final String GROUPAMA_SERVER_IP = "partner1.hubcloud.example";
	public static final String TMOBILE_SERVER_IP = "partner2.hubcloud.example";
	/**
	 * Row position of the flagged host inside the host table. It is static, so it is shared by
	 * everything in the process rather than held by the instance.
	 */
	public static int db_index = 0;

	/* The name of database file */
	public static final String DATABASE_NAME = "LYT_ServerDataDb";
	private static final int DATABASE_VERSION = 2;

	/**
	 * Read only when the default settings row is built, so setHubDefaultName must run before the
	 * first getInstance or resetDB for the name to be used.
	 */
	private static String defaultHubName;

	/* server related data */

	public String choosed_server = new String();

	/**
	 * 
	 * Private constructor to prevent from direct instantiation in other classes
	 */
	private database() {
		// The first getWritableDatabase call runs onCreate on a new file, so both tables exist
		// before the emptiness check queries them.
		super(LytApplication.getAppContext(), DATABASE_NAME, null,
				DATABASE_VERSION);

		// Loading data
		if (CheckIfTableIsEmpty()) {
			// Reached only when neither table has a row. If either one has data,
			// check_last_server_used loads the flagged host into choosed_server and db_index
			// instead.
			initDB();
		} else {
			check_last_server_used();
		}

	}

	/**
	 * 
	 * @return true if table is empty
	 */
	private synchronized boolean CheckIfTableIsEmpty() {
		// Either query finding a row sets this to false, so true means both tables are empty.
		boolean result = true;
		Cursor cursor = null;

		String query = "SELECT " + ServerDataEntry.LYT_NAME + " FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			result = false;
		}

		query = "SELECT " + available_servers.LYT_SERVER_IP
				+ " FROM " + available_servers.LYT_AVAILABLE_SERVERS;

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			result = false;
		}

		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 
	 * @return the LYT name
	 */
	public synchronized String getLYT_Name() {
		// Reads only the first row and returns null when the settings table has no row; the other
		// single-column getters below work the same way.
		String data = null;
		Cursor cursor = null;

		String query = "SELECT " + ServerDataEntry.LYT_NAME + " FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			data = cursor.getString(cursor
					.getColumnIndex(ServerDataEntry.LYT_NAME));
		}

		cursor.close();
		return data;
	}

	/**
	 * 
	 * @return the user remote
	 */
	public synchronized String getUserRemote() {
		String data = null;
		Cursor cursor = null;

		String query = "SELECT " + ServerDataEntry.USER_REMOTE + " FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			// Unlike the sibling getters, getColumnIndexOrThrow throws if the column is not in the
			// result instead of passing -1 to getString.
			data = cursor.getString(cursor
					.getColumnIndexOrThrow(ServerDataEntry.USER_REMOTE));
		}

		cursor.close();
		return data;
	}

	/**
	 * 
	 * @return the code id
	 */
	public synchronized String getCodeID() {
		String data = null;
		Cursor cursor = null;

		String query = "SELECT " + ServerDataEntry.CODE_ID + " FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			data = cursor.getString(cursor
					.getColumnIndex(ServerDataEntry.CODE_ID));
		}

		cursor.close();
		return data;
	}

	/**
	 * 
	 * @return the registration status
	 */
	public synchronized String getRegStatus() {
		String data = null;
		Cursor cursor = null;

		String query = "SELECT " + ServerDataEntry.REG_STATUS + " FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			data = cursor.getString(cursor
					.getColumnIndex(ServerDataEntry.REG_STATUS));
		}

		cursor.close();
		return data;
	}

	/**
	 * 
	 * @return the registration action status
	 */
	public synchronized String getRegCmdStatus() {
		String data = null;
		Cursor cursor = null;

		String query = "SELECT " + ServerDataEntry.REG_CMD_STATUS + " FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			data = cursor.getString(cursor
					.getColumnIndex(ServerDataEntry.REG_CMD_STATUS));
		}

		cursor.close();
		return data;
	}

	/**
	 * 
	 * @return the id of new inserted row
	 */
	private long initDB() {
		ContentValues cv = new ContentValues();

		// If building a value throws, the error is logged and the insert still runs with whatever
		// values were put before it.
		try {
			cv.put(ServerDataEntry.LYT_NAME, getDefaultLytName());
			cv.put(ServerDataEntry.USER_REMOTE, default_USER_REMOTE);
			cv.put(ServerDataEntry.CODE_ID, default_CODE_ID);
			cv.put(ServerDataEntry.REG_STATUS, default_REG_STATUS);
			cv.put(ServerDataEntry.REG_CMD_STATUS, default_REG_CMD_STATUS);
		} catch (Exception e) {
			log.print("Server data initialization error: " + e.getMessage());
		}

		/*
		 * Initialize data in table
		 */
		SQLiteDatabase db = this.getWritableDatabase();

		// SQLiteDatabase.insert returns -1 instead of throwing when the row breaks a constraint,
		// such as a missing not-null column.
		long newRowId = db.insert(ServerDataEntry.LYT_SERVER_DATA_TABLE, null,
				cv);
		db.close();
		return newRowId;

	}

	public static synchronized void setHubDefaultName(String name) {
		// A null name is ignored and the previously set name stays in effect.
		if (name != null) {
			defaultHubName = new String(name);
		}
	}

	private synchronized String getDefaultLytName() {
		String retV;
		if (defaultHubName == null) {
			String address = IpUtils.getWifiMACAddress();
			if (address == null) {
				address = "00:00:00:00:00:00";
			}
			// Keeps the MAC text from index 9 onward, so "aa:bb:cc:dd:ee:ff" gives "HUB_dd:ee:ff"
			// and the all-zero fallback gives "HUB_00:00:00".
			retV = "HUB_" + address.substring(9);
		} else {
			retV = new String(defaultHubName);
		}

		return retV;
	}

	public synchronized void resetDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the settings table is dropped; the host list and its flag survive a reset. initDB
		// opens and closes its own handle afterwards.
		db.execSQL("DROP TABLE IF EXISTS " + ServerDataEntry.LYT_SERVER_DATA_TABLE);
		createTable(db);

		initDB();
	}

	public static synchronized database getInstance() {
		if (mInstance == null) {
			mInstance = new database();
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
		createTable_available_servers_table(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int OldVersion, int NewVersion) {
		// An upgrade only adds the host table; the existing settings table and its row are left as
		// they are.
		if (NewVersion > OldVersion)
			createTable_available_servers_table(db);
	}

	private void createTable(SQLiteDatabase db) {
		final String TABLE_EFFECT = "text not null";
		// RegStatus is the only nullable column; the others are "text not null", so an insert
		// missing one of them fails.
		final String CREATE_LYT_SERVER_DATA_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE
				+ " ( "
				+ ServerDataEntry.LYT_NAME
				+ " "
				+ TABLE_EFFECT
				+ ", "
				+ ServerDataEntry.USER_REMOTE
				+ " "
				+ TABLE_EFFECT
				+ ", "
				+ ServerDataEntry.CODE_ID
				+ " "
				+ TABLE_EFFECT
				+ ", " + ServerDataEntry.REG_STATUS + " text" + ", " + ServerDataEntry.REG_CMD_STATUS + " "
				+ TABLE_EFFECT + ")";

		db.execSQL(CREATE_LYT_SERVER_DATA_TABLE_STR);
	}

	/**
	 * Sets one column of the server data row
	 * 
	 * @param NewValue
	 *            the value to store
	 * @param entry
	 *            the column name
	 * @return the number of rows affected
	 */
	public synchronized int updateServerData(String NewValue, String entry) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put(entry, NewValue);

		// With no where clause every row is updated, which is the single settings row. For
		// example, updateServerData("1", ServerDataEntry.CODE_ID) stores "1" as the code id. The
		// entry argument must be one of the ServerDataEntry column names.
		int i = db.update(ServerDataEntry.LYT_SERVER_DATA_TABLE, value, null,
				null);
		db.close();
		return i;
	}

	/**
	 * 
	 * @return all information about row
	 */
	public synchronized String getServerData() {
		String data = null;
		Cursor cursor = null;

		String query = "SELECT" + " * FROM "
				+ ServerDataEntry.LYT_SERVER_DATA_TABLE;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			// Builds a one-line dump such as "LYTname = x UserRemote = y ..." for the log. It
			// returns null when the table is empty.
			data = ServerDataEntry.LYT_NAME
					+ " = "
					+ cursor.getString(cursor
							.getColumnIndex(ServerDataEntry.LYT_NAME)) + " "
					+ ServerDataEntry.USER_REMOTE
					+ " = "
					+ cursor.getString(cursor
							.getColumnIndex(ServerDataEntry.USER_REMOTE)) + " "
					+ ServerDataEntry.CODE_ID
					+ " = "
					+ cursor.getString(cursor
							.getColumnIndex(ServerDataEntry.CODE_ID)) + " "
					+ ServerDataEntry.REG_STATUS
					+ " = "
					+ cursor.getString(cursor
							.getColumnIndex(ServerDataEntry.REG_STATUS)) + " "
					+ ServerDataEntry.REG_CMD_STATUS
					+ " = "
					+ cursor.getString(cursor
							.getColumnIndex(ServerDataEntry.REG_CMD_STATUS));
			log.print("Server data : " + data);
		}

		cursor.close();
		db.close();

		return data;
	}

	private synchronized void drop_available_server_table() {
		// Drop table
		SQLiteDatabase db = this.getWritableDatabase();
		// Recreates the host table empty on the same handle, so any host list and flag are lost.
		db.execSQL("DROP TABLE IF EXISTS "
				+ available_servers.LYT_AVAILABLE_SERVERS);
		createTable_available_servers_table(db);
	}

	private synchronized void createTable_available_servers_table(
			SQLiteDatabase db) {
		final String TABLE_EFFECT = "text not null";
		final String CREATE_LYT_AVAILABLE_SERVER_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
				+ available_servers.LYT_AVAILABLE_SERVERS
				+ " ( "
				+ available_servers.LYT_SERVER_IP
				+ " "
				+ TABLE_EFFECT
				+ ", "
				+ available_servers.LAST_CHOOSED
				+ " "
				+ TABLE_EFFECT
				+ ")";

		db.execSQL(CREATE_LYT_AVAILABLE_SERVER_TABLE_STR);
	}

	/**
	 * 
	 * @return list of all available servers
	 */
	public synchronized ArrayList<String> get_available_servers() {
		ArrayList<String> retV = new ArrayList<String>();
		Cursor cursor = null;

		String query = "SELECT" + " " + available_servers.LYT_SERVER_IP
				+ " FROM " + available_servers.LYT_AVAILABLE_SERVERS;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);
		// The loop runs getCount times from the first row, so an empty table gives an empty list
		// without reading.
		cursor.moveToFirst();
		int size = cursor.getCount();

		for (int i = 0; i < size; i++) {
			String data;
			try {

				data = cursor.getString(cursor
						.getColumnIndex(available_servers.LYT_SERVER_IP));
				retV.add(data);
			} catch (Exception e) {
				// A row that fails to read is logged and skipped, so the list can be shorter than
				// the row count.
				log.print("Error during transformation in position: " + i);
			}

			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return retV;
	}

	/*
	 * replace the stored servers with the given ones, keeping the current
	 * flag of a server already chosen, in random order
	 */
	public synchronized boolean insert_servers_ip(ArrayList<String> elements) {
		boolean retV = true;
		String column = new String();
		String ip = new String();

		Cursor cursor = null;

		String query = "SELECT * FROM "
				+ available_servers.LYT_AVAILABLE_SERVERS;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);
		ContentValues cv = new ContentValues();

		// Takes a snapshot of the old rows before the delete below, so a host's "1" flag can carry
		// over to the new list.
		ArrayList<JSONObject> tmp = new ArrayList<JSONObject>();
		cursor.moveToFirst();
		for (int i = 1; i <= cursor.getCount(); i++) {
			JSONObject tmp_obj = new JSONObject();
			try {
				tmp_obj.put("current", cursor.getString(cursor
						.getColumnIndex(available_servers.LAST_CHOOSED)));
				tmp_obj.put("IP", cursor.getString(cursor
						.getColumnIndex(available_servers.LYT_SERVER_IP)));

				tmp.add(tmp_obj);
			} catch (Exception e) {
				log.print("Error during transformation in position: " + i);
			}

			cursor.moveToNext();
		}
		db.execSQL("delete from " + available_servers.LYT_AVAILABLE_SERVERS);

		ArrayList<JSONObject> final_list = new ArrayList<JSONObject>();

		// A new host gets "1" only when an old row with the same name had "1". For example, old
		// rows A=1 and B=0 with new elements [B, A, C] give B=0, A=1, C=0. Hosts that are not in
		// the new list are dropped along with their flag.
		for (int i = 0; i < elements.size(); i++) {
			JSONObject tmp_obj = new JSONObject();
			boolean found = false;
			for (int j = 0; j < tmp.size(); j++) {
				try {
					if (elements.get(i).equals(tmp.get(j).getString("IP"))) {
						if (tmp.get(j).getInt("current") == 1) {
							found = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				if (found) {
					tmp_obj.put("current", "1");
				} else
					tmp_obj.put("current", "0");
				tmp_obj.put("IP", elements.get(i));
				final_list.add(tmp_obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		long seed = System.nanoTime();
		// Row order, and with it every db_index position, is random after each call because the
		// seed comes from the clock.
		Collections.shuffle(final_list, new Random(seed));

		// One ContentValues is reused for every insert; both keys are overwritten on each pass, so
		// no value leaks from a previous row. If no host carries "1", db_index keeps its old
		// value.
		for (int j = 0; j < final_list.size(); j++) {
			JSONObject tmp_obj = new JSONObject();
			try {
				tmp_obj = final_list.get(j);
				cv.put(available_servers.LYT_SERVER_IP, tmp_obj.getString("IP"));
				cv.put(available_servers.LAST_CHOOSED,
						tmp_obj.getString("current"));
				// Records the row of the chosen IP after the shuffle. If several match, the last
				// one wins.
				if (tmp_obj.getString("current").equals("1"))
					db_index = j;

				db.insert(available_servers.LYT_AVAILABLE_SERVERS, null, cv);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		cursor.close();
		db.close();

		// The result is true in every case; insert failures only show up in the log.
		return retV;
	}

	public synchronized String Get_Choosed_Server() {
		return this.choosed_server;
	}

	public synchronized void change_choosed_server(String choosed) {
		// Changes only the in-memory choice, with null mapping to the main host; no row flag is
		// written.
		if (choosed != null)
			this.choosed_server = choosed;
		else
			this.choosed_server = ALYT_SERVER_IP;
	}

	/**
	 * Change current used server with another one
	 */
	public synchronized void changeServerLink() {
		// Used only as the wrap-around bound; it comes from the same query as the cursor, so its
		// size matches the cursor's row count.
		ArrayList<String> available = get_available_servers();

		Cursor cursor = null;

		String query = "SELECT" + " " + available_servers.LYT_SERVER_IP
				+ " FROM " + available_servers.LYT_AVAILABLE_SERVERS;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			// db_index is only a row position, not a key. insert_servers_ip sets it to the chosen
			// server's row after the shuffle; a position past the end starts again at 0.
			if (db_index >= cursor.getCount()) {
				db_index = 0;
			}
			cursor.moveToPosition(db_index);
			String last_server_used = cursor.getString(cursor
					.getColumnIndex(available_servers.LYT_SERVER_IP));
			ContentValues cv = new ContentValues();
			try {
				cv.put(available_servers.LAST_CHOOSED, "0");
			} catch (Exception e) {
				log.print("Server data initialization error: " + e.getMessage());
			}
			// Clears the flag on every row holding the current host name, not just the row at
			// db_index.
			db.update(available_servers.LYT_AVAILABLE_SERVERS, cv,
					available_servers.LYT_SERVER_IP + " = ?",
					new String[] { String.valueOf(last_server_used) });
			// Round robin over row positions: with 3 rows and db_index 2, row 2 is cleared, the
			// index wraps from 3 to 0, and row 0 is flagged.
			db_index++;
			if (db_index >= available.size()) {
				db_index = 0;
			}
			cursor.moveToPosition(db_index);
			last_server_used = cursor.getString(cursor
					.getColumnIndex(available_servers.LYT_SERVER_IP));
			try {
				// The same ContentValues is reused; this put replaces the "0" with "1" before the
				// second update.
				cv.put(available_servers.LAST_CHOOSED, "1");
			} catch (Exception e) {
				log.print("Server data initialization error: " + e.getMessage());
			}
			db.update(available_servers.LYT_AVAILABLE_SERVERS, cv,
					available_servers.LYT_SERVER_IP + " = ?",
					new String[] { String.valueOf(last_server_used) });

			// Keeps the in-memory choice in step with the newly flagged row.
			choosed_server = last_server_used;
		} else
			db_index = 0;

		cursor.close();
		db.close();

	}

	private synchronized void check_last_server_used() {

		Cursor cursor = null;

		String query = "SELECT" + " " + available_servers.LAST_CHOOSED
				+ " FROM " + available_servers.LYT_AVAILABLE_SERVERS;

		SQLiteDatabase db = this.getWritableDatabase();

		cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int size = cursor.getCount();
		// Null marks "no flagged row found", which is replaced by the main host after the scan.
		this.choosed_server = null;
		for (int i = 0; i < size; i++) {
			try {
				String data = cursor.getString(cursor
						.getColumnIndex(available_servers.LAST_CHOOSED));
				// The first row flagged "1" wins; any later flagged rows are ignored.
				if (data.equals("1")) {
					query = "SELECT" + " "
							+ available_servers.LYT_SERVER_IP + " FROM "
							+ available_servers.LYT_AVAILABLE_SERVERS;

					// The host name is fetched by position i from a second query, which relies on
					// both selects returning rows in the same order, since neither uses ORDER BY.
					cursor = db.rawQuery(query, null);
					cursor.moveToPosition(i);
					data = cursor.getString(cursor
							.getColumnIndex(available_servers.LYT_SERVER_IP));
					this.db_index = i;
					this.choosed_server = data;
					break;
				}
				cursor.moveToNext();
			} catch (Exception e) {
				log.print("Error during transformation in position: " + i);
			}

		}
		// With no flagged row, or an empty table, the main host becomes the choice and db_index is
		// left unchanged.
		if (this.choosed_server == null)
			this.choosed_server = ALYT_SERVER_IP;

		cursor.close();
		db.close();
	}

	public synchronized String get_last_used() {
		String retV = new String();

		String query = "SELECT " + available_servers.LYT_SERVER_IP + " FROM "
				+ available_servers.LYT_AVAILABLE_SERVERS + " where "
				+ available_servers.LAST_CHOOSED + "=1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// getPosition is 0 right after moveToFirst, so this reads column 0, which is ServerIP,
			// the only selected column.
			retV = cursor.getString(cursor.getPosition());
		} else
			retV = ALYT_SERVER_IP;
		cursor.close();
		db.close();
		return retV;
	}

	public synchronized boolean set_as_last_used(String server_alias) {
		boolean retv = true;
		// Refreshes choosed_server from the table first, so the flag cleared next is the one
		// actually stored.
		check_last_server_used();

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put(available_servers.LAST_CHOOSED, "0");
		} catch (Exception e) {
			log.print("Server data initialization error: " + e.getMessage());
		}
		db.update(available_servers.LYT_AVAILABLE_SERVERS, cv,
				available_servers.LYT_SERVER_IP + " = ?",
				new String[] { String.valueOf(this.choosed_server) });

		try {
			cv.put(available_servers.LAST_CHOOSED, "1");
		} catch (Exception e) {
			log.print("Server data initialization error: " + e.getMessage());
		}
		// If the alias matches no row, no row ends up flagged, yet choosed_server still takes the
		// alias. db_index is not moved here.
		db.update(available_servers.LYT_AVAILABLE_SERVERS, cv,
				available_servers.LYT_SERVER_IP + " = ?",
				new String[] { String.valueOf(server_alias) });
		this.choosed_server = server_alias;

		db.close();
		// The result is true in every case.
		return retv;

	}

	/**
	 * 
	 * @return Default server
	 */
	public synchronized String get_default() {
		String rVal = ALYT_SERVER_IP;

		// Maps the build's default server setting to a host; EDISON maps to the development host,
		// and any other value maps to the main host.
		switch (LytGlobalValues.default_server) {
		case ALYT:
			rVal = ALYT_SERVER_IP;
			break;

		case GROUPAMA:
			rVal = GROUPAMA_SERVER_IP;
			break;

		case EDISON:
			rVal = DEVELOPMENT1_SERVER_IP;
			break;

		case TMOBILE:
			rVal = TMOBILE_SERVER_IP;
			break;

		case EON:
			rVal = EON_SERVER_IP;
			break;

		default:
			rVal = ALYT_SERVER_IP;
			break;
		}

		return rVal;
	}

}
