/*
 * Holds one stored history row (database id, data type name, the hour's 60-slot JSON array, hour
 * start timestamp and device UID) and turns it into a JSON object for upload.
 */
package com.valnofen.lyt.Device_History.codev2;

import com.valnofen.lyt.idunique.UIDObj;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceHistoryRecord {
    public final int mDbId;
    public final String mDataType;
    public final JSONArray mJData;
    public final long mTimestamp;
    public final String mDeviceUID;

    DeviceHistoryRecord(int db_id, String data_type, JSONArray jdata, long timestamp, String device_uid) {
        mDbId = db_id;
        mDataType = data_type;
        mJData = jdata;
        mTimestamp = timestamp;
        mDeviceUID = device_uid;
    }

    /**
     * device_id and device_category are added only for a non-null uid; a failing put leaves the
     * object with just the keys set before it.
     */
    public JSONObject toJSON(UIDObj uid) {
        JSONObject rVal = new JSONObject();
        try {
            rVal.put("timestamp", mTimestamp);
            rVal.put("device_uid", mDeviceUID);
            rVal.put("data_value", mJData);
            rVal.put("data_type", mDataType);
            rVal.put("db_id", mDbId);
            if (uid != null) {
                rVal.put("device_id", uid.mId);
                rVal.put("device_category", uid.mCategory);
            }
        } catch (Exception ignored) {
        }
        return rVal;
    }
}
