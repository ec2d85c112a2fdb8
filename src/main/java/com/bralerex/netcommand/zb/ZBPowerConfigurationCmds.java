/*
 * Reads and tracks a device's power-supply attributes for cluster 0x01. Request methods queue
 * attribute reads, and onCmdClick pairs such a request with sending this command through the
 * endpoint ep. Read responses and reports both go through parserReadRsp, which decodes each
 * attribute into its own field, and the getters return the last decoded value or the Java default
 * (0, or null for the manufacturer). Alarm-mask attributes also push the new status byte to an
 * optional PowerListener. Only main voltage and main frequency are registered as items and handled
 * by onCmdClick.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBPowerConfigurationCmds extends ZBBaseCommand{
    /**
     * Cluster id handed to the superclass constructor; the ATTR_ values below are attribute ids
     * within it, matched against InfoId in parserReadRsp.
     */
    public static final int COMMAND_ID      =   0x01;
    public static final int ATTR_MAIN_VOLTAGE   =   0x00;
    public static final int ATTR_MAIN_FREQUENCY =   0x01;
    public static final int ATTR_MAIN_VOLTAGE_MIN_THRESHOLD =   0x11;
    public static final int ATTR_MAIN_VOLTAGE_MAX_THRESHOLD =   0x12;
    public static final int ATTR_MAIN_VOLTAGE_DWELL_TRIP_POINT  =   0x13;
    public static final int ATTR_MAIN_ALARM_MASK    =   0x10;
    public static final int ATTR_BATTERY_VOLTAGE    =   0x20;
    public static final int ATTR_BATTERY_MANUFCTURER    =   0x30;
    public static final int ATTR_BATTERY_SIZE       =   0x31;
    public static final int ATTR_BATTERY_A_HR_RATING    =   0x32;
    public static final int ATTR_BATTERY_QUANTITY       =   0x33;
    public static final int ATTR_BATTERY_RATED_VOLTAGE  =   0x34;
    public static final int ATTR_BATTERY_ALARM_MASK     =   0x35;
    public static final int ATTR_BATTERY_VOLTAGE_MIN_THRESHOLD  =   0x36;

    /**
     * Named values for the byte kept from the battery size attribute in mBatteryType; 0xFF needs
     * the (byte) cast because it lies outside the signed byte range.
     */
    public static final byte BATTERY_TYPE_BUILTIN   =   0x01;
    public static final byte BATTERY_TYPE_OTHER     =   0x02;
    public static final byte BATTERY_TYPE_AA        =   0x03;
    public static final byte BATTERY_TYPE_AAA       =   0x04;
    public static final byte BATTERY_TYPE_C         =   0x05;
    public static final byte BATTERY_TYPE_D         =   0x06;
    public static final byte BATTERY_TYPE_NULL      =   0x00;
    public static final byte BATTERY_TYPE_UNKNOWN   =   (byte) 0xFF;

    /**
     * Named values for the status bytes kept from the battery and main alarm masks and passed to
     * the listener.
     */
    public static final byte BATTERY_STATUS_NORMAL  =   0x00;
    public static final byte BATTERY_STATUS_LOW     =   0x01;

    public static final byte MAIN_POWER_STATUS_NORMAL   =   0x00;
    public static final byte MAIN_POWER_STATUS_LOW      =   0x01;
    public static final byte MAIN_POWER_STATUS_HIEGHT   =   0x02;

    /**
     * Each field is written only by parserReadRsp and keeps its default until the matching
     * attribute is decoded.
     */
    private int mMainVoltage;
    private int mMainFrequency;
    private int mMainsVoltageMinThreshold;
    private int mMainsVoltageMaxThreshold;
    private int mMainsVoltageDwellTripPoint;
    private int mBatteryVoltage;
    private String mBatteryManufacturer;
    private byte   mBatteryType;
    private int mBatteryAHrRating;
    private int mBatteryQuantity;
    private int mBatteryRatedVoltage;
    private byte mBatteryStatus;
    private int mBatteryVoltageMinThreshold;
    private byte mMainPowerStatus;

    /**
     * May be null, in which case alarm-mask updates are stored but not announced.
     */
    private PowerListener mPowerListener;

    /**
     * Gets the first payload byte of the main or battery alarm-mask attribute, called
     * synchronously from within parserReadRsp.
     */
    public interface PowerListener{
        void onMainPowerStatus(byte status);
        void onBatteryPowerStatus(byte status);
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnPowerListener(PowerListener listener){
        mPowerListener = listener;
    }

    /**
     * Registers the two mains attributes as named items; their ids are the ones onCmdClick acts
     * on.
     */
    public ZBPowerConfigurationCmds(){
        super(COMMAND_ID);
        addItem("main_voltage",ATTR_MAIN_VOLTAGE);
        addItem("main_frequency",ATTR_MAIN_FREQUENCY);
    }

    /**
     * Only calls readCommand; onCmdClick follows it with ep.sendNwtCommand(this).
     */
    public void requestMainVoltage(){
        readCommand(ATTR_MAIN_VOLTAGE);
    }

    public void requestMainFrequency(){
        readCommand(ATTR_MAIN_FREQUENCY);
    }
    public int getMainVoltage(){
        return mMainVoltage;
    }
    public int getMainFrequency(){
        return mMainFrequency;
    }

    public int getMainsVoltageMinThreshold() {
        return mMainsVoltageMinThreshold;
    }

    public int getMainsVoltageMaxThreshold() {
        return mMainsVoltageMaxThreshold;
    }

    public int getMainsVoltageDwellTripPoint() {
        return mMainsVoltageDwellTripPoint;
    }

    public int getBatteryVoltage() {
        return mBatteryVoltage;
    }

    public String getBatteryManufacturer() {
        return mBatteryManufacturer;
    }

    public byte getBatteryType() {
        return mBatteryType;
    }

    public int getBatteryAhrRating() {
        return mBatteryAHrRating;
    }

    public int getBatteryQuanity() {
        return mBatteryQuantity;
    }

    public int getBatteryRatedVoltage() {
        return mBatteryRatedVoltage;
    }

    public byte getBatteryStatus() {
        return mBatteryStatus;
    }

    public int getBatteryVoltageMinThreshold() {
        return mBatteryVoltageMinThreshold;
    }

    /**
     * Multi-byte numbers go through ByteUtils.getInteger over the whole array, while battery size
     * and both alarm masks keep just data[0]. The manufacturer name is built with new String,
     * which uses the platform default charset. Returns true for a known id and false for any
     * other.
     */
    @Override
    protected boolean parserReadRsp(int InfoId, byte[] data,int datatype) {
        switch (InfoId){
            case ATTR_MAIN_VOLTAGE:
                mMainVoltage = ByteUtils.getInteger(data);
                break;
            case ATTR_MAIN_FREQUENCY:
                mMainFrequency = ByteUtils.getInteger(data);
                break;

            case ATTR_BATTERY_A_HR_RATING:
                mBatteryAHrRating = ByteUtils.getInteger(data);
                break;

            case ATTR_BATTERY_MANUFCTURER:
                mBatteryManufacturer = new String(data);
                break;

            case ATTR_BATTERY_RATED_VOLTAGE:
                mBatteryRatedVoltage = ByteUtils.getInteger(data);
                break;

            case ATTR_BATTERY_QUANTITY:
                mBatteryQuantity = ByteUtils.getInteger(data);
                break;

            case ATTR_BATTERY_SIZE:
                // An empty payload throws ArrayIndexOutOfBoundsException here, and likewise in
                // both alarm-mask cases.
                mBatteryType = data[0];
                break;

            case ATTR_BATTERY_VOLTAGE:
                mBatteryVoltage = ByteUtils.getInteger(data);
                break;

            case ATTR_MAIN_VOLTAGE_DWELL_TRIP_POINT:
                mMainsVoltageDwellTripPoint = ByteUtils.getInteger(data);
                break;

            case ATTR_MAIN_VOLTAGE_MAX_THRESHOLD:
                mMainsVoltageMaxThreshold = ByteUtils.getInteger(data);
                break;

            case ATTR_MAIN_VOLTAGE_MIN_THRESHOLD:
                mMainsVoltageMinThreshold = ByteUtils.getInteger(data);
                break;

            case ATTR_BATTERY_VOLTAGE_MIN_THRESHOLD:
                mBatteryVoltageMinThreshold = ByteUtils.getInteger(data);
                break;

            case ATTR_BATTERY_ALARM_MASK:
                // Storing before the callback means a listener that calls getBatteryStatus already
                // sees the new value.
                mBatteryStatus = data[0];
                if(mPowerListener != null){
                    mPowerListener.onBatteryPowerStatus(mBatteryStatus);
                }
                break;

            case ATTR_MAIN_ALARM_MASK:
                mMainPowerStatus = data[0];
                if(mPowerListener != null){
                    mPowerListener.onMainPowerStatus(mMainPowerStatus);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    public byte getMainPowerStatus() {
        return mMainPowerStatus;
    }

    /**
     * Unsolicited reports are decoded exactly like read responses, so they update the same fields
     * and fire the same callbacks.
     */
    @Override
    protected boolean parserReport(int InfoId, byte[] data,int datatype) {
        return  parserReadRsp(InfoId,data,datatype);
    }

    /**
     * Does nothing while no endpoint is attached; ids other than the two registered items are
     * ignored.
     */
    @Override
    public void onCmdClick(int cmdId) {
        if(ep == null){
            return;
        }
        switch (cmdId){
            case ATTR_MAIN_VOLTAGE:
                requestMainVoltage();
                ep.sendNwtCommand(this);
                break;
            case ATTR_MAIN_FREQUENCY:
                requestMainFrequency();
                ep.sendNwtCommand(this);
                break;
            default:
                break;

        }
    }

    @Override
    public String getCmdName() {
        return "Power Configuration Cluster";
    }


}
