package com.valnofen.lyt.bluetooth.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.utilities.BluetoothBPData;
import com.valnofen.lyt.utilities.LYT_Log;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Process-wide singleton over the Bluetooth database: the learnt Bluetooth/BLE devices and the
 * blood-pressure readings of the monitors (stored with the time in ms of the reading).
 */
public class BluetoothDbController {

	public static final String DB_NAME = "DB_lyt_bluetooth.db";
	private static final int DB_VERSION = 1;

	private static final String DEVICES_TABLE = "BLUETOOTH_DEVICES";
	private static final String BPM_TABLE = "BPM_DATA";

	private static final String _ID = "_id";
	private static final String DEV_TYPE = "DEV_TYPE";
	private static final String DEV_NAME = "DEV_NAME";
	private static final String DEV_ADDRESS = "DEV_ADDRESS";
	private static final String DEV_BT_TYPE = "DEV_BT_TYPE";
	private static final String BPM_NODE_ID = "NODE_ID";
	private static final String BPM_DATA = "DATA";
	private static final String BPM_TIMESTAMP = "TIMESTAMP";
	private static final String BPM_USER = "USER";

	private static final String CREATE_DEVICES_TABLE = "CREATE TABLE IF NOT EXISTS " + DEVICES_TABLE + " (" +
			_ID + " integer primary key autoincrement, " +
			DEV_TYPE + " integer not null, " +
			DEV_NAME + " text not null, " +
			DEV_ADDRESS + " text not null, " +
			DEV_BT_TYPE + " integer not null);";
	private static final String CREATE_BPM_TABLE = "CREATE TABLE IF NOT EXISTS " + BPM_TABLE + " (" +
			_ID + " integer primary key autoincrement, " +
			BPM_NODE_ID + " integer not null, " +
			BPM_DATA + " text not null, " +
			BPM_TIMESTAMP + " integer not null, " +
			BPM_USER + " text);";

	private static BluetoothDbController myInstance;
	private final DbHelper mDbHelper;
	private final LYT_Log log;

	public static synchronized BluetoothDbController getInstance() {
		if (myInstance == null) {
			myInstance = new BluetoothDbController();
		}
		return myInstance;
	}

	private BluetoothDbController() {
		mDbHelper = new DbHelper(LytApplication.getAppContext());
		log = new LYT_Log(BluetoothDbController.class);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_DEVICES_TABLE);
			db.execSQL(CREATE_BPM_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Stores a learnt device; false when a device with the same address is already stored.
	 */
	public synchronized boolean addNewBleDeviceToDB(int devType, String name, String address, int bluetoothType) {
		if (name == null || address == null)
			return false;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = db.query(DEVICES_TABLE, null, DEV_ADDRESS + "=?", new String[]{address}, null, null, null);
		boolean exists = c.moveToFirst();
		c.close();
		if (exists)
			return false;
		ContentValues cv = new ContentValues();
		cv.put(DEV_TYPE, devType);
		cv.put(DEV_NAME, name);
		cv.put(DEV_ADDRESS, address);
		cv.put(DEV_BT_TYPE, bluetoothType);
		return db.insert(DEVICES_TABLE, null, cv) != -1;
	}

	/**
	 * Every stored device, in id order; never null.
	 */
	public synchronized ArrayList<LYT_BluetoothObj> getBleDevices() {
		ArrayList<LYT_BluetoothObj> rVal = new ArrayList<LYT_BluetoothObj>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = db.query(DEVICES_TABLE, null, null, null, null, null, _ID);
		while (c.moveToNext()) {
			try {
				rVal.add(new LYT_BluetoothObj(c.getString(c.getColumnIndexOrThrow(DEV_NAME)),
						c.getString(c.getColumnIndexOrThrow(DEV_ADDRESS)),
						c.getInt(c.getColumnIndexOrThrow(DEV_TYPE)),
						c.getInt(c.getColumnIndexOrThrow(_ID)),
						c.getInt(c.getColumnIndexOrThrow(DEV_BT_TYPE))));
			} catch (IllegalArgumentException e) {
				log.print("Error reading the bluetooth device: " + e.getMessage());
			} catch (JSONException e) {
				log.print("Error reading the bluetooth device: " + e.getMessage());
			}
		}
		c.close();
		return rVal;
	}

	/**
	 * True only when one device was removed.
	 */
	public synchronized boolean removeBleDeviceFromDB(int id) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.delete(DEVICES_TABLE, _ID + "=?", new String[]{String.valueOf(id)}) == 1;
	}

	/**
	 * Stores a reading of the monitor with the current time.
	 */
	public synchronized boolean addNewBPDataToDB(int nodeId, String data, String user) {
		if (data == null)
			return false;
		ContentValues cv = new ContentValues();
		cv.put(BPM_NODE_ID, nodeId);
		cv.put(BPM_DATA, data);
		cv.put(BPM_TIMESTAMP, System.currentTimeMillis());
		cv.put(BPM_USER, user);
		return mDbHelper.getWritableDatabase().insert(BPM_TABLE, null, cv) != -1;
	}

	/**
	 * Removes every reading of the monitor; true also when it had none.
	 */
	public synchronized boolean deleteAllBPMonitor(int nodeId) {
		mDbHelper.getWritableDatabase().delete(BPM_TABLE, BPM_NODE_ID + "=?", new String[]{String.valueOf(nodeId)});
		return true;
	}

	public synchronized ArrayList<BluetoothBPData> getAllBPMData(int nodeId) {
		return fetchBPMData(BPM_NODE_ID + "=?", new String[]{String.valueOf(nodeId)});
	}

	/**
	 * Readings of the monitor from 'from' to 'to', both included.
	 */
	public synchronized ArrayList<BluetoothBPData> getBPMDataWith2Dates(int nodeId, Timestamp from, Timestamp to) {
		return fetchBPMData(BPM_NODE_ID + "=? AND " + BPM_TIMESTAMP + ">=? AND " + BPM_TIMESTAMP + "<=?",
				new String[]{String.valueOf(nodeId), String.valueOf(from.getTime()), String.valueOf(to.getTime())});
	}

	private ArrayList<BluetoothBPData> fetchBPMData(String where, String[] args) {
		ArrayList<BluetoothBPData> rVal = new ArrayList<BluetoothBPData>();
		Cursor c = mDbHelper.getReadableDatabase().query(BPM_TABLE, null, where, args, null, null, BPM_TIMESTAMP);
		while (c.moveToNext()) {
			rVal.add(new BluetoothBPData(c.getInt(c.getColumnIndexOrThrow(_ID)),
					c.getInt(c.getColumnIndexOrThrow(BPM_NODE_ID)),
					c.getString(c.getColumnIndexOrThrow(BPM_DATA)),
					new Timestamp(c.getLong(c.getColumnIndexOrThrow(BPM_TIMESTAMP))),
					c.getString(c.getColumnIndexOrThrow(BPM_USER))));
		}
		c.close();
		return rVal;
	}
}
