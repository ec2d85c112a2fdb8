/*
 * Stores Z-Wave device records and their readings in one SQLite database on Android. Access goes
 * through a lazily created singleton that wraps a private SQLiteOpenHelper, which builds ten
 * tables on first use and carries older schemas forward in onUpgrade. Watt, energy, temperature,
 * humidity, battery and dimmer readings are appended as history rows, and the readers pick the
 * newest one by highest _id. On/off state, luminance and color keep one row per node through an
 * update-then-insert step. The data methods are synchronized on the instance and take their handle
 * from the helper, not from the mDb field, so they work without open having been called.
 */
package com.valnofen.lyt.zwave.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton gateway to the Z-Wave database; obtain it through getInstance, since the constructor
 * is private.
 */
public class database {
	/**
	 * Replaced with a new logger on every getInstance call; addNewZwaveDevice prints through it,
	 * which works because any instance was obtained through getInstance first.
	 */
	private static LYT_Log log;
	private static database mZwDbHelper = null;

	/**
	 * Set only by open(); the query and update methods below never read it.
	 */
	SQLiteDatabase mDb;
	DbHelper mDbHelper;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
	 * schema step needs a matching case there and a statement in onCreate.
	 */
	public static final int DB_VERSION = 4;

	public static final String DB_NAME = "DB_lyt_zwave.db";
	public static final String ZW_TABLE_NAME = "MAZE_ZWAVE_DEVICE_LIST";
	public static final String MAZE_ZW_WATT_TABLE = "MAZE_ZW_WATT";
	public static final String MAZE_ZW_TEMPERATURE_TABLE = "MAZE_ZW_TEMPERATURE";
	public static final String MAZE_ZW_HUMIDITY_TABLE = "MAZE_ZW_HUMIDITY";
	public static final String LYT_ZW_DEV_ON_OFF_STATE_TABLE = "LYT_ZW_DEV_ON_OFF_STATE";
	public static final String MAZE_ZW_ENERGY_TABLE = "MAZE_ZW_ENERGY";
	public static final String ZW_BATTERY_LEVEL_TABLE = "ZW_BATTERY_LEVEL";
	public static final String ZW_DIMMER_LEVEL_TABLE = "ZW_DIMMER_LEVEL";
	public static final String ZW_COLOR_TABLE = "ZW_COLOR_STATE";
	public static final String ZW_LUMINANCE_TABLE = "ZW_LUMINANCE_STATE";

	/**
	 * The node id carries no unique constraint; addNewZwaveDevice keeps one row per node by
	 * checking for an existing row before inserting.
	 */
	private final static String CREATE_ZW_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ ZW_TABLE_NAME + "(_id integer primary key autoincrement,"
			+ "zWaveNodeID integer, " + "description text,"
			+ "zWaveDeviceType int, " + "reachable int, "
			+ "autoCheckReachable int, "
			+ "info text)";

	// Column storing whether a change state event is generated or not
	// 1 = generate event
	// 0 - do not generate event
	private final static String ALTER_TABLE_ZW_DEVICE = "ALTER TABLE "
			+ ZW_TABLE_NAME
			+ " ADD change_state_generation_event int default 1 not null";

	/**
	 * Column names for the device table; each value must match the text in CREATE_ZW_TABLE_STR or
	 * ALTER_TABLE_ZW_DEVICE, because the readers look columns up with getColumnIndexOrThrow.
	 */
	public static class ZW_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String ZWNodeID = "zWaveNodeID";
		public static final String description = "description";
		public static final String ZWDeviceType = "zWaveDeviceType";
		public static final String reachable = "reachable";
		public static final String info = "info";

