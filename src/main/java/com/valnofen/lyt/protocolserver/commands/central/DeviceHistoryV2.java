/*
 * Uploads a batch of device history records as one form field holding a JSON object. getPostObj
 * calls createHistoryObj, which turns each record into a JSON entry. Where the unique-id database
 * knows the device, the entry also gets the device's id and a type name. checkAnswer reads the
 * server's reply and reports whether its RESULT is exactly "success".
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.Device_History.codev2.DeviceHistoryRecord;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryV2 extends ServerCommand {
    private static final String POST_VARIABLE_HISTORY_OBJ = "POST_HISTORY_OBJ";
    private ArrayList<DeviceHistoryRecord> mDHRList;
    private static final String DEVICE_HISTORY_LINK = "/ServerLYT/LYT_Server/LYT_Device_History.php";
    private static final String TIMESTAMP_TAG="TIMESTAMP";
    private static final String DATA_TAG="DATA";
    private static final String DATA_TYPE_TAG="DATA_TYPE";
    private static final String DEVICE_ID_TAG="DEVICE_ID";
    private static final String DEVICE_UUID_TAG="DEVICE_UID";
    private static final String DEVICE_TYPE_TAG = "DEVICE_TYPE";
    private static final String ZIGBEE = "zigbee";
    private static final String ZWAVE = "zwave";
    private static final String BLE = "ble";
    private static final String HISTORY_TAG = "HISTORY";

    public DeviceHistoryV2(ArrayList<DeviceHistoryRecord> list) {
        // A null list becomes an empty one, so createHistoryObj can loop without a null check and
        // then sends an empty HISTORY array.
        if (list!=null){
            mDHRList = list;
        }else{
            mDHRList = new ArrayList<DeviceHistoryRecord>();
        }
    }

    @Override
    public HttpPost getPostObj(String link) {
        HttpPost httppost = new HttpPost(link+DEVICE_HISTORY_LINK);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            nameValuePairs.add(new BasicNameValuePair(POST_VARIABLE_HISTORY_OBJ, createHistoryObj().toString()));
            // An encoding failure is swallowed here, and the request is returned without a body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        return httppost;
    }

    public boolean checkAnswer(JSONObject jsonServerProtocol) {
        boolean retVal = false;
        try {
            // getString throws if RESULT is absent, and a null reply throws too; the catch below
            // turns any such exception into false.
            String strEsito = jsonServerProtocol.getString("RESULT");
            // The match is exact and case-sensitive, so "Success" counts as a failure and is
            // logged.
            if (strEsito.compareTo("success") == 0) {
                retVal = true;
            } else {
                MyLog.d("DeviceHistoryV2", "error: " + strEsito);
            }
        } catch (Exception e) {}
        return retVal;
    }

    private JSONObject createHistoryObj(){
        JSONObject rVal = new JSONObject();
        JSONArray jh = new JSONArray();
        UIDObj uid=null;
        for(DeviceHistoryRecord temp:mDHRList){
            JSONObject jrec = new JSONObject();
            try {
                jrec.put(TIMESTAMP_TAG, temp.mTimestamp);
                jrec.put(DEVICE_UUID_TAG, temp.mDeviceUID);
                jrec.put(DATA_TYPE_TAG, temp.mDataType);
                // uid is reset for each record, so a failed lookup cannot carry the previous
                // record's device into this one; toJSON then receives null.
                uid = null;
                try {
                    uid = UIDDBController.getInstance().getDeviceFromUniqueId(temp.mDeviceUID);
                    if(uid!=null) {
                        jrec.put(DEVICE_ID_TAG, uid.mId);
                        jrec.put(DEVICE_TYPE_TAG, getDevTypeString(uid.mCategory));
                    }
                }catch (Exception e) {}
                // DATA holds the record's own JSON as a string, so the server gets it nested as
                // text rather than as an object.
                jrec.put(DATA_TAG, temp.toJSON(uid).toString());
                jh.put(jrec);
            } catch (JSONException e) {}
        }
        try {
            rVal.put(HISTORY_TAG, jh);
        } catch (JSONException e) {}
        return rVal;
    }

    // maps a device category code to the protocol name sent to the server
    private String getDevTypeString(int category){
        // Unlisted categories yield the literal string "null", not a JSON null. For example,
        // category 3 gives "null", while category 2 gives "zigbee".
        String rVal = "null";
        switch (category) {
            case 1:
                rVal = ZWAVE;
                break;

            case 2:
                rVal = ZIGBEE;
                break;

            case 5:
                rVal = BLE;
                break;
        }
        return rVal;
    }
}
