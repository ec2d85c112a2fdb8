/*
 * Plug for a multi-sensor node that sends configuration and association at creation and converts
 * Basic, binary-sensor and multilevel-sensor reports into JSON actions. onDoAction handles
 * configuration reads and wake-up interval changes itself and hands other names to the superclass.
 * The wake-up controller it uses is inherited, since this class does not declare it.
 * onDealedDeviceCommand reads values back from the registered controllers, or from the ctrl passed
 * in, and falls back to the superclass for anything it does not handle.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwConfigurationGetAction;
import com.valnofen.json.action.ZwHumidityValReceivedAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwLuminanceReceivedAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwSensorStatusRequestAction;
import com.valnofen.json.action.ZwTemperatureGetAction;
import com.valnofen.json.action.ZwTemperatureValReceivedAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBinarySensorCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

@IZwManuFactoryDevicePlugTag(manufactoryId=0x0086, productId = 0x0005, productType=0x0002 , specificType=0x01FC)
public class ZwAeotecMutilSensor_DSB05 extends ZwDevRoutingBinarySensorPlug {
    protected ZwMultiSensorCmdCtrl mZwMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
    protected ZwBinarySensorCmdCtrlV1 mZwBinarySensorCmdCtrlV1 = new ZwBinarySensorCmdCtrlV1();
    protected ZwAssociationCmdCmdCtrlV1 mAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
    protected ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
    private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();

    /**
     * The superclass registers its own controllers first. These additions let configuration,
     * multilevel, binary, association and Basic frames be parsed into this plug's instances.
     */
    protected void onInitAll() {
        super.onInitAll();
        addCommandControl(mConfigurationCmdCtrlV1);
        addCommandControl(mZwMultiSensorCmdCtrl);
        addCommandControl(mZwBinarySensorCmdCtrlV1);
        addCommandControl(mAssociationCmdCmdCtrlV1);
        addCommandControl(mZwBasicCmdCtrl);
    }
    
    /**
     * The configuration writes run in order on one shared controller, with association set between
     * them. Only the first write is sent with false; every later send passes true.
     */
    protected void onCreate(boolean isNewDevice) {
        mConfigurationCmdCtrlV1.setConfigurationCmd((byte)0xFF, (byte)0x00);
        sendCommand(mConfigurationCmdCtrlV1, false);
        
        mConfigurationCmdCtrlV1.setConfigurationCmd((byte)0x03, (byte)0x00,(byte)0x14);
        sendCommand(mConfigurationCmdCtrlV1, true);
        
        mConfigurationCmdCtrlV1.setConfigurationCmd((byte)0x03, (byte)0x00,(byte)0x14);
        sendCommand(mConfigurationCmdCtrlV1, true);
        
        mAssociationCmdCmdCtrlV1.setAssociation((byte)1, 1);
        sendCommand(mAssociationCmdCmdCtrlV1, true);
        
        // 32-bit parameter values are passed with the bytes in reverse order of getBytes
        byte[] event = ByteUtils.getBytes(0x000000E0);
        // Four value bytes follow the parameter number, so this write carries a four-byte value.
        mConfigurationCmdCtrlV1.setConfigurationCmd((byte)0x65, event[3], event[2], event[1], event[0]);
        sendCommand(mConfigurationCmdCtrlV1, true);
        
        byte[] filter = ByteUtils.getBytes(0x0000003C);
        mConfigurationCmdCtrlV1.setConfigurationCmd((byte)0x6F, filter[3], filter[2], filter[1], filter[0]);
        sendCommand(mConfigurationCmdCtrlV1, true);
    }
    
    /**
     * The map wraps the originating JSON action under ZwJsonAction's simple name and is attached
     * only to the wake-up and sensor-status requests.
     */
    protected boolean onDoAction(String action, ZwJsonAction json) {
        boolean ret = false;
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), json);
        
        if (ZwConfigurationGetAction.ACTION_NAME.equals(action)) {
            // A missing or non-Integer p_parameter throws during unboxing or casting. The value is
            // narrowed to a byte, so 300 is sent as 44.
            int parameter = (Integer) json.getParameter("p_parameter");
            mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)parameter);
            ret = sendCommand(mConfigurationCmdCtrlV1, true);
        } else if(ZwWakeUpIntervalSetAction.ACTION_NAME.equals(action)) {
        	mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
        	int  seconds = (Integer) json.getParameter("p_seconds");
        	// The set is followed by a get so the device reports back the stored interval. The
        	// branch returns true regardless of the send results.
        	mWakeUpCmdCtrlV2.setWakeUpInterval(seconds);
        	sendCommand(mWakeUpCmdCtrlV2);
        	mWakeUpCmdCtrlV2.requestWakeUpInterval();
        	sendCommand(mWakeUpCmdCtrlV2);
        	ret = true;
        } else {
            // These two branches only prepare the multilevel controller. They still continue to
            // super.onDoAction, whose result becomes the return value.
            if (ZwTemperatureGetAction.ACTION_NAME.equals(action)) {
                mZwMultiSensorCmdCtrl.requestSensorInfo();
            } else if (ZwHumidityValReceivedAction.ACTION_NAME.equals(action)) {
                mZwMultiSensorCmdCtrl.requestSensorInfo();
            } else if (ZwSensorStatusRequestAction.ACTION_NAME.equals(action)) {
                mZwBinarySensorCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
                // Returns early, so the sensor-status request never reaches super.onDoAction.
                return RequestCurrentSensorStatus();
            }
            ret = super.onDoAction(action, json);
        }
        
        return ret;
    }
    
    protected boolean onDealedDeviceCommand(byte cmd, byte mth, ZwBaseCmdControl ctrl) {
        boolean isDone = false;
        switch (cmd) { 
            case ZwBasicCmdCtrl.COMMAND_ID:
            	// Logs for every Basic command. Only BASIC_SET is converted into an action.
            	Log.v("zwave","aeotec Basic Set");
            {
            	if (mth == ZwBasicCmdCtrl.BASIC_SET) {
                    int value = mZwBasicCmdCtrl.getSetValue();
                    ZwSensorAlarmReportAction senAction = new ZwSensorAlarmReportAction();
                    Log.v("zwave","aeotec"+value);
                    // Basic values collapse to 0 or 1, for example 0xFF becomes 1, so a Basic Set
                    // produces the same kind of alarm report as a binary report.
                    if (value == 0) {
                    	senAction.setValue(0);
                    } else {
                    	senAction.setValue(1);
                    }
                    sendAction(senAction);
                    isDone = true;
                }
            }
            break;
                
            case ZwBinarySensorCmdCtrlV1.COMMAND_ID:
                if (mth == ZwBinarySensorCmdCtrlV1.SENSOR_BINARY_REPORT) {
                    int status = mZwBinarySensorCmdCtrlV1.getReportValue();
                    ZwSensorAlarmReportAction senAction = new ZwSensorAlarmReportAction();
                    senAction.setValue(status);
                    sendAction(senAction);
                    isDone = true;
                }
                break;
                
            case ZwMultiSensorCmdCtrl.COMMAND_ID:
                if (mth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
                    Log.v("zwave","aeotec ZwMultiSensorCmdCtrl");
                    // Reads the report through the controller that parsed it, cast to the
                    // multilevel type, rather than through the field.
                    ZwMultiSensorCmdCtrl cmdCtrl = (ZwMultiSensorCmdCtrl) ctrl;
                    Log.v("zwave","aeotec type "+cmdCtrl.findCurrentSensorNode().getType());
                    Log.v("zwave","aeotec value "+cmdCtrl.findCurrentSensorNode().getValue());
                    // sensor type: 1 temperature, 3 luminance, 5 humidity
                    switch (cmdCtrl.findCurrentSensorNode().getType()) {
                        case ZwMultiSensorCmdCtrl.SENSOR_TYPE_TEMPERATURE:
                            ZwTemperatureValReceivedAction tempAction =  new ZwTemperatureValReceivedAction(cmdCtrl.findCurrentSensorNode().getValue());
                            sendAction(tempAction);
                            isDone = true;
                            break;
                        case ZwMultiSensorCmdCtrl.SENSOR_TYPE_RH:
                            ZwHumidityValReceivedAction humiAction =  new ZwHumidityValReceivedAction(cmdCtrl.findCurrentSensorNode().getValue());
                            sendAction(humiAction);
                            isDone = true;
                            break;
                        case ZwMultiSensorCmdCtrl.SENSOR_TYPE_LUMINANCE:
                            ZwLuminanceReceivedAction lumiAction = new ZwLuminanceReceivedAction(cmdCtrl.findCurrentSensorNode().getValue());
                            sendAction(lumiAction);
                            isDone = true;
                            break;
                    }
                }
                break;
            default:
                break;
        } 

        if (!isDone) {
            isDone = super.onDealedDeviceCommand(cmd, mth, ctrl);
        }
        return isDone;
    }
}
