/*
 * Models an RF_PIR-family radio sensor: its sensor kind, its last reported alarm flags, and
 * conversion to and from JSON. toJson adds a SENSOR_TYPE byte on top of the base device JSON, and
 * fromJson reads that key back together with FAMILY, DEVICE_ADDRESS and DESCRIPTION. setStatus
 * writes into the single RsSensorStatus object that getStatus returns, so a caller holding it sees
 * later updates. RsMtvProg packs a fixed set of programming defaults into a five-byte array.
 */
package com.valnofen.lyt.radiosecurity.devices;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSDeviceSensor extends RSDevice {
    private static final String TAG_SENSOR_TYPE = "SENSOR_TYPE";
    /**
     * Created once in the constructor and then only mutated in place by setStatus, never replaced.
     */
    RsSensorStatus status;

    SensorType type;

    public RSDeviceSensor(byte[] deviceAddress, SensorType type, String description) {
        // The family is always RF_PIR, whatever the sensor type, so MAGNETIC or SMOKE sensors
        // share it too.
        super(RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_PIR, deviceAddress, description);
        status = new RsSensorStatus();
        this.type = type;
    }

    public SensorType getType() {
        return type;
    }

    @Override
    public JSONObject toJson() {
        JSONObject rVal = super.toJson();

        try {
            // The byte is widened to a signed int, so SMOKE (0x34) is written as 52 and NONE
            // (0xFF) as -1; fromJson's byte cast turns -1 back into 0xFF.
            rVal.put(TAG_SENSOR_TYPE, type.getByteValue());
        } catch (JSONException e) {

        }
        // If the put throws, the base JSON comes back without SENSOR_TYPE.
        return rVal;
    }

    /**
     * Returns null when jdevice is null, when FAMILY, DEVICE_ADDRESS or SENSOR_TYPE is missing or
     * not numeric, when the address array has fewer than MAC_LENGTH entries, or when the family is
     * not RF_PIR.
     */
    public static RSDeviceSensor fromJson(JSONObject jdevice) {
        RSDeviceSensor rVal = null;
        try {
            if (jdevice != null) {

                // The family lookup may yield null, and that case is checked before a sensor is
                // built.
                RadioSecurityIncomingFrameHandler.RSDeviceFamilies family =
                        RadioSecurityIncomingFrameHandler.RSDeviceFamilies.getRSDeviceFamily((byte) jdevice.getInt("FAMILY"));

                byte[] deviceAddress = new byte[MAC_LENGTH];
                JSONArray jaddress = jdevice.getJSONArray("DEVICE_ADDRESS");

                // The cast keeps only the low 8 bits, so both 255 and -1 become 0xFF and map to
                // NONE.
                byte type = (byte) jdevice.getInt(TAG_SENSOR_TYPE);

                String description;
                // isNull is true for a missing key as well as an explicit null, and both fall back
                // to "sensor".
                if (jdevice.isNull("DESCRIPTION")) {
                    description = "sensor";
                } else {
                    description = jdevice.getString("DESCRIPTION");
                }

                // Only the first MAC_LENGTH entries are read, and extra entries are ignored; each
                // int is truncated to its low byte.
                for (int i = 0; i < deviceAddress.length; i++) {
                    deviceAddress[i] = (byte) jaddress.getInt(i);
                }


                if (family != null) {
                    if (family == RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_PIR) {
                        // A type code with no matching enum constant becomes NONE here rather than
                        // failing.
                        rVal = new RSDeviceSensor(deviceAddress, SensorType.fromByteValue(type), description);
                    }
                }
            }
        } catch (JSONException e) {
            rVal = null;
        }
        return rVal;
    }

    public enum SensorType {
        /**
         * These are the on-air type codes; NONE doubles as the fallback for unknown codes.
         */
        PIR((byte) 0x31), MAGNETIC((byte) 0x32), SMOKE((byte) 0x34), GAS((byte) 0x35), CAMERA((byte) 0x37), MTV((byte) 0x38), NONE((byte) 0xFF);

        byte type;

        public byte getByteValue() {
            return type;
        }

        SensorType(byte type) {
            this.type = type;
        }

        /**
         * Linear scan returning the first match; for example, 0x33 matches no constant and yields
         * NONE.
         */
        public static SensorType fromByteValue(byte val) {
            SensorType rVal = NONE;
            for (SensorType temp : SensorType.values()) {
                if (temp.getByteValue() == val) {
                    rVal = temp;
                    break;
                }
            }
            return rVal;
        }
    }

    /**
     * Packing a fresh instance is what getDefaultMtvProgBytes uses to produce the default
     * programming bytes.
     */
    public static class RsMtvProg {
        private static final int MTV_PROG_BYTES = 5;
        // byte 0
        private static final byte MAG_1_NORM_OPEN = (byte) (0x1);
        /**
         * The byte 0 flags occupy bits 0, 1, 2, 3, 5 and 6; bits 4 and 7 are never set by
         * getProgBytes.
         */
        private static final byte TAPP_ENABLE = (byte) (0x1 << 1);
        private static final byte VIBRA_ENABLE = (byte) (0x1 << 2);
        private static final byte MAG_2_TAMPER = (byte) (0x1 << 3);
        private static final byte MAG_2_NORM_OPEN = (byte) (0x1 << 5);
        private static final byte TAPP_STATIC = (byte) (0x1 << 6);
        // byte 1
        private static final byte DEFAULT_PULSE_NUMBER = 4;
        private static final byte DEFAULT_PULSE_SECONDS = 5;
        private static final byte DEFAULT_CRASH_THRESHOLD = 0x1;
        private static final byte DEFAULT_CRASH_TIME = 0x1;
        private static final byte DEFAULT_CRASH_PROFILE = 0x1;

        private boolean mag1NormallyOpen = false;
        private boolean mag2NormallyOpen = false;
        private boolean shutterEnabled = true;
        private boolean crashEnabled = true;
        private boolean mag2istamper = false;
        private boolean shutterIsNormalSensor = false;
        private byte pulseNumber = DEFAULT_PULSE_NUMBER;
        private byte pulseTime = DEFAULT_PULSE_SECONDS;
        private byte crashAlarmThreshold = DEFAULT_CRASH_THRESHOLD;
        private byte crashTime = DEFAULT_CRASH_TIME;
        private byte crashProfile = DEFAULT_CRASH_PROFILE;


        public static byte[] getDefaultMtvProgBytes() {
            // With the defaults, the result is {0x06, 0x22, 0x01, 0x01, 0x01}: tap (0x02) plus
            // vibration (0x04), then (5/2=2)<<4 | (4/2=2).
            return new RsMtvProg().getProgBytes();
        }

        RsMtvProg() {
        }

        byte[] getProgBytes() {
            // A new array starts zeroed, so byte 0 holds only the flags OR-ed in below.
            byte[] rVal = new byte[MTV_PROG_BYTES];
            rVal[0] |= ((mag1NormallyOpen) ? MAG_1_NORM_OPEN : 0x0);
            rVal[0] |= ((mag2NormallyOpen) ? MAG_2_NORM_OPEN : 0x0);
            rVal[0] |= ((mag2istamper) ? MAG_2_TAMPER : 0x0);
            rVal[0] |= ((shutterEnabled) ? TAPP_ENABLE : 0x0);
            rVal[0] |= ((crashEnabled) ? VIBRA_ENABLE : 0x0);
            rVal[0] |= ((shutterIsNormalSensor) ? TAPP_STATIC : 0x0);

            // high nibble: half the pulse time, low nibble: half the pulse number
            rVal[1] = (byte) (((pulseTime / 2) & 0x0F) << 0x4 | ((pulseNumber / 2) & 0x0F));

            // Bytes 2 to 4 are copied raw, with no scaling or masking, unlike byte 1, where
            // integer halving truncates (5 becomes 2) and the 0x0F mask drops values of 32 or
            // more.
            rVal[2] = crashAlarmThreshold;
            rVal[3] = crashTime;
            rVal[4] = crashProfile;


            return rVal;
        }

    }

    /**
     * The private flags are written only by the enclosing class's setStatus; timestamp stays 0
     * until the first call.
     */
    public static class RsSensorStatus {
        private boolean alarm = false;

        private boolean alarm_tamper = false;

        private boolean alarm_temperature = false;
        public long timestamp = 0L;

        public boolean isAlarm_tamper() {
            return alarm_tamper;
        }

        public boolean isAlarm() {
            return alarm;
        }

        public boolean isAlarm_temperature() {
            return alarm_temperature;
        }

    }

    /**
     * Overwrites all three flags together and stamps the wall-clock time in milliseconds.
     */
    public void setStatus(boolean alarm, boolean alarm_tamper, boolean alarm_temperature) {
        status.alarm = alarm;
        status.alarm_tamper = alarm_tamper;
        status.alarm_temperature = alarm_temperature;
        status.timestamp = System.currentTimeMillis();
    }

    public RsSensorStatus getStatus() {
        return status;
    }

    public void setDescription(String newDescription) {
        // new String copies the text; a null argument throws NullPointerException.
        this.mDescription = new String(newDescription);
    }
}
