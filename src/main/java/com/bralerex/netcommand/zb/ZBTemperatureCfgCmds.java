/*
 * Decodes four attributes of cluster 0x0402 as two-byte values scaled by 1/100. For each one it
 * stores the value, logs it and broadcasts it with the payload data type through the
 * ZigbeeLocalMessagesController singleton. Although the constants and getters say minimum, maximum
 * and over-temperature, the code labels and broadcasts those three as humidity, CO2 and VOC. Reads
 * can be queued for all four, but onCmdClick only sends the temperature read.
 */
package com.bralerex.netcommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.valnofen.zigbeedemo.ZigbeeLocalMessagesController;

public class ZBTemperatureCfgCmds extends ZBBaseCommand {
    public static final int COMMAND_ID = 0x0402;
    private static final int COMMAND_ATTRIBUTE_TEMPERATURE = 0x0000;
    private static final int COMMAND_ATTRIBUTE_MIN_TEMPERATURE = 0x0001;
    private static final int COMMAND_ATTRIBUTE_MAX_TEMPERATURE = 0x0002;
    private static final int COMMAND_ATTRIBUTE_OVER_TEMPERATURE_TOTAL_DWELL = 0x0003;
    private float mTemp;
    private float mMinTemp;
    private float mMaxTemp;
    private float mOverTemp;

    public ZBTemperatureCfgCmds(){
        super(COMMAND_ID);
        addItem("temperature",COMMAND_ATTRIBUTE_TEMPERATURE);
        addItem("humidity",COMMAND_ATTRIBUTE_MIN_TEMPERATURE);
        addItem("co2",COMMAND_ATTRIBUTE_MAX_TEMPERATURE);
        addItem("voc",COMMAND_ATTRIBUTE_OVER_TEMPERATURE_TOTAL_DWELL);
    }

    /**
     * Each case joins data[0] and data[1] with ByteUtils.getInteger and divides by 100, so a
     * combined value of 2150 gives 21.5. Fewer than two bytes throws before anything is stored or
     * broadcast, and unknown ids change no field and broadcast nothing.
     */
    private boolean dealingData(int attrId, byte[] data, int dataType) {
        switch (attrId){
            case COMMAND_ATTRIBUTE_TEMPERATURE:
                float curTemp = ByteUtils.getInteger(data[0],data[1])/100F;
                mTemp = curTemp;
                Log.d("zigbee", "ZBTemperatureCfgCmds TEMP: " + curTemp);
                // Runs on every read response and every report, since parserReadRsp and
                // parserReport both land here.
                ZigbeeLocalMessagesController.getInstance().sendTempValReceiveBroadcast(dataType, curTemp);
                break;
            case COMMAND_ATTRIBUTE_MIN_TEMPERATURE:
                float curHum = ByteUtils.getInteger(data[0],data[1])/100F;
                mMinTemp = curHum;
                Log.d("zigbee", "ZBTemperatureCfgCmds HUM: " + curHum);
                ZigbeeLocalMessagesController.getInstance().sendHumValReceiveBroadcast(dataType, curHum);
                break;
            case COMMAND_ATTRIBUTE_MAX_TEMPERATURE:
                float curCO2 = ByteUtils.getInteger(data[0],data[1])/100F;
                mMaxTemp = curCO2;
                Log.d("zigbee", "ZBTemperatureCfgCmds CO2: " + curCO2);
                ZigbeeLocalMessagesController.getInstance().sendCO2ValReceiveBroadcast(dataType, curCO2);
                break;
            case COMMAND_ATTRIBUTE_OVER_TEMPERATURE_TOTAL_DWELL:
                float curVOC = ByteUtils.getInteger(data[0],data[1])/100F;
                mOverTemp = curVOC;
                Log.d("zigbee", "ZBTemperatureCfgCmds VOC: " + curVOC);
                ZigbeeLocalMessagesController.getInstance().sendVOCValReceiveBroadcast(dataType, curVOC);
                break;
        }
        return false;
    }

    public float getCurrentTemperature(){
        return mTemp;
    }

    public void requestCurrentTemperature(){
        readCommand(COMMAND_ATTRIBUTE_TEMPERATURE);
    }
    @Override
    protected boolean parserReadRsp(int InfoId, byte[] data,int datatype) {
        return dealingData(InfoId,data,datatype);
    }

    @Override
    protected boolean parserReport(int InfoId, byte[] data,int datatype) {
        return dealingData(InfoId,data,datatype);
    }

    /**
     * Only the temperature item is sent; the other three registered items are ignored, and so is
     * everything while ep is null.
     */
    @Override
    public void onCmdClick(int cmdId) {
        if(ep == null){
            return;
        }
        switch (cmdId){
            case COMMAND_ATTRIBUTE_TEMPERATURE:
                readCommand(cmdId);
                ep.sendNwtCommand(this);
                break;
        }
    }

    @Override
    public String getCmdName() {
        return "Temperature Cfg Cluster";
    }

    /**
     * Returns the value stored from attribute 0x0001, which dealingData logs and broadcasts as
     * humidity.
     */
    public float getMinTemp() {
        return mMinTemp;
    }

    public void requestMinTemp() {
        readCommand(COMMAND_ATTRIBUTE_MIN_TEMPERATURE);
    }

    public float getMaxTemp() {
        return mMaxTemp;
    }

    public void requestMaxTemp() {
        readCommand(COMMAND_ATTRIBUTE_MAX_TEMPERATURE);
    }

    public float getOverTemp() {
        return mOverTemp;
    }

    public void requestOverTemp() {

        readCommand(COMMAND_ATTRIBUTE_OVER_TEMPERATURE_TOTAL_DWELL);
    }
}
