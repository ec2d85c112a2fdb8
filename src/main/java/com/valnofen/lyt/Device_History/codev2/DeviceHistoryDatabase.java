/*
 * Stores device history in SQLite with one table per device UID, where each row holds one data
 * type for one hour as a JSON array of 60 per-minute slots and -1 means no sample. Writers either
 * update the slot of an existing row or insert a fresh row, and every change clears the row's sent
 * flag. The uploader reads unsent rows in batches of at most 20 and later flips their flag by row
 * id. All database work synchronizes on the singleton instance, so getInstance must have run
 * first.
 */
package com.valnofen.lyt.Device_History.codev2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;

public class DeviceHistoryDatabase {
    private static final int DATABASE_VERSION = 1;
    protected static final String DATABASE_NAME = "DeviceHistoryDatabase.db";
    private static DeviceHistoryDatabase sInstance;
    private final DHSQLiteOpenHelper mDbHelper;
    private final SQLiteDatabase mDb;

    // define this for the amount of items added per request from the storage.
    private static final int RETRIEVE_HISTORY_MAX_LIMIT = 20;
    /**
     * These are the values of the sent_to_server column; updating a row resets it to false so that
     * hour is uploaded again.
     */
    private static final int SENT_TO_SERVER_FALSE = 0;
    private static final int SENT_TO_SERVER_TRUE = 1;
    private static final int ONE_HOUR_SAMPLES = 60;


    private DeviceHistoryDatabase() {
        mDbHelper = new DHSQLiteOpenHelper();
        // One writable connection is opened here in the constructor and shared by every method.
        mDb = mDbHelper.getWritableDatabase();
    }

