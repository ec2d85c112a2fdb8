/*
 * Models the ZCL Basic cluster (ID 0x0000): it builds attribute reads for the version, name,
 * model, code and power-source attributes, caches the decoded replies and exposes them through
 * getters. The constructor registers each attribute under a label with addItem, and onCmdClick
 * maps a chosen attribute ID to its request method followed by ep.sendNwtCommand(this). Read
 * responses arrive in parserReadRsp, which fills the cached fields, and a model-identifier reply
 * also sets the manufacturer device type that getManueType returns. It can also write the
 * device-enable attribute and set the factory-reset command.
 */
package com.bralerex.netcommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.ProtocolUtils;
import com.bralerex.devices.zb_devices.ZBManuDevice;

/**
 * basic cluster command
 */
public class ZBBasicCmds extends ZBBaseCommand {
    /**
     * the cluster ID
     */
    public static final int COMMAND_ID = 0x0000;

    public static final int IDENTIFIER_ZCL_VERSION = 0x0000;

    public static final int IDENTIFIER_APPLICATION_VERSION = 0x0001;

    public static final int IDENTIFIER_STACK_VERSION = 0x0002;

    public static final int IDENTIFIER_HW_VERSION = 0x0003;

    public static final int IDENTIFIER_MANUFACTURER_NAME = 0x0004;

    public static final int IDENTIFIER_MODEL_IDENTIFIER = 0x0005;

    public static final int IDENTIFIER_DATA_CODE = 0x0006;

    public static final int IDENTIFIER_POWER_SOURCE = 0x0007;

    /**
     * The device is enabled and responds to commands
     */
    public static final int ATTRIBUTE_DEVICE_ENABLE = 0x0012;


    /**
     * the specific command OC_Factory_Reset
     */
    public static final byte CMD_RESET_TO_FACTORY = 0x00;
    /**
     * Cached attribute values; each keeps its default (0 or null) until a matching read response
     * has been parsed.
     */
    private int mZCLVersion;
    private int mApplicationVersion;
    private int mStackVersion;
    private int mHWVersion;
    private String mManufacturerName;
    private String mModelIdentifier;
    private String mDateCode;
    public int mPowerSourceType;
    /**
     * Starts as the unknown-device type and changes only when a model identifier response reaches
     * setManuType.
     */
    private int manuType = ZBManuDevice.ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType;
    /**
     * Registers the eight readable attributes under display labels; onCmdClick handles the same
     * eight IDs, so an item added here needs a matching case there.
     */
    public ZBBasicCmds(){
        super(COMMAND_ID);
        addItem("Application_Version",IDENTIFIER_APPLICATION_VERSION);
        addItem("Data_Code",IDENTIFIER_DATA_CODE);
        addItem("HW_Version",IDENTIFIER_HW_VERSION);
        addItem("Manufacturer_Name",IDENTIFIER_MANUFACTURER_NAME);
        addItem("Model_Identifier",IDENTIFIER_MODEL_IDENTIFIER);
        addItem("Power_Source",IDENTIFIER_POWER_SOURCE);
        addItem("Stack_Version",IDENTIFIER_STACK_VERSION);
        addItem("Zcl_Version",IDENTIFIER_ZCL_VERSION);
    }
    /**
     * Each request method only calls readCommand for one attribute; onCmdClick follows every one
     * with ep.sendNwtCommand(this), and the paired getter only changes once the reply has been
     * parsed.
     */
    public void requestZCLVersion(){
        readCommand(IDENTIFIER_ZCL_VERSION);
    }

    public int getZCLVersion(){
        return mZCLVersion;
    }

    public void requestApplicaionVersion(){
        readCommand(IDENTIFIER_APPLICATION_VERSION);
    }

    public int getApplicationVersion(){
        return mApplicationVersion;
    }

    public void requestStackVersion(){
        readCommand(IDENTIFIER_STACK_VERSION);
    }
    public int getStackVersion(){
        return mStackVersion;
    }

    public void requestHWVersion(){
        readCommand(IDENTIFIER_HW_VERSION);
    }
    public int getHWVersion(){
        return mHWVersion;
    }

    public void requestManufacturerName(){
        readCommand(IDENTIFIER_MANUFACTURER_NAME);
    }
    public String getManufacturerName(){
        return mManufacturerName;
    }