		// Whether a change state event is generated or not
		// 1 = generate event
		// 0 - do not generate event
		public static final String change_state_generation_event = "change_state_generation_event";
	}

	/**
	 * The reading tables share one layout: node id, device type, value, free-text info and a text
	 * timestamp, so each column class differs only in its value column.
	 */
	public static class ZW_WATT_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String zwDevNodeID = "zwDevNodeID";
		public static final String zwDevType = "zwDevType";
		public static final String watt = "watt";
		public static final String info = "info";
		public static final String timeStamp = "timeStamp";

	}

	public static class ZW_TEMPERATURE_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String zwDevNodeID = "zwDevNodeID";
		public static final String zwDevType = "zwDevType";
		public static final String temperature = "temperature";
		public static final String temperatureType = "temperatureType";
		public static final String info = "info";
		public static final String timeStamp = "timeStamp";
	}

	public static class ZW_HUMIDITY_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String zwDevNodeID = "zwDevNodeID";
		public static final String zwDevType = "zwDevType";
		public static final String humidity = "humidity";
		public static final String info = "info";
		public static final String timeStamp = "timeStamp";
	}

	public static class ZW_ENERGY_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String zwDevNodeID = "zwDevNodeID";
		public static final String zwDevType = "zwDevType";
		public static final String energy = "energy";
		public static final String info = "info";
		public static final String timeStamp = "timeStamp";
	}

	public static class ZW_BATTERY_LEVEL_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String zwDevNodeID = "zwDevNodeID";
		public static final String zwDevType = "zwDevType";
		public static final String batterylevel = "batterylevel";
		public static final String info = "info";
		public static final String timeStamp = "timeStamp";
	}

	public static class ZW_DIMMER_LEVEL_TABLE_COLUMN {
		public static final String _id = "_id";
		public static final String zwDevNodeID = "zwDevNodeID";
		public static final String zwDevType = "zwDevType";
		public static final String dimmerlevel = "dimmerlevel";
		public static final String info = "info";
		public static final String timeStamp = "timeStamp";
	}

	/**
	 * The -1000 default applies only to rows inserted without a value; the save methods below
	 * always supply one.
	 */
	private final static String CREATE_MAZE_ZW_WATT_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ MAZE_ZW_WATT_TABLE
			+ "(_id integer primary key autoincrement,"
			+ "zwDevNodeID integer not null, "
			+ "zwDevType integer not null, "
			+ "watt float default -1000, "
			+ "info text,"
			+ "timeStamp text not null)";

	private final static String CREATE_MAZE_ZW_TEMPERATURE_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ MAZE_ZW_TEMPERATURE_TABLE
			+ "(_id integer primary key autoincrement,"
			+ "zwDevNodeID integer not null, "
			+ "zwDevType integer not null, "
			+ "temperature float default -1000, "
			+ "temperatureType text,"
			+ "info text,"
			+ "timeStamp text not null)";

	private final static String CREATE_MAZE_ZW_HUMIDITY_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ MAZE_ZW_HUMIDITY_TABLE
			+ "(_id integer primary key autoincrement,"
			+ "zwDevNodeID integer not null, "
			+ "zwDevType integer not null, "
			+ "humidity float default -1000, "
			+ "info text,"
			+ "timeStamp text not null)";

	private final static String CREATE_ZW_BATTERY_LEVEL_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ ZW_BATTERY_LEVEL_TABLE
			+ "(_id integer primary key autoincrement,"
			+ "zwDevNodeID integer not null, "
			+ "zwDevType integer not null, "
			+ "batterylevel float default -1000, "
			+ "info text,"
			+ "timeStamp text not null)";

	private final static String CREATE_ZW_DIMMER_LEVEL_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ ZW_DIMMER_LEVEL_TABLE
			+ "(_id integer primary key autoincrement,"
			+ "zwDevNodeID integer not null, "
			+ "zwDevType integer not null, "
			+ "dimmerlevel float default -1000, "
			+ "info text,"
			+ "timeStamp text not null)";

	private final static String CREATE_MAZE_ZW_ENERGY_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ MAZE_ZW_ENERGY_TABLE
			+ "(_id integer primary key autoincrement,"
			+ "zwDevNodeID integer not null, "
			+ "zwDevType integer not null, "
			+ "energy float default -1000, "
			+ "info text,"
			+ "timeStamp text not null)";

	/**
	 * Unlike the history tables, this table and the luminance and color tables are meant to hold
	 * one row per nodeID, kept by the update-then-insert logic in the setters rather than by a
	 * constraint.
	 */
	private final static String LYT_ZW_DEV_ON_OFF_STATE_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ LYT_ZW_DEV_ON_OFF_STATE_TABLE
			+ "(_id integer primary key autoincrement, "
			+ "nodeID integer, "
			+ "state integer default 0 , "
			+ "timeStamp text not null)";
	
	private final static String CREATE_ZW_LUMINANCE_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ ZW_LUMINANCE_TABLE
			+ "(_id integer primary key autoincrement, "
			+ "nodeID integer, "
			+ "luminance integer default 0 , "
			+ "timeStamp text not null)";

	private final static String CREATE_ZW_COLOR_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
			+ ZW_COLOR_TABLE
			+ "(_id integer primary key autoincrement, "
			+ "nodeID integer, "
			+ "color text , "
			+ "timeStamp text not null)";

	/**
	 * Creates or migrates the schema when the helper first opens the file named DB_NAME.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(CREATE_ZW_TABLE_STR);
			// The ALTER runs right after the create, so a fresh database has the same
			// change_state_generation_event column as an upgraded one; the device readers call
			// getColumnIndexOrThrow on it and would throw without it.
			_db.execSQL(ALTER_TABLE_ZW_DEVICE);
			_db.execSQL(CREATE_MAZE_ZW_WATT_TABLE_STR);
			_db.execSQL(CREATE_MAZE_ZW_TEMPERATURE_TABLE_STR);
			_db.execSQL(CREATE_MAZE_ZW_HUMIDITY_TABLE_STR);
			_db.execSQL(LYT_ZW_DEV_ON_OFF_STATE_TABLE_STR);
			_db.execSQL(CREATE_MAZE_ZW_ENERGY_TABLE_STR);
			_db.execSQL(CREATE_ZW_BATTERY_LEVEL_TABLE_STR);
			_db.execSQL(CREATE_ZW_DIMMER_LEVEL_TABLE_STR);
			_db.execSQL(CREATE_ZW_COLOR_TABLE_STR);
			_db.execSQL(CREATE_ZW_LUMINANCE_TABLE_STR);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// The cases have no break, so each runs its own step and every later one. From version
			// 1 it adds battery, dimmer, color and luminance tables and then the new column; from
			// 3 it only adds the column. Version 4 databases never reach here.
			switch (oldVersion) {
			case 1:
				_db.execSQL(CREATE_ZW_BATTERY_LEVEL_TABLE_STR);
			case 2:
				_db.execSQL(CREATE_ZW_DIMMER_LEVEL_TABLE_STR);
				_db.execSQL(CREATE_ZW_COLOR_TABLE_STR);
				_db.execSQL(CREATE_ZW_LUMINANCE_TABLE_STR);
			case 3:
				_db.execSQL(ALTER_TABLE_ZW_DEVICE);
			}
		}
	}

	/**
	 * Synchronized so two threads cannot both see null and build two helpers on the same file.
	 */
	public static final synchronized database getInstance() {
		if (mZwDbHelper == null)
			mZwDbHelper = new database();
		log = new LYT_Log(database.class);
		return mZwDbHelper;
	}

	/**
	 * Needs the application context to exist already; the database file itself is opened lazily on
	 * the helper's first get*Database call.
	 */
	private database() {
		this.mDbHelper = new DbHelper(LytApplication.getAppContext(), DB_NAME,
				null, DB_VERSION);
	}

	/**
	 * Caches a writable handle in mDb; close() dereferences mDb, so open must be called before
	 * close.
	 */
	public void open() {
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		if (mDb.isOpen())
			mDb.close();
	}

	/**
	 * Returns the same helper the data methods use, so handles taken from it share this database
	 * file and schema.
	 */
	public SQLiteOpenHelper getLYTDBSQLiteOpenHelper() {
		return this.mDbHelper;
	}

	/**
	 * Returns true when at least one device row for the node was updated, false when the node is
	 * not in the table.
	 */
	public synchronized boolean setZwDevReachable(int zwNodeID,
			boolean isReachable) {

		// SQLiteOpenHelper normally hands back its writable database here unless it cannot be
		// opened for writing, so the update below goes through this handle.
		SQLiteDatabase localSQLiteDatabase = this.mDbHelper
				.getReadableDatabase();

		ContentValues tmp_update_values = new ContentValues();
		if (isReachable)
			tmp_update_values.put(ZW_TABLE_COLUMN.reachable, 1);
		else
			tmp_update_values.put(ZW_TABLE_COLUMN.reachable, 0);

		String where_clause = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String where_args[] = { String.valueOf(zwNodeID) };

		int rows_affected = localSQLiteDatabase.update(ZW_TABLE_NAME,
				tmp_update_values, where_clause, where_args);

		localSQLiteDatabase.close();

		return rows_affected != 0;
	}

	// Watt Level

	public synchronized void saveZwWattValInDB(int nodeID, int devType,
			float watt, String info) {

		// Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, stored as
		// text; ordering by _id, not by this text, decides which row is newest.
		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues tmp_new_dev_values = new ContentValues();
		tmp_new_dev_values.put(ZW_WATT_TABLE_COLUMN.zwDevNodeID, nodeID);
		tmp_new_dev_values.put(ZW_WATT_TABLE_COLUMN.zwDevType, devType);
		tmp_new_dev_values.put(ZW_WATT_TABLE_COLUMN.watt, watt);
		tmp_new_dev_values.put(ZW_WATT_TABLE_COLUMN.info, info);
		tmp_new_dev_values.put(ZW_WATT_TABLE_COLUMN.timeStamp, timeStamp);

		// Each call appends a new history row; nothing is replaced, so the table keeps every
		// reading for the node.
		db.insert(MAZE_ZW_WATT_TABLE, null, tmp_new_dev_values);
		db.close();

	}

	// Watt Level

	// ENERGY

	public synchronized void saveZwEnergyValInDB(int nodeID, int devType,
			float energy, String info) {

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues tmp_new_dev_values = new ContentValues();
		tmp_new_dev_values.put(ZW_ENERGY_TABLE_COLUMN.zwDevNodeID, nodeID);
		tmp_new_dev_values.put(ZW_ENERGY_TABLE_COLUMN.zwDevType, devType);
		tmp_new_dev_values.put(ZW_ENERGY_TABLE_COLUMN.energy, energy);
		tmp_new_dev_values.put(ZW_ENERGY_TABLE_COLUMN.info, info);
		tmp_new_dev_values.put(ZW_ENERGY_TABLE_COLUMN.timeStamp, timeStamp);

		db.insert(MAZE_ZW_ENERGY_TABLE, null, tmp_new_dev_values);
		db.close();

	}

	// ENERGY

	// Temperature

	public synchronized void saveZwTemperatureValInDB(int nodeID, int devType,
			float tempVal, String tempType, String info) {

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues tmp_new_dev_values = new ContentValues();
		tmp_new_dev_values.put(ZW_TEMPERATURE_TABLE_COLUMN.zwDevNodeID, nodeID);
		tmp_new_dev_values.put(ZW_TEMPERATURE_TABLE_COLUMN.zwDevType, devType);
		tmp_new_dev_values.put(ZW_TEMPERATURE_TABLE_COLUMN.temperature, tempVal);
		tmp_new_dev_values.put(ZW_TEMPERATURE_TABLE_COLUMN.temperatureType,
				tempType);
		tmp_new_dev_values.put(ZW_TEMPERATURE_TABLE_COLUMN.timeStamp,
				timeStamp);
		tmp_new_dev_values.put(ZW_TEMPERATURE_TABLE_COLUMN.info, info);

		db.insert(MAZE_ZW_TEMPERATURE_TABLE, null, tmp_new_dev_values);
		db.close();

	}

	// Temperature

	// Humidity

	public synchronized void saveZwHumidityValInDB(int nodeID, int devType,
			float humidityVal, String info) {

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues tmp_new_dev_values = new ContentValues();
		tmp_new_dev_values
				.put(ZW_HUMIDITY_TABLE_COLUMN.zwDevNodeID, nodeID);
		tmp_new_dev_values.put(ZW_HUMIDITY_TABLE_COLUMN.zwDevType, devType);
		tmp_new_dev_values.put(ZW_HUMIDITY_TABLE_COLUMN.humidity, humidityVal);
		tmp_new_dev_values.put(ZW_HUMIDITY_TABLE_COLUMN.info, info);
		tmp_new_dev_values.put(ZW_HUMIDITY_TABLE_COLUMN.timeStamp, timeStamp);

		db.insert(MAZE_ZW_HUMIDITY_TABLE, null, tmp_new_dev_values);
		db.close();

	}

	// Humidity

	// Battery Level

	public synchronized void saveZwBatteryLevelValInDB(int nodeID,
			int devType, int battery_level, String info) {

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues tmp_new_dev_values = new ContentValues();
		tmp_new_dev_values.put(
				ZW_BATTERY_LEVEL_TABLE_COLUMN.zwDevNodeID, nodeID);
		tmp_new_dev_values.put(ZW_BATTERY_LEVEL_TABLE_COLUMN.zwDevType,
				devType);
		// The whole-number level goes into a column declared float; getLastSavedBatteryLevelValue
		// reads it back with getInt, so a stored 87 returns as 87.
		tmp_new_dev_values.put(
				ZW_BATTERY_LEVEL_TABLE_COLUMN.batterylevel, battery_level);
		tmp_new_dev_values.put(ZW_BATTERY_LEVEL_TABLE_COLUMN.info, info);
		tmp_new_dev_values
				.put(ZW_BATTERY_LEVEL_TABLE_COLUMN.timeStamp, timeStamp);

		db.insert(ZW_BATTERY_LEVEL_TABLE, null,
				tmp_new_dev_values);
		db.close();

	}

	// Dimmer Level
	public synchronized void saveZwDimmerLevelValInDB(int nodeID, int devType,
			int dimmer_level, String info) {

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timestamp = tsTemp.toString();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues tmp_new_dev_values = new ContentValues();
		tmp_new_dev_values.put(
				ZW_DIMMER_LEVEL_TABLE_COLUMN.zwDevNodeID, nodeID);
		tmp_new_dev_values.put(ZW_DIMMER_LEVEL_TABLE_COLUMN.zwDevType,
				devType);
		tmp_new_dev_values
				.put(ZW_DIMMER_LEVEL_TABLE_COLUMN.dimmerlevel, dimmer_level);
		tmp_new_dev_values.put(ZW_DIMMER_LEVEL_TABLE_COLUMN.info, info);
		tmp_new_dev_values.put(ZW_DIMMER_LEVEL_TABLE_COLUMN.timeStamp,
				timestamp);

		db.insert(ZW_DIMMER_LEVEL_TABLE, null,
				tmp_new_dev_values);
		db.close();

	}

	// Luminance
	public synchronized boolean saveZwLuminanceValInDB(int nodeID,
			int luminance) {
		boolean success = true;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		values.put("luminance", luminance);

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();
		values.put("timeStamp", timeStamp);

		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeID) };

		int updateRes = db.update(ZW_LUMINANCE_TABLE, values, where, args);

		// A zero count means no row for this node yet, so the node id is added to the values
		// before inserting; the update path did not need it because the where clause carried it.
		if (updateRes <= 0) {
			values.put("nodeID", nodeID);
			long insertRes = db.insert(ZW_LUMINANCE_TABLE, null, values);
			db.close();
			if (insertRes == -1) {
				success = false;
			}
		}

		return success;
	}

	// Update Info Column
	public synchronized void updateZWDevInfoColumn(int zwNodeID,
			String infoStr) {

		// Overwrites info on every device row with this node id; an unknown node simply updates
		// nothing.
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		values.put(ZW_TABLE_COLUMN.info, infoStr);

		String where = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String[] args = { String.valueOf(zwNodeID) };

		db.update(ZW_TABLE_NAME, values, where, args);

		db.close();
	}

	// Update Description Column
	public synchronized void updateZWDevDescription(int zwNodeID,
			String descrStr) {

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		values.put(ZW_TABLE_COLUMN.description, descrStr);

		String where = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String[] args = { String.valueOf(zwNodeID) };

		db.update(ZW_TABLE_NAME, values, where, args);

		db.close();
	}

	// Update Event Generation Column
	public synchronized void updateZWDevEventGeneration(int zwNodeID,
			boolean change_state_event_generation) {

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		// ContentValues binds a Boolean as 1 or 0, which matches the readers that treat only 1 as
		// true.
		values.put(ZW_TABLE_COLUMN.change_state_generation_event,
				change_state_event_generation);

		String where = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String[] args = { String.valueOf(zwNodeID) };

		db.update(ZW_TABLE_NAME, values, where, args);

		db.close();
	}

	// Get a list of searched devices
	public synchronized ArrayList<LYT_ZWDeviceObj> getTargetZwDevTypeListInDb(
			ConstantValueLYT.LYT_ENTITY_TYPE TargetdevType) {

		// Collects every device whose stored type code equals the target's, ordered by node id.
		ArrayList<LYT_ZWDeviceObj> ZWDeviceList = new ArrayList<LYT_ZWDeviceObj>();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String where = ZW_TABLE_COLUMN.ZWDeviceType + "=?";
		String[] args = { String.valueOf(TargetdevType.type_code) };

		Cursor c = db.query(ZW_TABLE_NAME, null, where, args, null, null,
				ZW_TABLE_COLUMN.ZWNodeID);

		int ZWnodeIDColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWNodeID);
		int ZWdeviceDescriptionColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.description);
		int TypeColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWDeviceType);
		int ZWReachableColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.reachable);

		int ZWGenerateChangeStateEventColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.change_state_generation_event);

		// On an empty result the cursor is already past the last row, so the loop body never runs
		// and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {

			boolean reachable;
			// Only a stored 1 counts as reachable; 0 or any other number gives false.
			if (c.getInt(ZWReachableColumnIndex) == 1)
				reachable = true;
			else
				reachable = false;

			boolean change_state_genrate;
			if (c.getInt(ZWGenerateChangeStateEventColumnIndex) == 1)
				change_state_genrate = true;
			else
				change_state_genrate = false;

			// The stored type code is mapped back to an entity type, and the device is built from
			// type, node id, description and reachability.
			LYT_ZWDeviceObj tmp_ZWDevice = new LYT_ZWDeviceObj(
					ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(TypeColumnIndex)),
					c.getInt(ZWnodeIDColumnIndex),
					c.getString(ZWdeviceDescriptionColumnIndex), reachable);

			ZWDeviceList.add(tmp_ZWDevice);
			c.moveToNext();
		}

		c.close();
		db.close();
		return ZWDeviceList;

	}

	/**
	 * Returns the type code of the earliest row for the node, ordered by _id, or 0 when the node
	 * is absent.
	 */
	public synchronized int getZWDeviceType(int ZWnodeID) {

		int ZWdeviceType = 0;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
		String where = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String[] args = { String.valueOf(ZWnodeID) };

		Cursor c = db.query(ZW_TABLE_NAME, null, where, args, null, null,
				ZW_TABLE_COLUMN._id);
		int ZWDeviceTypeColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWDeviceType);

		if (c.moveToFirst()) {
			ZWdeviceType = c.getInt(ZWDeviceTypeColumnIndex);

		}

		c.close();
		db.close();

		return ZWdeviceType;
	}

	// Add a ZW device to the Database
	public synchronized boolean addNewZwaveDevice(int zwaveDeviceID,
			ConstantValueLYT.LYT_ENTITY_TYPE devType, boolean reachable) {

		// Returns true only when a new row was inserted; an existing node is logged and left
		// unchanged, which keeps one device row per node id.
		boolean isAdded = false;
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();

		String selectNodeIDstr = ZW_TABLE_COLUMN.ZWNodeID + " == '"
				+ zwaveDeviceID + "'";

		Cursor c = db.query(ZW_TABLE_NAME, null, selectNodeIDstr, null, null,
				null, null);

		// Any matching row means the node is already known, so nothing is inserted and isAdded
		// stays false.
		if (c.moveToNext()) {
			log.print(LytApplication.getAppContext().getString(R.string.device_added_already));

		} else {
			ContentValues values = new ContentValues();
			values.put(ZW_TABLE_COLUMN.ZWNodeID, zwaveDeviceID);
			// The default description is the type's localized description, a space and the node
			// id, for example the description text followed by " 5" for node 5.
			values.put(
					ZW_TABLE_COLUMN.description,
					ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtypeDescription(
							LytApplication.getAppContext(), devType.type_code)
							+ " " + zwaveDeviceID);
			values.put(ZW_TABLE_COLUMN.ZWDeviceType, devType.type_code);
			values.put(ZW_TABLE_COLUMN.reachable, reachable);

			// insert returns the new row id, or -1 on failure, so any other value means the device
			// was stored.
			long rows_affected = db.insert(ZW_TABLE_NAME, null, values);

			if (rows_affected != -1) {
				isAdded = true;
			}
		}

		c.close();
		db.close();
		return isAdded;
	}

	// Delete a ZW device from the Database
	public synchronized boolean deleteZwaveDevice(int DevID) {

		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();

		String whereClause = ZW_TABLE_COLUMN.ZWNodeID + "='" + DevID + "'";
		// Removes every row with this node id in one statement.
		int res = db.delete(ZW_TABLE_NAME, whereClause, null);
		db.close();

		// True only for exactly one deleted row; zero rows give false, and so would two duplicate
		// rows, even though both are gone.
		if (res == 1)
			return true;
		else
			return false;

	}

	public synchronized LYT_ZWDeviceObj getZwDevInDb(int devtype, int devID) {
		// Returns null unless a row matches both the node id and the type code; with several
		// matches the first row the cursor returns is used.
		LYT_ZWDeviceObj tmp_ZWDevice = null;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
		String query = "SELECT * FROM " + ZW_TABLE_NAME + " WHERE "
				+ ZW_TABLE_COLUMN.ZWNodeID + " = " + devID + " AND "
				+ ZW_TABLE_COLUMN.ZWDeviceType + " = " + devtype;
		Cursor c = db.rawQuery(query, null);

		int ZWnodeIDColumnIndex = c.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWNodeID);
		int ZWdeviceDescriptionColumnIndex = c.getColumnIndexOrThrow(ZW_TABLE_COLUMN.description);
		int TypeColumnIndex = c.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWDeviceType);
		int ZWReachableColumnIndex = c.getColumnIndexOrThrow(ZW_TABLE_COLUMN.reachable);
		int ZWGenerateChangeStateEventColumnIndex = c.getColumnIndexOrThrow(ZW_TABLE_COLUMN.change_state_generation_event);

		if (c.moveToFirst()) {

			boolean reachable;
			if (c.getInt(ZWReachableColumnIndex) == 1)
				reachable = true;
			else
				reachable = false;

			boolean change_state_genrate;
			if (c.getInt(ZWGenerateChangeStateEventColumnIndex) == 1)
				change_state_genrate = true;
			else
				change_state_genrate = false;

			tmp_ZWDevice = new LYT_ZWDeviceObj(
					ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(TypeColumnIndex)),
					c.getInt(ZWnodeIDColumnIndex),
					c.getString(ZWdeviceDescriptionColumnIndex), reachable);

		}

		c.close();
		db.close();

		return tmp_ZWDevice;
	}

	// Get ALL ZW devices of all types from the Database
	public synchronized ArrayList<LYT_ZWDeviceObj> getAllZwDevInDb() {

		// Builds a device object for every row regardless of type, ordered by _id, so the list
		// follows insertion order.
		ArrayList<LYT_ZWDeviceObj> zwDevList = new ArrayList<LYT_ZWDeviceObj>();

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
		Cursor c = db.query(ZW_TABLE_NAME, null, null, null, null, null,
				ZW_TABLE_COLUMN._id);

		int ZWnodeIDColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWNodeID);
		int ZWdeviceDescriptionColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.description);
		int TypeColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWDeviceType);
		int ZWReachableColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.reachable);
		int ZWGenerateChangeStateEventColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.change_state_generation_event);

		c.moveToFirst();
		while (!c.isAfterLast()) {

			boolean reachable;
			if (c.getInt(ZWReachableColumnIndex) == 1)
				reachable = true;
			else
				reachable = false;

			boolean change_state_genrate;
			if (c.getInt(ZWGenerateChangeStateEventColumnIndex) == 1)
				change_state_genrate = true;
			else
				change_state_genrate = false;

			LYT_ZWDeviceObj tmp_ZWDevice = new LYT_ZWDeviceObj(
					ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(c.getInt(TypeColumnIndex)),
					c.getInt(ZWnodeIDColumnIndex),
					c.getString(ZWdeviceDescriptionColumnIndex), reachable);

			zwDevList.add(tmp_ZWDevice);
			c.moveToNext();
		}

		c.close();
		db.close();
		return zwDevList;
	}

	// Get ZW device description
	public synchronized String getZWdeviceDescription(int DevID) {
		// Stays null when the node has no row or its description column is null.
		String deviceDescription = null;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
		String where = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String[] args = { String.valueOf(DevID) };

		Cursor c = db.query(ZW_TABLE_NAME, null, where, args, null, null, null);

		int ZWdeviceDescriptionColumnIndex = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.description);

		// Iterating on device
		c.moveToFirst();
		// Each iteration overwrites the result, so with several rows for one node the last row the
		// cursor returns wins.
		while (!c.isAfterLast()) {
			deviceDescription = c
					.getString(ZWdeviceDescriptionColumnIndex);
			c.moveToNext();
		}
		c.close();
		db.close();
		return deviceDescription;
	}

	/**
	 * Returns 0 when no row exists for the node, which is the same value as a stored off.
	 */
	public synchronized int get_Last_Saved_ON_OFF_state(int nodeID) {
		int on_off = 0;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeID) };

		Cursor c = db.query(LYT_ZW_DEV_ON_OFF_STATE_TABLE, null, where, args,
				null, null, null);

		int indexColumnState = c
				.getColumnIndexOrThrow("state");

		// The node id is used exactly as given, while the setters store it masked to its low byte,
		// so a caller must pass an id between 0 and 255 to read back what was saved.
		if (c.moveToFirst()) {
			on_off = c.getInt(indexColumnState);
		}

		c.close();
		db.close();
		return on_off;
	}

	// **************** Set ZW device ON/OFF state ****************
	// TRUE if set is successful, FALSE if set has failed
	public synchronized boolean set_Last_Saved_ON_OFF_state(int zwavenodeid,
			int on_off_state) {
		// Keeps only the low 8 bits: 5 stays 5, while 300 becomes 44 and the state is stored under
		// node 44.
		int nodeID = zwavenodeid & 0xff;
		boolean success = true;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		values.put("state", on_off_state);

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();
		values.put("timeStamp", timeStamp);

		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeID) };

		int updateRes = db.update(LYT_ZW_DEV_ON_OFF_STATE_TABLE, values, where,
				args);

		// Update-then-insert: an existing row gets the new state and timestamp; otherwise nodeID
		// is added and a row inserted. Returns false only when that insert yields -1.
		if (updateRes <= 0) {
			values.put("nodeID", nodeID);
			long insertRes = db.insert(LYT_ZW_DEV_ON_OFF_STATE_TABLE, null,
					values);
			db.close();
			if (insertRes == -1) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * Same as the int overload, except true is stored as 1 and false as 0.
	 */
	public synchronized boolean set_Last_Saved_ON_OFF_state(int zwavenodeid,
			boolean on_off_state) {
		int nodeID = zwavenodeid & 0xff;
		boolean success = true;

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		if (on_off_state) {
			values.put("state", 1);
		} else {
			values.put("state", 0);
		}

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();
		values.put("timeStamp", timeStamp);

		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeID) };

		int updateRes = db.update(LYT_ZW_DEV_ON_OFF_STATE_TABLE, values, where,
				args);

		if (updateRes <= 0) {
			values.put("nodeID", nodeID);
			long insertRes = db.insert(LYT_ZW_DEV_ON_OFF_STATE_TABLE, null,
					values);
			db.close();
			if (insertRes == -1) {
				success = false;
			}
		}

		return success;
	}
	
	// Get last saved Zw device Energy val
	public synchronized String getLastSavedEnergyValue(int ZWnodeID) {
		// Picks the newest energy row for the node by highest _id and returns its value as text,
		// for example 12.5 becomes "12.5"; null when the node has no rows.
		String value_read = null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + MAZE_ZW_ENERGY_TABLE
				+ " where " + ZW_ENERGY_TABLE_COLUMN.zwDevNodeID + " = "
				+ String.valueOf(ZWnodeID) + " order by "
				+ ZW_ENERGY_TABLE_COLUMN._id + " desc limit 1";

		Cursor c = db.rawQuery(QueStr, null);

		int indexColumnVal = c
				.getColumnIndexOrThrow(ZW_ENERGY_TABLE_COLUMN.energy);

		if (c.moveToFirst()) {
			value_read = String.valueOf(c.getFloat(indexColumnVal));
		}

		c.close();

		db.close();

		return value_read;
	}
	
	// Get last saved Zw device Watt val
	public synchronized String getLastSavedWattValue(int ZWnodeID) {
		// Returns the newest watt reading as text, or null when none was saved for the node.
		String value_read = null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + MAZE_ZW_WATT_TABLE
				+ " where " + ZW_WATT_TABLE_COLUMN.zwDevNodeID + " = "
				+ String.valueOf(ZWnodeID) + " order by "
				+ ZW_WATT_TABLE_COLUMN._id + " desc limit 1";

		Cursor c = db.rawQuery(QueStr, null);

		int indexColumnVal = c
				.getColumnIndexOrThrow(ZW_WATT_TABLE_COLUMN.watt);

		if (c.moveToFirst()) {
			value_read = String.valueOf(c.getFloat(indexColumnVal));
		}

		c.close();

		db.close();

		return value_read;
	}

	// Get last saved Zw device Temperature val
	public synchronized String getLastSavedTemperatureValue(int ZWnodeID) {
		// Returns the newest temperature of any kind for the node; the internal and external
		// filter is done only in getStellaZLastSavedTemperatureValue.
		String value_read = null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + MAZE_ZW_TEMPERATURE_TABLE
				+ " where " + ZW_TEMPERATURE_TABLE_COLUMN.zwDevNodeID + " = "
				+ String.valueOf(ZWnodeID) + " order by "
				+ ZW_TEMPERATURE_TABLE_COLUMN._id + " desc limit 1";

		Cursor c = db.rawQuery(QueStr, null);

		int indexColumnVal = c
				.getColumnIndexOrThrow(ZW_TEMPERATURE_TABLE_COLUMN.temperature);

		if (c.moveToFirst()) {
			value_read = String.valueOf(c.getFloat(indexColumnVal));
		}

		c.close();

		db.close();

		return value_read;
	}

	// Get last saved Zw device Battery Level val
	public synchronized String getLastSavedBatteryLevelValue(int nodeId) {
		String value_read =  null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + ZW_BATTERY_LEVEL_TABLE + " where "
				+ ZW_BATTERY_LEVEL_TABLE_COLUMN.zwDevNodeID + " = " + String.valueOf(nodeId)
				+ " order by " + ZW_BATTERY_LEVEL_TABLE_COLUMN._id
				+ " desc limit 1";

		Cursor c = db.rawQuery(QueStr, null);

		int indexColumnVal = c
				.getColumnIndexOrThrow(ZW_BATTERY_LEVEL_TABLE_COLUMN.batterylevel);

		// The level is read with getInt, so the text is a whole number such as "87", or null when
		// no row exists.
		if (c.moveToFirst()) {
			value_read = String.valueOf(c.getInt(indexColumnVal));
		}

		c.close();

		db.close();

		return value_read;
	}

	// Get last saved Zw device Dimmer Level val
	public synchronized String getLastSavedDimmerLevelValue(int nodeId) {
		String value_read =  null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + ZW_DIMMER_LEVEL_TABLE + " where "
				+ ZW_DIMMER_LEVEL_TABLE_COLUMN.zwDevNodeID + " = " + String.valueOf(nodeId)
				+ " order by " + ZW_DIMMER_LEVEL_TABLE_COLUMN._id
				+ " desc limit 1";
		// Any exception from the query or column lookup is printed and the method falls through to
		// return null, as it does when no row exists.
		try {
			Cursor c = db.rawQuery(QueStr, null);
			int indexColumnVal = c
					.getColumnIndexOrThrow(ZW_DIMMER_LEVEL_TABLE_COLUMN.dimmerlevel);

			if (c.moveToFirst()) {
				value_read = String.valueOf(c.getInt(indexColumnVal));
			}

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		db.close();

		return value_read;
	}
	
	// Get last saved Zw device Luminance val
	public synchronized int getLastSavedLuminanceValue(int nodeId) {
		// Reads the single luminance row for the node; 0 when none exists, the same value as a
		// stored zero.
		int value_read = 0;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeId) };

		Cursor c = db.query(ZW_LUMINANCE_TABLE, null, where, args, null, null,
				null);

		int indexColumnState = c
				.getColumnIndexOrThrow("luminance");

		if (c.moveToFirst()) {
			value_read = c.getInt(indexColumnState);
		}

		c.close();
		db.close();

		return value_read;
	}

	public synchronized int[] getLastSavedColorValue(int nodeId) {
		// Starts as three zeros, which is what the caller gets when the stored color is null.
		int[] color = new int[3];
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeId) };

		Cursor c = db.query(ZW_COLOR_TABLE, null, where, args, null, null, null);
		int indexColumnState = c
				.getColumnIndexOrThrow("color");
		String val = "";
		if (c.moveToFirst()) {
			val = c.getString(indexColumnState);
		}

		c.close();
		db.close();
		// A stored JSON array is turned into red, green and blue by RGBCapability; a null from
		// that helper or a JSONException both leave the result at three zeros.
		if (val != null) {
			JSONArray ja;
			try {
				ja = new JSONArray(val);
				color = RGBCapability.getRGBIntArray(ja);
				if (color == null) {
					color = new int[3];
				}
			} catch (JSONException e) {
				color[0] = 0;
				color[1] = 0;
				color[2] = 0;
			}
		}
		return color;
	}

	/**
	 * Needs a color array of at least three entries, read as red, green and blue, and stores them
	 * as JSON text. It updates the node's existing row, otherwise inserts one, and returns true
	 * when either step stores the row.
	 */
	public synchronized boolean saveZwColorValInDB(int nodeID, int devType,
			int[] color, String info) {
		boolean success = false;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();

		String val = RGBCapability.getRGBJsonArray(color[0], color[1], color[2])
				.toString();
		values.put("color", val);

		Timestamp tsTemp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		String timeStamp = tsTemp.toString();
		values.put("timeStamp", timeStamp);

		String where = "nodeID=?";
		String[] args = { String.valueOf(nodeID) };

		int updateRes = db.update(ZW_COLOR_TABLE, values, where, args);

		if (updateRes > 0) {
			success = true;
		} else {
			values.put("nodeID", nodeID);
			long insertRes = db.insert(ZW_COLOR_TABLE, null, values);
			db.close();
			if (insertRes != -1) {
				success = true;
			}
		}
		return success;
	}

	// Last saved internal (campo = 0) or external (campo = 1) temperature
	// of a STELLA-Z thermostat
	public synchronized String getStellaZLastSavedTemperatureValue(
			int ZWnodeID, int campo) {
		String value_read = null;
		// Any campo other than 0 or 1 returns null without touching the database.
		if ((campo == 0) || (campo == 1)) {

			SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
			String QueStr = "";

			// if campo = 0, take last saved value of internal column, for
			// campo = 1 external column
			if (campo == 0) {
				// Narrows to temperature rows whose info is exactly 'internal', or 'external' for
				// campo 1, then takes the newest by highest _id.
				QueStr = "select * from " + MAZE_ZW_TEMPERATURE_TABLE
						+ " where " + ZW_TEMPERATURE_TABLE_COLUMN.zwDevNodeID
						+ " = " + String.valueOf(ZWnodeID)
						+ " and info = 'internal' order by "
						+ ZW_TEMPERATURE_TABLE_COLUMN._id + " desc limit 1";
			} else if (campo == 1) {
				QueStr = "select * from " + MAZE_ZW_TEMPERATURE_TABLE
						+ " where " + ZW_TEMPERATURE_TABLE_COLUMN.zwDevNodeID
						+ " = " + String.valueOf(ZWnodeID)
						+ " and info = 'external' order by "
						+ ZW_TEMPERATURE_TABLE_COLUMN._id + " desc limit 1";
			}
			Cursor c = db.rawQuery(QueStr, null);

			int indexColumnVal = c
					.getColumnIndexOrThrow(ZW_TEMPERATURE_TABLE_COLUMN.temperature);

			if (c.moveToFirst()) {
				value_read = String.valueOf(c.getFloat(indexColumnVal));
			}

			c.close();

			db.close();

		}

		return value_read;
	}

	// Return STELLA-Z Work Mode, "T" or "M" if found in the info column,
	// otherwise the info column itself
	public synchronized String getStellaZLastSavedWorkMode(int ZWnodeID) {
		// Reads info from the device row with the highest _id for the node; null when the node is
		// absent.
		String value_read = null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + ZW_TABLE_NAME + " where "
				+ ZW_TABLE_COLUMN.ZWNodeID + " = " + String.valueOf(ZWnodeID)
				+ " order by " + ZW_TABLE_COLUMN._id + " desc limit 1";

		Cursor c = db.rawQuery(QueStr, null);

		int indexColumnVal = c
				.getColumnIndexOrThrow(ZW_TABLE_COLUMN.info);

		if (c.moveToFirst()) {
			// String.valueOf turns a null info column into the text "null", which then matches
			// neither mode and is returned as is.
			value_read = String.valueOf(c.getString(indexColumnVal));

			// "Mode:T" is tested first, so text containing both markers returns "T".
			if (value_read.contains("Mode:T")) {
				value_read = "T";
			} else if (value_read.contains("Mode:M")) {
				value_read = "M";
			}
		}

		c.close();

		db.close();

		return value_read;
	}

	// Get last saved Zw device Humidity val
	public synchronized String getLastSavedHumidityValue(int ZWnodeID) {
		// Returns the newest humidity reading as text, or null when none was saved.
		String value_read = null;
		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String QueStr = "select * from " + MAZE_ZW_HUMIDITY_TABLE
				+ " where " + ZW_HUMIDITY_TABLE_COLUMN.zwDevNodeID + " = "
				+ String.valueOf(ZWnodeID) + " order by "
				+ ZW_HUMIDITY_TABLE_COLUMN._id + " desc limit 1";

		Cursor c = db.rawQuery(QueStr, null);

		int indexColumnVal = c
				.getColumnIndexOrThrow(ZW_HUMIDITY_TABLE_COLUMN.humidity);

		if (c.moveToFirst()) {
			value_read = String.valueOf(c.getFloat(indexColumnVal));
		}

		c.close();

		db.close();

		return value_read;
	}

	// Get ZW info column data of the given table
	public synchronized String getZWInfoColumnVal(String tableName, int devID) {
		// The filter names the device table's node-id column, so tableName must name a table that
		// has a zWaveNodeID column. Returns the first row's info by _id, or an empty string when
		// the table has no info column, no row matches, or info is null.
		String infoColVal = "";

		SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

		String where = ZW_TABLE_COLUMN.ZWNodeID + "=?";
		String[] args = { String.valueOf(devID) };

		Cursor c = db.query(tableName, null, where, args, null, null,
				ZW_TABLE_COLUMN._id);

		// getColumnIndex returns -1 rather than throwing when the column is missing, which lets
		// this case return early after closing the cursor and handle.
		int indexColumnInfo = c.getColumnIndex(ZW_TABLE_COLUMN.info);
		if (indexColumnInfo == -1) {
			c.close();
			db.close();
			return infoColVal;
		}

		if (c.moveToFirst()) {
			infoColVal = c.getString(indexColumnInfo);
			if (infoColVal == null) {
				infoColVal = "";
			}
		}

		c.close();
		db.close();

		return infoColVal;
	}
	
	// Get total consumed energy of all reachable ZW power meters
    public synchronized float getTotalZwConsumedEnergyValue() {
            // Sums, over reachable power meters, the newest energy reading whose info does not
            // contain "P". For example, meter A newest 3.5 with info "C" and meter B newest 2.0
            // with info "P" give 3.5.
            float value = 0f;
            SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
            Cursor c = db.query(ZW_TABLE_NAME, null, null, null,
                            null, null, ZW_TABLE_COLUMN.ZWNodeID);

            int ZWnodeIDColumnIndex = c
                            .getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWNodeID);
            int TypeColumnIndex = c
                            .getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWDeviceType);
            int ZWReachableColumnIndex = c
                            .getColumnIndexOrThrow(ZW_TABLE_COLUMN.reachable);

            c.moveToFirst();
            while (!c.isAfterLast()) {

                    // Only rows with a non-zero reachable flag and the power meter type code are
                    // looked up; everything else is skipped.
                    if (c.getInt(ZWReachableColumnIndex) != 0
                                    && c.getInt(TypeColumnIndex) == ConstantValueLYT.LYT_ENTITY_TYPE.POWER_METER
                                                    .type_code) {
                            String QueStr = "select * from "
                                            + MAZE_ZW_ENERGY_TABLE
                                            + " where "
                                            + ZW_ENERGY_TABLE_COLUMN.zwDevNodeID
                                            + " = "
                                            + String.valueOf(c
                                                            .getInt(ZWnodeIDColumnIndex))
                                            + " order by " + ZW_ENERGY_TABLE_COLUMN._id
                                            + " desc limit 1";
                            // A second cursor runs on the same handle while the outer one is still
                            // open, and is closed before the outer loop advances.
                            Cursor c1 = db.rawQuery(QueStr, null);
                            int value1ColumnIndex = c1
                                            .getColumnIndexOrThrow(ZW_ENERGY_TABLE_COLUMN.energy);
                            int infoColumnIndex = c1
                                            .getColumnIndexOrThrow(ZW_WATT_TABLE_COLUMN.info);
                            if (c1.moveToFirst()) {
                                    // A null info counts toward neither total, so such a reading
                                    // appears in neither the consumed nor the produced sum.
                                    if (c1.getString(infoColumnIndex) != null
                                                    && !(c1.getString(infoColumnIndex)
                                                                    .contains("P"))) {
                                            value = value
                                                            + c1.getFloat(value1ColumnIndex);
                                    }
                            }
                            c1.close();
                    }
                    c.moveToNext();
            }
            c.close();
            db.close();
            return value;
    }

    // Get total produced energy of all reachable ZW power meters
    public synchronized float getTotalZwProducedEnergyValue() {
            // Mirror of the consumed total: with the same two meters, only B's 2.0 carries "P", so
            // the result is 2.0.
            float value = 0f;
            SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
            Cursor c = db.query(ZW_TABLE_NAME, null, null, null,
                            null, null, ZW_TABLE_COLUMN.ZWNodeID);

            int ZWnodeIDColumnIndex = c
                            .getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWNodeID);
            int TypeColumnIndex = c
                            .getColumnIndexOrThrow(ZW_TABLE_COLUMN.ZWDeviceType);
            int ZWReachableColumnIndex = c
                            .getColumnIndexOrThrow(ZW_TABLE_COLUMN.reachable);

            c.moveToFirst();
            while (!c.isAfterLast()) {

                    if (c.getInt(ZWReachableColumnIndex) != 0
                                    && c.getInt(TypeColumnIndex) == ConstantValueLYT.LYT_ENTITY_TYPE.POWER_METER
                                                    .type_code) {
                            String QueStr = "select * from "
                                            + MAZE_ZW_ENERGY_TABLE
                                            + " where "
                                            + ZW_ENERGY_TABLE_COLUMN.zwDevNodeID
                                            + " = "
                                            + String.valueOf(c
                                                            .getInt(ZWnodeIDColumnIndex))
                                            + " order by " + ZW_ENERGY_TABLE_COLUMN._id
                                            + " desc limit 1";
                            Cursor c1 = db.rawQuery(QueStr, null);
                            int value1ColumnIndex = c1
                                            .getColumnIndexOrThrow(ZW_ENERGY_TABLE_COLUMN.energy);
                            int infoColumnIndex = c1
                                            .getColumnIndexOrThrow(ZW_WATT_TABLE_COLUMN.info);
                            if (c1.moveToFirst()) {
                                    // The newest row alone decides; an older "P" reading is
                                    // ignored when the latest row lacks it.
                                    if (c1.getString(infoColumnIndex) != null
                                                    && c1.getString(infoColumnIndex).contains("P")) {
                                            value = value
                                                            + c1.getFloat(value1ColumnIndex);
                                    }
                            }
                            c1.close();

                    }
                    c.moveToNext();
            }
            c.close();
            db.close();
            return value;
    }
}
