/*
 * Reads the measured relative humidity attribute 0x0000 of cluster 0x0405 and keeps it as a float
 * percent. Read responses and reports both go through dealingValue, and onCmdClick sends a read
 * for that one registered item when an endpoint is attached.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBRelativeHumidityCmds extends  ZBBaseCommand {
    public static final int COMMAND_ID = 0x0405;
    private static final int COMMAND_ATTRIBUTE_MEASUREDVALUE = 0x0000;
    private static final int COMMAND_ATTRIBUTE_MIN_MEASUREDVALUE = 0x0001;
    private static final int COMMAND_ATTRIBUTE_MAX_MEASUREDVALUE = 0x0002;
    private static final int COMMAND_ATTRIBUTE_TOLERANCE = 0x0003;
    private float mRelativeHumidity;

    public ZBRelativeHumidityCmds(){
        super(COMMAND_ID);
        addItem("Humidity",COMMAND_ATTRIBUTE_MEASUREDVALUE);

    }
    public void requestRelativeHumidity(){
        readCommand(COMMAND_ATTRIBUTE_MEASUREDVALUE);
    }
    /**
     * Joins the first two payload bytes with ByteUtils.getInteger and divides by 100, so a
     * combined value of 4550 becomes 45.5. Payloads shorter than two bytes throw, and other
     * attribute ids return false without touching the field.
     */
    private boolean dealingValue(int attrId, byte[] data, int dataType) {
        switch (attrId){
            case COMMAND_ATTRIBUTE_MEASUREDVALUE:
                mRelativeHumidity = ByteUtils.getInteger(data[0],data[1])/100F;
                break;
            default:
                return false;
        }
        return true;
    }
    public float getRelativeHumidity() {
        return mRelativeHumidity;
    }

    @Override
    protected boolean parserReadRsp(int InfoId, byte[] data,int datatype) {
        return dealingValue(InfoId, data, datatype);
    }

    @Override
    protected boolean parserReport(int InfoId, byte[] data,int datatype) {
        return dealingValue(InfoId, data, datatype);
    }

    @Override
    public void onCmdClick(int cmdId) {
        if(ep == null){
            return;
        }
        switch (cmdId){
            case COMMAND_ATTRIBUTE_MEASUREDVALUE:
                requestRelativeHumidity();
                ep.sendNwtCommand(this);
                break;
        }
    }

    @Override
    public String getCmdName() {
        return "Relative Humidity Cluster";
    }
}