    public void requestModelIdentifier(){
        readCommand(IDENTIFIER_MODEL_IDENTIFIER);
    }
    public String getModelIdentifier(){
        return mModelIdentifier;
    }

    public void requestDataCode(){
        readCommand(IDENTIFIER_DATA_CODE);
    }
    public String getDataCode(){
        return mDateCode;
    }

    public void requestPowerSourceType(){
        readCommand(IDENTIFIER_POWER_SOURCE);
    }
    public int getPowerSourceType(){
        return mPowerSourceType;
    }

    /**
     * Derives the device type from the raw model-identifier bytes, not from the decoded string.
     */
    private void setManuType(byte[] modelId) {
         manuType = ZBManuDevice.ZBManuDeviceInfo.getManuType(modelId);
    }

    @Override
    protected boolean parserReadRsp(int attrId, byte[] data, int deviceId) {
        // Numeric attributes read only data[0], so a reply needs at least one byte; string
        // attributes are decoded from the whole array by getCharString. IDs not listed go to the
        // base class, and its result is returned instead of true.
        switch (attrId){
            case IDENTIFIER_ZCL_VERSION:
                mZCLVersion = ByteUtils.getInteger(data[0]);
                break;
            case IDENTIFIER_APPLICATION_VERSION:
                mApplicationVersion = ByteUtils.getInteger(data[0]);
                break;
            case IDENTIFIER_STACK_VERSION:
                mStackVersion = ByteUtils.getInteger(data[0]);
                break;
            case IDENTIFIER_HW_VERSION:
                mHWVersion = ByteUtils.getInteger(data[0]);
                break;
            case IDENTIFIER_MANUFACTURER_NAME:
                mManufacturerName = ByteUtils.getCharString(data);
                break;
            // Besides storing the text, this reply sets manuType; no other path changes it.
            case IDENTIFIER_MODEL_IDENTIFIER:
                mModelIdentifier = ByteUtils.getCharString(data);
                ProtocolUtils.DEBUG_BYTE_HEX("Leon","manu string hex: ", data);
                setManuType(data);
                break;
            case IDENTIFIER_DATA_CODE:
                mDateCode = ByteUtils.getCharString(data);
                break;
            case IDENTIFIER_POWER_SOURCE:
                mPowerSourceType = ByteUtils.getInteger(data[0]);
                break;
            default:
                return super.parserReadRsp(attrId, data, deviceId);
        }
        return true;
    }

    @Override
    public void onCmdClick(int cmd) {
        // With no endpoint nothing can be sent, so the click is ignored; IDs other than the eight
        // attributes also do nothing.
        if(ep!=null){
            switch (cmd){
                case IDENTIFIER_ZCL_VERSION:
                    requestZCLVersion();
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_APPLICATION_VERSION:
                    requestApplicaionVersion();
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_STACK_VERSION:
                    requestStackVersion();
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_HW_VERSION:
                    requestHWVersion();
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_MANUFACTURER_NAME:
                    requestManufacturerName();
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_MODEL_IDENTIFIER:
                    requestModelIdentifier();
                    Log.v("zigbee", "package com.bralerex.netcommand.zb; ZBBasicCmds;");
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_DATA_CODE:
                    requestDataCode();
                    ep.sendNwtCommand(this);
                    break;
                case IDENTIFIER_POWER_SOURCE:
                    requestPowerSourceType();
                    ep.sendNwtCommand(this);
                    break;
            }
        }
    }

    public int getManueType() {
        return manuType;
    }

    @Override
    public String getCmdName() {
        return "Basic Cluster";
    }

    /**
     * Writes 1 to attribute 0x0012 as ZCL data type 0x10 (boolean), passing the parent's
     * manufacturer code. It dereferences ep without the null check that onCmdClick has, so an
     * endpoint must be attached first.
     */
    public void setDeviceEnabled() {
        WriteNode node = new WriteNode();
        node.attrId = ATTRIBUTE_DEVICE_ENABLE;
        node.dataType  = 0x10;
        node.data = new byte[1];
        node.data[0] = (byte) 0x01;
        writeAttriCommand(ep.getParent().getManuCode(),false,false,node);
    }

    public void getDeviceEnabled() {
        readCommand(ATTRIBUTE_DEVICE_ENABLE);
    }
    /**
     * Sets cluster-specific command 0x00 with no payload.
     */
    public void resetToFactoryDefault(){
        setSpecificCommand(CMD_RESET_TO_FACTORY);
    }
}
