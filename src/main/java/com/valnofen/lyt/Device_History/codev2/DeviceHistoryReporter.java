/*
 * Buffers reported sensor values in memory, keeping at most one entry per device UID, data type
 * and minute, with the latest value winning. A background thread started with the singleton wakes
 * every minute, removes entries from minutes that have ended, and writes each one into the
 * database row for its hour at its minute slot. mRecordList is shared by the reporters and the
 * thread and is guarded by the singleton's lock.
 */
package com.valnofen.lyt.Device_History.codev2;

import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceHistoryReporter extends DeviceHistoryAbstract {
    private static DeviceHistoryReporter sInstance;
    private ArrayList<DHRRecord> mRecordList;

    private DeviceHistoryReporter() {
        mRecordList = new ArrayList<>();
    }

    public static synchronized DeviceHistoryReporter getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceHistoryReporter();
            sInstance.mDHReportedThread.start();
        }
        return sInstance;
    }

    public enum DHDataType {
        POWER,
        TEMPERATURE,
        HUMIDITY,
        LIGHT,
        BATTERY_LEVEL,
        VOC,
        CO2,
    }


    /**
     * mValue is not final so that a later report in the same minute can overwrite it in place.
     */
    private class DHRRecord {
        final String mUID;
        float mValue;
        final DHDataType mType;
        final long mTimestamp;

        DHRRecord(String uid, float value, DHDataType type, long timestamp) {
            mUID = uid;
            mValue = value;
            mType = type;
            mTimestamp = timestamp;
        }
    }

    public void reportPowerValue(String uid, float value) {
        reportValue(uid, value, DHDataType.POWER);
    }

    public void reportTemperatureValue(String uid, float value) {
        reportValue(uid, value, DHDataType.TEMPERATURE);
    }

    public void reportHumidityValue(String uid, float value) {
        reportValue(uid, value, DHDataType.HUMIDITY);
    }

    public void reportLightValue(String uid, float value) {
        reportValue(uid, value, DHDataType.LIGHT);
    }

    public void reportBatteryLevelValue(String uid, float value) {
        reportValue(uid, value, DHDataType.BATTERY_LEVEL);
    }

    public void reportCO2Value(String uid, float value) {
        reportValue(uid, value, DHDataType.CO2);
    }

    public void reportVOCValue(String uid, float value) {
        reportValue(uid, value, DHDataType.VOC);
    }
    
    private void reportValue(String uid, float value, DeviceHistoryReporter.DHDataType type) {
        // Reports with a null UID are dropped without notice.
        if (uid != null) {
            synchronized (sInstance) {
                try {
                    boolean found = false;
                    // Each entry is keyed by its minute start; for example, reports at 7325 and
                    // 7370 both give minute 7320 and share one entry.
                    long nowminute = getTimeStampMinute(System.currentTimeMillis() / 1000);
                    for ( DHRRecord temp : mRecordList ) {
                        if ( temp != null && temp.mUID.equals(uid) && temp.mType == type ) {
                            if ( nowminute == getTimeStampMinute(temp.mTimestamp)) {
                                found = true;
                                temp.mValue = value;
                                break;
                            }
                        }
                    }
                    if ( !found )
                        mRecordList.add(new DHRRecord(uid, value, type, nowminute));
                } catch (Exception ex) {}
            }
        }
    }

    private Thread mDHReportedThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                // Due records are moved out under the lock and written afterwards, so database
                // work does not block reportValue.
                ArrayList<DHRRecord> rec_list = new ArrayList<DHRRecord>();
                synchronized (sInstance) {
                    long nowminute = getTimeStampMinute(System.currentTimeMillis() / 1000);
                    for (Iterator<DHRRecord> it = mRecordList.iterator(); it.hasNext(); ) {
                        DHRRecord rec = it.next();
                        // Only minutes strictly before the current one are flushed, because the
                        // current minute may still receive reports.
                        if (rec.mTimestamp < nowminute) {
                            rec_list.add(rec);
                            it.remove();
                        }
                    }
                }
                for ( DHRRecord rec : rec_list ) {
                    // For example, a record at 7380 goes to slot 3 (180 s into the hour) of the
                    // row whose hour start is 7200.
                    int position = getMinuteInHour(rec.mTimestamp);
                    long hour_base_time = getTimeStampHour(rec.mTimestamp);
                    // A failed write is only logged; the record has already been removed from the
                    // list and is lost.
                    if ( !DeviceHistoryControllerV2.getInstance().addMeasuredValue(rec.mUID, rec.mType, rec.mValue, position, hour_base_time) ) {
                        MyLog.d("DeviceHistoryReporter", "error in addMeasuredValue");
                    }
                }

                try {
                    // Because of this sleep, a minute's value reaches the database up to about a
                    // minute after that minute ends.
                    Thread.sleep(60000);
                } catch (Exception e) {
                }
            }
        }
    });
}
