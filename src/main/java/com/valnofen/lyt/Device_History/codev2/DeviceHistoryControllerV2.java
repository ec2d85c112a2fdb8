/*
 * Singleton facade that forwards history writes, unsent-row queries and sent-marking to the
 * DeviceHistoryDatabase singleton, which it obtains once in its constructor.
 */
package com.valnofen.lyt.Device_History.codev2;

import com.valnofen.lyt.LytApplication;

import java.util.ArrayList;

public class DeviceHistoryControllerV2 {
    private static DeviceHistoryControllerV2 sInstance;
    private DeviceHistoryDatabase mDHDb;

    private DeviceHistoryControllerV2() {
        mDHDb = DeviceHistoryDatabase.getInstance();
    }

    public static synchronized DeviceHistoryControllerV2 getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceHistoryControllerV2();
        }
        return sInstance;
    }

    /**
     * position is the minute slot within the hour row and base_time is the hour start, both
     * computed by DeviceHistoryReporter.
     */
    protected boolean addMeasuredValue(String deviceUID, DeviceHistoryReporter.DHDataType type, float value, int position, long base_time) {
        return mDHDb.addMeasuredValue(deviceUID, type, value, position, base_time);
    }

    protected ArrayList<DeviceHistoryRecord> getRecordsNotSentToCloud(long before_timestamp) {
        return mDHDb.getRecordsNotSentToCloud(before_timestamp);
    }

    /**
     * Null or empty lists are skipped, and the per-record results returned by the database are
     * discarded.
     */
    protected void setSentToCloud(ArrayList<DeviceHistoryRecord> dhr_list) {
        if ( dhr_list != null && dhr_list.size() > 0 )
            mDHDb.setRecordsSentToCloud(dhr_list);
    }

    /**
     * Deletes the whole database file, removing every per-device table; any exception is
     * swallowed.
     */
    public static void initData() {
        try {
            LytApplication.getAppContext().deleteDatabase(DeviceHistoryDatabase.DATABASE_NAME);
        } catch (Exception ex) { }
    }
}
