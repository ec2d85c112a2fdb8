/*
 * Decodes multilevel sensor reports of command class 0x31 and keeps the latest reading for each
 * combination of sensor type and scale. requestSensorInfo builds the get request. onParserCommand
 * splits the properties byte into precision, scale and size, reads the value from the end of the
 * frame, and stores a SensorNode both as the current node and in mValues. SensorNode holds the
 * decoded reading and maps its type and scale to a unit label.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

public class ZwMultiSensorCmdCtrl extends ZwBaseCmdControl {
    public static final byte COMMAND_ID = (byte) 0x31;


    public static final byte SENSOR_MULTILEVEL_VERSION = 0x01;
    public static final byte SENSOR_MULTILEVEL_GET = 0x04;
    public static final byte SENSOR_MULTILEVEL_REPORT = 0x05;
    public static final byte SENSOR_MULTILEVEL_REPORT_TEMPERATURE_VERSION_1 = 0x01;
    public static final byte SENSOR_MULTILEVEL_REPORT_GENERAL_PURPOSE_VALUE_VERSION_1 = 0x02;
    public static final byte SENSOR_MULTILEVEL_REPORT_LUMINANCE_VERSION_1 = 0x03;
    /**
     * These masks and shifts describe the bit layout that getPrecision, getScale and getSize apply
     * with literal values: precision in bits 5 to 7, scale in bits 3 and 4, size in bits 0 to 2.
     */
    public static final byte SENSOR_MULTILEVEL_REPORT_LEVEL_PRECISION_MASK = (byte) 0xE0;
    public static final byte SENSOR_MULTILEVEL_REPORT_LEVEL_PRECISION_SHIFT = 5;
    public static final byte SENSOR_MULTILEVEL_REPORT_LEVEL_SCALE_MASK = (byte) 0x18;
    public static final byte SENSOR_MULTILEVEL_REPORT_LEVEL_SCALE_SHIFT = 3;
    public static final byte SENSOR_MULTILEVEL_REPORT_LEVEL_SIZE_MASK = (byte) 0x07;
 
    public static final int SENSOR_TYPE_TEMPERATURE = 0x01;
    public static final int SENSOR_TYPE_GENERAL = 0x02;
    public static final int SENSOR_TYPE_LUMINANCE = 0x03;
    public static final int SENSOR_TYPE_POWER = 0x04;
    public static final int SENSOR_TYPE_RH = 0x05;
    public static final int SENSOR_TYPE_VELOCITY = 0x06;
    public static final int SENSOR_TYPE_DIRECTION = 0x07;
    public static final int SENSOR_TYPE_AP = 0x08;
    public static final int SENSOR_TYPE_BP = 0x09;
    public static final int SENSOR_TYPE_SR = 0x0A;
    public static final int SENSOR_TYPE_DEWPOINT = 0x0B;
    public static final int SENSOR_TYPE_RT = 0x0C;
    public static final int SENSOR_TYPE_TL = 0x0D;
    public static final int SENSOR_TYPE_WEIGHT = 0x0E;
    public static final int SENSOR_TYPE_VOLTAGE = 0x0F;
    public static final int SENSOR_TYPE_CURRENT = 0x10;
    public static final int SENSOR_TYPE_C02_LEVEL = 0x11;
    public static final int SENSOR_TYPE_AF = 0X12;
    public static final int SENSOR_TYPE_TC = 0X13;
    public static final int SENSOR_TYPE_DISTANCE = 0X14;
    public static final int SENSOR_TYPE_ANGLE_POSITION = 0X15;

    /**
     * Keyed by SensorNode.getScaleType(), which puts the scale in the second byte and the type in
     * the first, so readings of one type in different scales are kept apart and a later report
     * with the same pair replaces the earlier one.
     */
    protected HashMap<Integer, SensorNode> mValues = new HashMap<>();
    /**
     * Empty node with type, scale and value zero, so findCurrentSensorNode returns a node before
     * any report; its unit label is empty.
     */
    private SensorNode mCurSensorNode = new SensorNode();

    public ZwMultiSensorCmdCtrl() {
        super(COMMAND_ID);
    }
    protected void storeValue(SensorNode node){
        mValues.put(node.getScaleType(), node);
    }
    /**
     * The argument is compared with the combined key, so a plain type number only finds readings
     * with scale 0: type 1 in scale 1 is stored under 0x0101 (257), not under 1.
     */
    public  SensorNode findSensorNode(int sensorType){
        return mValues.get(sensorType);
    }
    public SensorNode findCurrentSensorNode() {
        return mCurSensorNode;
    }
    /**
     * Returns true only for a report long enough for its declared size; other methods return false
     * with nothing changed.
     */
    @Override
    protected boolean onParserCommand(int version, byte method, byte[] data) {
        boolean ret = false;
        if(SENSOR_MULTILEVEL_REPORT == method){
            if(data.length < 2){
                return false;
            }
            // Example properties byte 0x22: precision 1, scale 0, size 2.
            final int precision = getPrecision(data[1]);
            final byte scale = getScale(data[1]);
            final int size = getSize(data[1]);
            // Only sizes 1, 2 and 4 are length-checked and decoded; any other size leaves result
            // at 0, but the node is still stored.
            if((size == 1 || size == 2 || size == 4) && data.length < 2 + size){
                return false;
            }
            // A raw value of 251 with precision 1 becomes 25.1.
            float c = (float)Math.pow(10,precision);
            float result = 0;
            // The value is taken from the last size bytes, so any bytes between the properties
            // byte and the value are skipped.
            int index = data.length;
            switch(size){
            case 1:
                byte resultByte = data[--index];
                result = ((float) ByteUtils.getInteger(resultByte)) / c;
                break;
            case 2:
                // The array holds the bytes last first, data[length-1] then data[length-2],
                // because array elements are evaluated left to right.
                byte[] bytes_2 = new byte[]{data[--index],data[--index]};
                result = ((float) ByteUtils.getInteger(bytes_2)) / c;
                break;
            case 4:
                byte[] bytes_4 = new byte[]{data[--index],data[--index],data[--index],data[--index]};
                // Four-byte values follow the same reversed order as the two-byte case.
                result = ((float) ByteUtils.getInteger(bytes_4)) / c;
                break;
            }
            // data[0] is the sensor type; it becomes part of the storage key through getScaleType.
            mCurSensorNode = new SensorNode(data[0], scale, precision,result);
            storeValue(mCurSensorNode);
            ret = true;
        }
        return ret;
    }


    /**
     * Sends a get with no payload; the reply is parsed by onParserCommand as
     * SENSOR_MULTILEVEL_REPORT.
     */
    public void requestSensorInfo(){
        this.setPacket(SENSOR_MULTILEVEL_GET);
    }
    protected int getPrecision(byte data){
        // Masking after the shift drops the sign bits Java copies in when the byte is negative:
        // 0xE2 gives 7, not -1.
        return (data >> 5) & 0x07;
    }
    /**
     * Only two scale bits are kept, so the result is 0 to 3.
     */
    protected byte getScale(byte data){
        return  (byte)((data >> 3) & 0x03);
    }
    protected int getSize(byte data){
        return data & 0x07;
    }
    /**
     * Inner class, so a node is created only through a sensor control; its fields are set once in
     * the constructor and never changed.
     */
    public class SensorNode{
        private byte type;
        private byte scale;
        private int precision;
        private float value;

        protected SensorNode(){
        }

        protected SensorNode(byte type, byte scale, int precision, float value) {
            this.type = type;
            this.scale = scale;
            this.precision = precision;
            this.value = value;
        }

        public byte getType() {
            return type;
        }

        public byte getScale() {
            return scale;
        }

        public float getValue() {
            return value;
        }

        public int getPrecision() {
            return precision;
        }
        /**
         * Joins the value with the numeric scale code, not the unit label: 25.1 in scale 0 gives
         * "25.1 0".
         */
        public String getValueString(){
            return value + " " + getScale();
        }
        /**
         * The scale goes to bits 8 to 15 and the type to bits 0 to 7, each masked to 0 to 255 so a
         * negative byte does not spread sign bits: type 0x05 with scale 0 gives 5.
         */
        protected  int getScaleType(byte type,byte scale){
        return ((scale & 0xff) << 8) | (type & 0xff);
        }
        public int getScaleType(){
            return getScaleType(type,scale);
        }
        /**
         * Picks the unit by type, then by scale; a pair with no case, such as type 0x07, any type
         * above 0x15, an unlisted scale, or type 2 with scale 1, gives an empty string.
         */
        public String getScaleString() {
            switch (type) {
            case 0x01:
                switch (scale) {
                case 0x00:
                    return "℃";
                case 0x01:
                    return "℉";
                default:
                    break;
                }
                break;
            case 0x02:
                switch (scale) {
                case 0x00:
                    return "%";
                case 0x01:
                    return "";
                default:
                    break;
                }
                break;
            case 0x03:
                switch (scale) {
                case 0x00:
                    return "%";
                case 0x01:
                    return "Lux";
                default:
                    break;
                }
                break;
            case 0x04:
                switch (scale) {
                case 0x00:
                    return "W";
                case 0x01:
                    return "Btu/h";
                default:
                    break;
                }
                break;
            case 0x05:
                switch (scale) {
                case 0x00:
                    return "%";
                default:
                    break;
                }
                break;
            case 0x06:
                switch (scale) {
                case 0x00:
                    return "m/s";
                case 0x01:
                    return "mph";
                default:
                    break;
                }
                break;
            case 0x08:
                switch (scale) {
                case 0x00:
                    return "kPa";
                case 0x01:
                    return "inches of Mercury";
                default:
                    break;
                }
                break;
            case 0x09:
                switch (scale) {
                case 0x00:
                    return "kPa";
                case 0x01:
                    return "inches of Mercury";
                default:
                    break;
                }
                break;
            case 0x0A:
                switch (scale) {
                case 0x00:
                    return "W/m^2";
                default:
                    break;
                }
                break;
            case 0x0B:
                switch (scale) {
                case 0x00:
                    return "C";
                case 0x01:
                    return "F";
                default:
                    break;
                }
                break;
            case 0x0C:
                switch (scale) {
                case 0x00:
                    return "mm/h";
                case 0x01:
                    return "im/h";
                default:
                    break;
                }
                break;
            case 0x0D:
                switch (scale) {
                case 0x00:
                    return "m";
                case 0x01:
                    return "feet";
                default:
                    break;
                }
                break;
            case 0x0E:
                switch (scale) {
                case 0x00:
                    return "kg";
                case 0x01:
                    return "pounds";
                default:
                    break;
                }
                break;
            case 0x0F:
                switch (scale) {
                case 0x00:
                    return "V";
                case 0x01:
                    return "mV";
                default:
                    break;
                }
                break;
            case 0x10:
                switch (scale) {
                case 0x00:
                    return "A";
                case 0x01:
                    return "mA";
                default:
                    break;
                }
                break;
            case 0x11:
                switch (scale) {
                case 0x00:
                    return "ppm";
                default:
                    break;
                }
                break;
            case 0x12:
                switch (scale) {
                case 0x00:
                    return "m^3/h";
                case 0x01:
                    return "cfm";
                default:
                    break;
                }
                break;
            case 0x13:
                switch (scale) {
                case 0x00:
                    return "l";
                case 0x01:
                    return "cbm";
                case 0x02:
                    return "US gallons";
                default:
                    break;
                }
                break;
            case 0x14:
                switch (scale) {
                case 0x00:
                    return "m";
                case 0x01:
                    return "cm";
                case 0x02:
                    return "feet";
                default:
                    break;
                }
                break;
            case 0x15:
                switch (scale) {
                case 0x00:
                    return "%";
                case 0x01:
                    return "\ufffd\ufffd rN";
                case 0x02:
                    return "\ufffd\ufffd rS";
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return "";
        }
    }
}
