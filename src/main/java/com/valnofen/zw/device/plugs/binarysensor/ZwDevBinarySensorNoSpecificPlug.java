/*
 * Fallback plug for binary-sensor nodes that only registers a binary-sensor controller. It turns a
 * sensor-status request action into a get, and turns each binary report into an alarm report
 * action. The device's reported value is forwarded unchanged, and no other commands or actions are
 * handled here.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwSensorStatusRequestAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySensorCmdCtrlV1;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwSpecificDevicePlugTag(specific = 0x00, basic = 0x00, specificType=0, generic =0x20)
public class ZwDevBinarySensorNoSpecificPlug extends ZwBaseRemoteDevicePlug {
    protected ZwBinarySensorCmdCtrlV1 mZwBinarySensorCmdCtrlV1 = new ZwBinarySensorCmdCtrlV1();
    
    /**
     * Registers only the binary controller and does not call super.onInitAll.
     */
    protected void onInitAll() {
        addCommandControl(mZwBinarySensorCmdCtrlV1);
    }
    
    protected void onCreate(boolean isNewDevice) {
    }
    
    /**
     * Prepares a get on the shared binary controller and returns the single-argument sendCommand's
     * result. It is public so subclasses can issue it directly.
     */
    public boolean RequestCurrentSensorStatus() { 
        mZwBinarySensorCmdCtrlV1.reqesutData();
        return sendCommand(mZwBinarySensorCmdCtrlV1);
    }
    
    @Override
    public void onWakeupNotification() {} 
    
    protected boolean onDoAction(String action, ZwJsonAction json) {
        boolean ret = false;
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), json);
        
        // Attaches the originating JSON action before sending the status request. Any other name
        // returns false.
        if (ZwSensorStatusRequestAction.ACTION_NAME.equals(action)) {
            mZwBinarySensorCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
            ret = RequestCurrentSensorStatus();
        }
        return ret;
    }

    /**
     * Only SENSOR_BINARY_REPORT yields true. Everything else returns false, with no superclass
     * fallback.
     */
    protected boolean onDealedDeviceCommand(byte cmd, byte mth, ZwBaseCmdControl ctrl) {
        boolean isDone = false;
        switch (cmd) { 
            case ZwBinarySensorCmdCtrlV1.COMMAND_ID:
                if (mth == ZwBinarySensorCmdCtrlV1.SENSOR_BINARY_REPORT) {
                    int status = mZwBinarySensorCmdCtrlV1.getReportValue();
                    Log.v("mZwBinarySensorCmdCtrlV1 report value "+status, "mZwBinarySensorCmdCtrlV1");
                    ZwSensorAlarmReportAction senAction = new ZwSensorAlarmReportAction();
                    senAction.setValue(status);
                    sendAction(senAction);
                    isDone = true;
                }
                break;
            default:
                break;
        } 
        return isDone;
    }
    
    @Override
    public List<String> getPlugActionList() {
        List<String> retList = new ArrayList<String>();
        retList.add("GET_ALARM_STATUS");
        return retList;
    }

	@Override
	protected void onNotSupportedCommand() {
		
	}
    
    
}
