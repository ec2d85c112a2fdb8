/*
 * Helpers on Unix timestamps in seconds that truncate to the minute or hour start, step back one
 * hour, or give the minute slot 0–59 within the hour.
 */
package com.valnofen.lyt.Device_History.codev2;

abstract class DeviceHistoryAbstract {
    protected final long getTimeStampMinute(long timestamp) {
        return timestamp - (timestamp % 60);
    }
    protected final long getTimeStampHour(long timestamp) {
        return timestamp - (timestamp % 3600);
    }
    protected final long getTimeStampOneHourAgo(long timestamp) {
        return (timestamp - (timestamp % 3600) - 3600);
    }
    /**
     * For example, 7325 gives 7325 % 3600 = 125, then 125 / 60 = 2.
     */
    protected final int getMinuteInHour(long timestamp) {
        return (int) (timestamp % 3600) / 60;
    }
}
