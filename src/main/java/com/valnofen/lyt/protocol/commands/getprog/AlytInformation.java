/*
 * Gathers the current GSM and Wi-Fi signal strength into a small data object that can be turned to
 * and from JSON. The lazily created singleton reads both values fresh on each getUpdatedData call,
 * and each reading falls back to NO_DATA (-1) when it throws or, for GSM, when the listener
 * reports no data. AlytInformationData holds the two integers under the GSM_SIGNAL_STRENGTH and
 * WIFI_STRENGTH keys.
 */
package com.valnofen.lyt.protocol.commands.getprog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.LytApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AlytInformation {
    static AlytInformation instance =null;
    /**
     * Marks a missing reading; Wi-Fi levels run from 0 to 4, so -1 cannot be mistaken for a real
     * Wi-Fi level.
     */
    final int NO_DATA =-1;
    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized AlytInformation getInstance()
    {
        if(instance==null)
            instance = new AlytInformation();
        return instance;

    }
    public static class AlytInformationData
    {
        static final String TAG_GSM_SIGNAL_STRENGTH="GSM_SIGNAL_STRENGTH";
        static final String TAG_WIFI_STRENGTH="WIFI_STRENGTH";
        int gsm_signal_strength;
        int wifi_strength;

        public int getGsmSignalStrength()
        {
            return gsm_signal_strength;
        }
        public int getWifiStrength()
        {
            return wifi_strength;
        }

        AlytInformationData(int gsm_signal_strength,int wifi_strength)
        {
            this.gsm_signal_strength=gsm_signal_strength;
            this.wifi_strength=wifi_strength;
        }
        /**
         * Wi-Fi is put first, so if a put fails the returned object may hold only that key.
         */
        public JSONObject getJsonInfo() {
            JSONObject rVal = new JSONObject();
            try {

                rVal.put(TAG_WIFI_STRENGTH, wifi_strength);
                rVal.put(TAG_GSM_SIGNAL_STRENGTH, gsm_signal_strength);
            }catch (JSONException e)
            {
                // was unable to complete the info
            }

            return rVal;
        }
        /**
         * Returns null rather than throwing when either key is missing or cannot be read as an
         * int, so callers must check the result for null.
         */
        public static AlytInformationData fromJSON(JSONObject jdata)
        {

            AlytInformationData rVal = null;
            try {
                rVal= new AlytInformationData(
                        jdata.getInt(TAG_GSM_SIGNAL_STRENGTH)
                        , jdata.getInt(TAG_WIFI_STRENGTH)
                );
            }catch (JSONException e)
            {
                // was unable to complete the info
            }

            return rVal;
        }
    }
    private AlytInformation()
    {

    }
    /**
     * Each call builds a new object from live readings; nothing is cached between calls.
     */
    public AlytInformationData getUpdatedData()
    {
        AlytInformationData rVal = new AlytInformationData(
                readGsmSignalStrength()
                ,readWifiStrength()
                );
        return rVal;
    }
    private int readWifiStrength ()
    {
        int signalLevel = NO_DATA;
        try
        {
            // Any exception on the way, such as a missing context or connection info, leaves
            // signalLevel at NO_DATA.
            WifiManager wifiManager = (WifiManager)LytApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
            // calculateSignalLevel maps the RSSI to a level from 0 to 4.
            signalLevel = wifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
        }
        catch(Exception e)
        {
            e.toString();
        }
        return signalLevel;
    }
        @SuppressLint("NewApi")
    private int readGsmSignalStrength()
    {
        int signal_strength =NO_DATA;
        try {
            // The listener's own no-data value is mapped to NO_DATA so callers see a single
            // missing-value marker for both readings.
            signal_strength = LytApplication.SignalStrengthListener.getInstance().getGsmSignalStrength();
            // 99 means the signal strength is unknown
            if(signal_strength==LytApplication.SignalStrengthListener.GSM_SIGNAL_STRENGTH_NO_DATA)
                signal_strength=NO_DATA;
        }
        catch(Exception e)
        {
            e.toString();
        }
        return signal_strength;
    }
}
