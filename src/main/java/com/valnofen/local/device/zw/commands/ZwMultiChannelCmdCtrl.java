/*
 * Handles the multi-instance part of command class 0x60: it builds requests for the number of
 * instances of a command class and encapsulated commands for an endpoint, and it parses the
 * matching reports. onParserCommand keeps the last instance count and the last encapsulated
 * command (endpoint, command id, method, parameters) in fields that the getters read back, so each
 * getter reflects only the most recent accepted frame. Frames with other methods, or frames that
 * are too short, return false and leave those fields as they were.
 */
package com.valnofen.local.device.zw.commands;

public class ZwMultiChannelCmdCtrl extends ZwBaseCmdControl {
    public static final byte COMMAND_ID = 0x60;
    // Version 2
    public static final byte MULTI_CHANNEL_VERSION_V2 = 0x02;

    public static final byte MULTI_CHANNEL_END_POINT_GET_V2 = 0x07;
    public static final byte MULTI_CHANNEL_END_POINT_REPORT_V2 = 0x08;

    public static final byte MULTI_CHANNEL_CAPABILITY_GET_V2 = 0x09;
    public static final byte MULTI_CHANNEL_CAPABILITY_REPORT_V2 = 0x0A;

    public static final byte MULTI_CHANNEL_END_POINT_FIND_V2 = 0x0B;
    public static final byte MULTI_CHANNEL_END_POINT_FIND_REPORT_V2 = 0x0C;
    public static final byte MULTI_CHANNEL_CMD_ENCAP_V2 = 0x0D;

    public static final byte MULTI_INSTANCE_GET_V2 = 0x04;
    public static final byte MULTI_INSTANCE_REPORT_V2 = 0x05;
    public static final byte MULTI_INSTANCE_CMD_ENCAP_V2 = 0x06;
    // Version 2

    private byte currentEndPoint = (byte)0x00;
    /**
     * Null, and currentEndPoint zero, until the first encapsulated command is parsed.
     */
    private byte[] currentEnData = null;

    private byte encapCmdId;
    private byte encapCmdMth;

    private byte reportValue;

    /**
     * Each properties byte splits into a 7-bit endpoint or instance field and a top flag bit;
     * these masks give the two parts.
     */
    public static final byte MULTI_CHANNEL_CAPABILITY_GET_PROPERTIES1_END_POINT_MASK_V2 = 0x7F;
    public static final byte MULTI_CHANNEL_CAPABILITY_GET_PROPERTIES1_RES_BIT_MASK_V2 = (byte)0x80;

    //multi_channel-end-point-report
    public static final byte MULTI_CHANNEL_END_POINT_REPORT_PROPERTIES1_RES_MASK_V2  =(byte)0X3F;
    public static final byte MULTI_CHANNEL_END_POINT_REPORT_PROPERTIES1_IDENTICAL_BIT_MASK_V2=(byte)0X40;
    public static final byte MULTI_CHANNEL_END_POINT_REPORT_PROPERTIES1_DYNAMIC_BIT_MASK_V2    =(byte)0X80;
    public static final byte MULTI_CHANNEL_END_POINT_REPORT_PROPERTIES2_END_POINTS_MASK_V2     =(byte)0X7F;
    public static final byte MULTI_CHANNEL_END_POINT_REPORT_PROPERTIES2_RES_BIT_MASK_V2=   (byte)0X80;
    //multi_channel-capability-report
    public static final byte MULTI_CHANNEL_CAPABILITY_REPORT_PROPERTIES1_END_POINT_MASK_V2  =(byte)0X7F;
    public static final byte MULTI_CHANNEL_CAPABILITY_REPORT_PROPERTIES1_DYNAMIC_BIT_MASK_V2=(byte)0X80;
    //multi-instance-report
    public static final byte MULTI_INSTANCE_REPORT_PROPERTIES1_INSTANCES_MASK_V2 = (byte)0X7F;
    public static final byte MULTI_INSTANCE_REPORT_PROPERTIES1_RES_BIT_MASK_V2 = (byte)0X80;
    //multi-channel-cmd-encap
    public static final byte MULTI_CHANNEL_CMD_ENCAP_PROPERTIES1_SOURCE_END_POINT_MASK_V2 = (byte)0X7F; //SOURCE_END_POINT_MASK
    public static final byte MULTI_CHANNEL_CMD_ENCAP_PROPERTIES1_RES_BIT_MASK_V2  =(byte)0X80;
    public static final byte MULTI_CHANNEL_CMD_ENCAP_PROPERTIES2_DESTINATION_END_POINT_MASK_V2=(byte)0X7F; //DESTINATION_END_POINT_MASK
    public static final byte MULTI_CHANNEL_CMD_ENCAP_PROPERTIES2_BIT_ADDRESS_BIT_MASK_V2 =(byte)0X80;
    //multi-instance-cmd-encap
    public static final byte MULTI_INSTANCE_CMD_ENCAP_PROPERTIES1_INSTANCE_MASK_V2= (byte) 0x7F;
    public static final byte MULTI_INSTANCE_CMD_ENCAP_PROPERTIES1_RES_BIT_MASK_V2=  (byte)0X80;


    public ZwMultiChannelCmdCtrl() {
        super(COMMAND_ID);
    }

    /**
     * The payload is the command class whose instance count is requested; the answer arrives as
     * MULTI_INSTANCE_REPORT_V2 and is read with getEndPointCount.
     */
    public void reqesutEndPointCount(byte cmdId){
        this.setPacket(MULTI_INSTANCE_GET_V2, cmdId);
    }

    /**
     * enData is sent as given, so the caller builds the whole encapsulation body.
     */
    public void sendCommandToEndpoint(byte[] enData){
        this.setPacket(MULTI_INSTANCE_CMD_ENCAP_V2, enData);
    }

    protected  boolean onParserCommand(int version,byte method, byte[] data) {
        // Starts true and each rejected case sets it false, so only the two handled methods with
        // enough bytes succeed.
        boolean ret = true;
        switch (method){
            case MULTI_INSTANCE_REPORT_V2:
                if(data.length < 2){
                    ret = false;
                    break;
                }
                // data[1] is kept whole as the count, including bit 7; data[0] is not stored.
                reportValue = data[1];
                break;
            case MULTI_INSTANCE_CMD_ENCAP_V2:
                if(data.length < 3){
                    ret = false;
                    break;
                }
                // The layout is endpoint, command id, method, then parameters: {0x02, 0x25, 0x03,
                // 0xFF} gives endpoint 2, id 0x25, method 3 and parameters {0xFF}. Exactly three
                // bytes yield an empty array, not null.
                currentEndPoint = data[0];
                this.encapCmdId = data[1];
                this.encapCmdMth = data[2];
                currentEnData = new byte[data.length - 3];
                System.arraycopy(data,3,currentEnData,0,data.length - 3);
                break;
            default:
                ret = false;
                break;
        }
        return  ret;
    }
    
    public byte getEndPointCount(){
    	return this.reportValue;
    }

    public byte getCurrentEndpoint() {
        return currentEndPoint;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getCurrentEnData() {
        return currentEnData;
    }

    public byte getCurrentEncapCmdId() {
        return encapCmdId;
    }

    public byte getCurrentEncapCmdMth() {
        return encapCmdMth;
    }
}
