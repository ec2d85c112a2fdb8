/*
 * Reads metering attributes of cluster 0x0702 and can configure periodic reporting for one of
 * them. Summation delivered, unit of measure, divisor, instantaneous demand and device type are
 * decoded into fields. All seven listed attribute ids are registered as items, and onCmdClick
 * reads any of them through readCommand followed by ep.sendNwtCommand(this). Reports take the same
 * parserReadRsp path as read responses.
 */
package com.bralerex.netcommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;

public class ZBSimpleMeterCmds extends ZBBaseCommand {
    public static final int COMMAND_ID = 0x0702;
    public static final int ATTR_CURRENT_SUMMATION_DELIVERED = 0x00;
    public static final int ATTRID_SE_UNIT_OF_MEASURE = 0x0300;
    public static final int ATTRID_SE_MULTIPLIER = 0x0301;
    public static final int ATTRID_SE_DIVISOR = 0x0302;
    public static final int ATTRID_SE_SUMMATION_FORMATTING = 0x0303;
    public static final int ATTRID_SE_METERING_DEVICE_TYPE = 0x0306;
    public static final int ATTRID_SE_INSTANTANEOUS_DEMAND = 0x0400;
    private float mCurrentSummation;
    private long mSumDelivered;
    private int mUnitOfMeasure;
    private int mInstantaneousDemand;
    /**
     * Starts at 1000 and is overwritten only when a divisor attribute is decoded.
     */
    private int mDivisor = 1000;
    private int mMeterDeviceType;
    private int netvoxCurrent;
    private int netvoxVoltage;
    private int netvoxPower;
    private int netvoxEnergy;
    public ZBSimpleMeterCmds(){
        super(COMMAND_ID);
        addItem("Current Sum Delivered",ATTR_CURRENT_SUMMATION_DELIVERED);
        addItem("unit of measure", ATTRID_SE_UNIT_OF_MEASURE);
        addItem("multiplier", ATTRID_SE_MULTIPLIER);
        addItem("divisor", ATTRID_SE_DIVISOR);
        addItem("sum formatting",ATTRID_SE_SUMMATION_FORMATTING);
        addItem("instantaneous demand",ATTRID_SE_INSTANTANEOUS_DEMAND);
        addItem("metering type",ATTRID_SE_METERING_DEVICE_TYPE);

    }



    public void requestSummationDelivered(){
        readCommand(ATTR_CURRENT_SUMMATION_DELIVERED);
    }

    /**
     * Holds 0 until a unit-of-measure attribute has been decoded.
     */
    public int getUnitOfMeasure(){
        return mUnitOfMeasure;
    }

    public long getSummationDelivered(){
        return mSumDelivered;
    }

    public  void requestMeteringDeviceType(){
        readCommand(ATTRID_SE_METERING_DEVICE_TYPE);
    }

    public  void requestUnitOfMeasure(){
        readCommand(ATTRID_SE_UNIT_OF_MEASURE);
    }

    public  void requestMcultiplier(){
        readCommand(ATTRID_SE_MULTIPLIER);
    }

    public  void requestDivisor(){
        readCommand(ATTRID_SE_DIVISOR);
    }

    public  void requestSummationFormatting(){
        readCommand(ATTRID_SE_SUMMATION_FORMATTING);
    }

    public  void requestInstantaneous(){
        readCommand(ATTRID_SE_INSTANTANEOUS_DEMAND);
    }

    public int getInstantaneous(){
        return mInstantaneousDemand;
    }
    public int getMeterDeviceType(){
        return mMeterDeviceType;
    }
    /**
     * Summation delivered is read as a long through ByteUtils.getLong and logged; the other stored
     * attributes use ByteUtils.getInteger over the whole payload. Multiplier and formatting ids
     * return true, but their payloads are not kept. Unknown ids return false.
     */
    @Override
    protected boolean parserReadRsp(int InfoId, byte[] data,int datatype) {
        switch (InfoId){
            case ATTR_CURRENT_SUMMATION_DELIVERED:
                mSumDelivered = ByteUtils.getLong(data);
                Log.e("MeterDebug", "sumDelivered: " + mSumDelivered);
                break;
            case ATTRID_SE_UNIT_OF_MEASURE:
                mUnitOfMeasure = ByteUtils.getInteger(data);
                break;
            case ATTRID_SE_MULTIPLIER:
                break;
            case ATTRID_SE_DIVISOR:
                mDivisor = ByteUtils.getInteger(data);
                break;
            case ATTRID_SE_SUMMATION_FORMATTING:
                break;
            case ATTRID_SE_INSTANTANEOUS_DEMAND:
                mInstantaneousDemand = ByteUtils.getInteger(data);
                break;
            case ATTRID_SE_METERING_DEVICE_TYPE:
                mMeterDeviceType = ByteUtils.getInteger(data);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected boolean parserReport(int InfoId, byte[] data,int datatype) {
        return parserReadRsp(InfoId, data, datatype);
    }

    /**
     * Every registered item id maps straight to a read of that same attribute, so a new item also
     * needs a case here before it is sent. Nothing happens while ep is null.
     */
    @Override
    public void onCmdClick(int cmdId) {
        if(ep == null){
            return;
        }
        switch (cmdId){
            case ATTR_CURRENT_SUMMATION_DELIVERED:
            case ATTRID_SE_UNIT_OF_MEASURE:
            case ATTRID_SE_MULTIPLIER:
            case ATTRID_SE_DIVISOR:
            case ATTRID_SE_SUMMATION_FORMATTING:
            case ATTRID_SE_METERING_DEVICE_TYPE:
            case ATTRID_SE_INSTANTANEOUS_DEMAND:
                readCommand(cmdId);
                ep.sendNwtCommand(this);
                break;
        }
    }

    @Override
    public String getCmdName() {
        return "Simple Meter Cluster";
    }

    /**
     * Clamps defaultRate into minTime..maxTime and sends it as the maximum reporting interval,
     * with minTime as the minimum. For example, with minTime 10 and maxTime 300, a defaultRate of
     * 5 becomes 10, 400 becomes 300, and 60 stays 60.
     */
    public void setReportTime(int attr, byte datatype, int defaultRate, int minTime, int maxTime) {
        if(defaultRate <= minTime){
            defaultRate = minTime;
        }else if(defaultRate >= maxTime){
            defaultRate = maxTime;
        }
        ConfigureNode node = new ConfigureNode();
        node.direction = false;
        node.attrId = attr;
        node.dataType = datatype;
        node.minInterval = minTime;
        node.maxInterval = defaultRate;
        // Reads ep without a null check, so an endpoint must be attached before calling; the
        // configuration carries the parent's manufacturer code.
        configueReportCommand(ep.getParent().getManuCode(),false,false,node);
    }
}
