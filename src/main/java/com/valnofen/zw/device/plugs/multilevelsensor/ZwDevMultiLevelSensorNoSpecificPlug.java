/*
 * Generic handler for multi-level sensor devices: it registers a multi-sensor control, can request
 * a reading, and turns multi-level sensor reports into a ZwMultiSensorSendAction carrying the
 * current node's text, value and scale. Subclasses reuse the protected control and fall back to
 * its onDealedDeviceCommand for commands they do not handle.
 */
package com.valnofen.zw.device.plugs.multilevelsensor;

import com.valnofen.json.action.ZwMultiSensorSendAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0,
        generic = 33,
        specific = 0,
        specificType = 0)
public class ZwDevMultiLevelSensorNoSpecificPlug
        extends ZwBaseRemoteDevicePlug{

    protected ZwMultiSensorCmdCtrl mZwMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
    @Override
    protected void onInitAll() {
        // Does not call super, so only the multi-sensor control is registered here.
        addCommandControl(mZwMultiSensorCmdCtrl);
    }

    /**
     * Sends a sensor info request on the shared control and returns sendCommand's result.
     */
    public boolean multiSensorRequestCurrentLevel(byte sensorTpye) {
        mZwMultiSensorCmdCtrl.requestSensorInfo();
        return sendCommand(mZwMultiSensorCmdCtrl);
    }

    @Override
    protected void onCreate(boolean isNewDevice) {

    }

    @Override
    protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
                                            ZwBaseCmdControl ctrl) {
        // Returns true for every multi-sensor command id, even when the method is not a report and
        // no action is sent; any other id returns false.
        boolean b = true;
        switch(cmdId) {
            case ZwMultiSensorCmdCtrl.COMMAND_ID:
                if(cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
                    ZwMultiSensorCmdCtrl c = (ZwMultiSensorCmdCtrl)ctrl;
                    ZwMultiSensorSendAction action = new ZwMultiSensorSendAction();
                    // The current sensor node is looked up three times, once for each field copied
                    // into the action.
                    action.setString(c.findCurrentSensorNode().getValueString());
                    action.setValue(c.findCurrentSensorNode().getValue());
                    action.setScale(c.findCurrentSensorNode().getScaleString());
                    sendAction(action);
                }
                b = true;
                break;

            default:
                b = false;
                break;
        }
        return b;
    }

    @Override
    protected void onNotSupportedCommand() {

    }


    @Override
    public List<String> getPlugActionList() {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public void onWakeupNotification() {

    }

}