    protected static synchronized DeviceHistoryDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceHistoryDatabase();
        }
        return sInstance;
    }

    /**
     * mDBIndex matches the column order in createTable, which is what lets cursors from SELECT *
     * be read by position.
     */
    private enum DHColumns {
        ID(0, "id"),
        DATA_TYPE(1, "data_type"),
        DATA_VALUE(2, "data_value"),
        TIMESTAMP(3, "timestamp"),
        SENT_TO_SERVER(4, "sent_to_server"),
        DEVICE_UID(5, "device_uid");

        final int mDBIndex;
        final String mDBColumnName;

        DHColumns(int db_index, String db_column_name) {
            this.mDBIndex = db_index;
            this.mDBColumnName = db_column_name;
        }
    }

    protected boolean addMeasuredValue(String deviceUID, DeviceHistoryReporter.DHDataType data_type, float val, int position, long base_time) {
        // The lock is held across the lookup and the insert, so two concurrent reports for the
        // same hour and type cannot both insert a row.
        synchronized (sInstance) {
            String table_name = getTableName(deviceUID);
            // CREATE TABLE IF NOT EXISTS runs on every write, so a device's table appears with its
            // first value.
            createTable(table_name);
            boolean done = false;
            Cursor c = null;
            double value = round(val);
            try {
                // Finds the row for this hour start and data type; only the first match is used.
                String query = "SELECT * FROM " + table_name + " WHERE "
                        + DHColumns.TIMESTAMP.mDBColumnName + "=" + base_time
                        + " AND " + DHColumns.DATA_TYPE.mDBColumnName + "=\""
                        + data_type.name() + "\";";
                c = mDb.rawQuery(query, null);
                if (c.moveToFirst()) {
                    int row_id = c.getInt(DHColumns.ID.mDBIndex);
                    JSONArray jdata = new JSONArray(
                            c.getString(DHColumns.DATA_VALUE.mDBIndex));
                    // Overwrites the minute slot, replacing any value already stored for that
                    // minute.
                    jdata.put(position, value);
                    ContentValues cv = new ContentValues();
                    cv.put(DHColumns.DATA_VALUE.mDBColumnName, jdata.toString());
                    cv.put(DHColumns.SENT_TO_SERVER.mDBColumnName, SENT_TO_SERVER_FALSE);
                    int rows_affected = mDb.update(table_name, cv, "id = "
                            + row_id, null);
                    if (rows_affected > 0) {
                        done = true;
                    } else {
                        done = false;
                    }
                }
            } catch (Exception ex) {
            }
            if (c != null)
                c.close();

            // This branch is reached when no row exists, when the update touched nothing, or when
            // any step above threw. In each case a new row with 60 empty slots is inserted.
            if (!done) {
                ContentValues values = new ContentValues();
                try {
                    JSONArray jdata = getEmptyData();
                    jdata.put(position, value);
                    values.put(DHColumns.DATA_TYPE.mDBColumnName,
                            data_type.name());
                    values.put(DHColumns.DATA_VALUE.mDBColumnName,
                            jdata.toString());
                    values.put(DHColumns.TIMESTAMP.mDBColumnName, base_time);
                    values.put(DHColumns.SENT_TO_SERVER.mDBColumnName,
                            SENT_TO_SERVER_FALSE);
                    values.put(DHColumns.DEVICE_UID.mDBColumnName, deviceUID);
                    // insert returns -1 on failure, which leaves done false; that is the caller's
                    // only error signal.
                    long insert_id = mDb.insert(table_name, null, values);
                    if (insert_id != -1) {
                        done = true;
                    } else {
                        done = false;
                    }
                } catch (Exception e) {
                }
            }
            return done;
        }
    }

    protected ArrayList<DeviceHistoryRecord> getRecordsNotSentToCloud(
            long before_timestamp) {
        return getRecordsNotSentToCloud(before_timestamp,
                RETRIEVE_HISTORY_MAX_LIMIT);
    }

    /**
     * Collects unsent rows older than before_timestamp across all tables in name order, oldest
     * first within each table, until count_limit is reached. Each query's LIMIT is the room left:
     * with a limit of 20, if the first table yields 15, the next query asks for 5. A limit outside
     * 1–20 becomes 20. A table whose query or JSON parse throws still contributes the rows read
     * before the error.
     */
    protected ArrayList<DeviceHistoryRecord> getRecordsNotSentToCloud(
            long before_timestamp, int count_limit) {
        ArrayList<DeviceHistoryRecord> rVal = new ArrayList<>();

        if (count_limit < 1 || count_limit > RETRIEVE_HISTORY_MAX_LIMIT) {
            count_limit = RETRIEVE_HISTORY_MAX_LIMIT;
        }

        synchronized (sInstance) {
            for (String table_name : getDeviceHistoryTablesNameList()) {
                String query = "SELECT * FROM " + table_name + " WHERE "
                        + DHColumns.TIMESTAMP.mDBColumnName + " < "
                        + before_timestamp + " AND "
                        + DHColumns.SENT_TO_SERVER.mDBColumnName + " = "
                        + SENT_TO_SERVER_FALSE + " ORDER BY "
                        + DHColumns.TIMESTAMP.mDBColumnName + " LIMIT "
                        + (count_limit - rVal.size()) + ";";
                Cursor c = null;
                try {
                    c = mDb.rawQuery(query, null);

                    if (c.moveToFirst()) {
                        do {
                            rVal.add(new DeviceHistoryRecord(c
                                    .getInt(DHColumns.ID.mDBIndex), c
                                    .getString(DHColumns.DATA_TYPE.mDBIndex),
                                    new JSONArray(
                                            c.getString(DHColumns.DATA_VALUE.mDBIndex)),
                                    c.getLong(DHColumns.TIMESTAMP.mDBIndex),
                                    c.getString(DHColumns.DEVICE_UID.mDBIndex)));
                            c.moveToNext();
                        } while (!c.isAfterLast()
                                && rVal.size() < count_limit);
                    }
                } catch (Exception ignored) {
                }
                if (c != null)
                    c.close();
                // Stops visiting tables once the batch is full.
                if (rVal.size() >= count_limit)
                    break;
            }
            return rVal;
        }
    }

    /**
     * Sets the flag to true for each record, in the table derived from its device UID, matching by
     * row id. The returned list has one entry per record that did not throw, so it can be shorter
     * than the input.
     */
    protected ArrayList<Boolean> setRecordsSentToCloud(
            ArrayList<DeviceHistoryRecord> records_list) {
        ArrayList<Boolean> rVal = new ArrayList<>();
        if (records_list != null && records_list.size() > 0) {
            synchronized (sInstance) {
                for (DeviceHistoryRecord rec : records_list) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put(DHColumns.SENT_TO_SERVER.mDBColumnName,
                                SENT_TO_SERVER_TRUE);
                        int rows_affected = mDb.update(
                                getTableName(rec.mDeviceUID), cv, "id = "
                                        + rec.mDbId, null);
                        rVal.add(rows_affected > 0);
                    } catch (Exception ex) {
                    }
                }
                return rVal;
            }
        } else {
            return rVal;
        }
    }

    /**
     * Dashes become underscores, so "ab-cd" gives DEV_HISTORY_ab_cd; a null UID throws inside the
     * try and yields error_table.
     */
    private String getTableName(String deviceUID) {
        String rVal = "error_table";
        try {
            rVal = "DEV_HISTORY_" + deviceUID.replace('-', '_');
        } catch (Exception ignored) {
        }
        return rVal;
    }

    /**
     * Sixty -1 entries, one per minute, mark the slots that have no sample yet.
     */
    private JSONArray getEmptyData() {
        JSONArray rVal = new JSONArray();
        for (int i = 0; i < ONE_HOUR_SAMPLES; i++) {
            rVal.put(-1);
        }
        return rVal;
    }

    private void createTable(String table_name) {
        synchronized (sInstance) {
            String CREATE_DEVICE_HISTORY_TABLE_STR = "CREATE TABLE IF NOT EXISTS "
                    + table_name
                    + " ( "
                    + DHColumns.ID.mDBColumnName
                    + " integer primary key autoincrement, "
                    + DHColumns.DATA_TYPE.mDBColumnName
                    + " text not null, "
                    + DHColumns.DATA_VALUE.mDBColumnName
                    + " text not null, "
                    + DHColumns.TIMESTAMP.mDBColumnName
                    + " integer not null, "
                    + DHColumns.SENT_TO_SERVER.mDBColumnName
                    + " integer, "
                    + DHColumns.DEVICE_UID.mDBColumnName + " text not null" + " )";
            mDb.execSQL(CREATE_DEVICE_HISTORY_TABLE_STR);
        }
    }


    /**
     * onCreate and onUpgrade do nothing because tables are created per device on the first write.
     */
    private class DHSQLiteOpenHelper extends SQLiteOpenHelper {
        public DHSQLiteOpenHelper() {
            // super(context, name, factory, version)
            // factory is null to use default cursor
            super(LytApplication.getAppContext(), DATABASE_NAME, null,
                    DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int OldVersion,
                              int NewVersion) {
        }

    }

    /**
     * Lists every table and view name in the main and temp schemas, sorted by name, except
     * android_metadata and sqlite_sequence, and each one is treated as a device history table. On
     * a query error it returns whatever was gathered so far.
     */
    private ArrayList<String> getDeviceHistoryTablesNameList() {
        // query to get all tables in db
        ArrayList<String> temp_array = new ArrayList<>();
        String query = "SELECT name FROM sqlite_master "
                + "WHERE type IN ('table','view') AND name NOT LIKE 'android_metadata' "
                + "UNION ALL "
                + "SELECT name FROM sqlite_temp_master "
                + "WHERE type IN ('table','view') "
                + "ORDER BY 1";

        synchronized (sInstance) {
            Cursor cursor = null;
            try {
                cursor = mDb.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        String table_name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        if ((table_name != null)
                                && !table_name.equals("sqlite_sequence")) {
                            temp_array.add(table_name);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ignored) {
            }
            if (cursor != null)
                cursor.close();
            return temp_array;
        }
    }

    /**
     * Going through Float.toString keeps the float's short decimal form, so 21.25f rounds half-up
     * to 21.3 and 3.14159f rounds to 3.1.
     */
    private double round(float d) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(d));
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }


}
