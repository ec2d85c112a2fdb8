/*
 * Models an RF_SIR-family siren: its type, an on/off flag and a tamper flag. toJson adds only
 * SIREN_TYPE to the base device JSON, so the on and tamper state are not written by this class.
 * fromJson rebuilds a siren from FAMILY, DEVICE_ADDRESS, SIREN_TYPE and DESCRIPTION, returning
 * null for bad input or another family.
 */
package com.valnofen.lyt.radiosecurity.devices;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSDeviceSiren extends RSDevice {
    private static final String TAG_SIREN_TYPE = "SIREN_TYPE";
    /**
     * Both flags start false and change only through the setStatus overloads.
     */
    boolean is_on = false;
    boolean alarm_tamper = false;
    SirenType type;

    public RSDeviceSiren(byte[] deviceAddress, SirenType type, String description) {
        // The family is always RF_SIR for this class.
        super(RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_SIR, deviceAddress, description);
        this.type = type;
    }

    public SirenType getType() {
        return type;
    }

    @Override
    public JSONObject toJson() {
        JSONObject rVal = super.toJson();

        try {
            // SIREN (0x45) is written as 69, and NONE (0xFF) as -1 after sign widening.
            rVal.put(TAG_SIREN_TYPE, type.getByteValue());
        } catch (JSONException e) {

        }
        return rVal;
    }

    /**
     * Returns null for a null object, a missing or non-numeric key, an address shorter than
     * MAC_LENGTH, or a family other than RF_SIR.
     */
    public static RSDeviceSiren fromJson(JSONObject jdevice) {
        RSDeviceSiren rVal = null;
        try {
            if (jdevice != null) {

                RadioSecurityIncomingFrameHandler.RSDeviceFamilies family =
                        RadioSecurityIncomingFrameHandler.RSDeviceFamilies.getRSDeviceFamily((byte) jdevice.getInt("FAMILY"));

                byte[] deviceAddress = new byte[MAC_LENGTH];
                JSONArray jaddress = jdevice.getJSONArray("DEVICE_ADDRESS");

                byte type = (byte) jdevice.getInt(TAG_SIREN_TYPE);
                String description;
                // A missing key and an explicit null both give the default "siren".
                if (jdevice.isNull("DESCRIPTION")) {
                    description = "siren";
                } else {
                    description = jdevice.getString("DESCRIPTION");
                }

                for (int i = 0; i < deviceAddress.length; i++) {
                    deviceAddress[i] = (byte) jaddress.getInt(i);
                }


                if (family != null) {
                    if (family == RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_SIR) {
                        // Any code other than 0x45 or 0xFF becomes NONE through fromByteValue.
                        rVal = new RSDeviceSiren(deviceAddress, SirenType.fromByteValue(type), description);
                    }
                }
            }
        } catch (JSONException e) {
            rVal = null;
        }
        return rVal;
    }

    public enum SirenType {
        SIREN((byte) 0x45), NONE((byte) 0xFF);

        byte type;

        public byte getByteValue() {
            return type;
        }

        SirenType(byte type) {
            this.type = type;
        }

        /**
         * Unknown codes fall through the scan and return NONE.
         */
        public static SirenType fromByteValue(byte val) {
            SirenType rVal = NONE;
            for (SirenType temp : SirenType.values()) {
                if (temp.getByteValue() == val) {
                    rVal = temp;
                    break;
                }
            }
            return rVal;
        }
    }

    public void setStatus(boolean is_on, boolean alarm_tamper) {
        this.is_on = is_on;
        this.alarm_tamper = alarm_tamper;
    }

    /**
     * Leaves alarm_tamper as it was.
     */
    public void setStatus(boolean is_on) {
        this.is_on = is_on;
    }
}
