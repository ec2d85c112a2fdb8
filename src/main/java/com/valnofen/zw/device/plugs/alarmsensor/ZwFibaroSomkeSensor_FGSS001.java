/*
 * Plug for one smoke-sensor model, matched by manufacturer tag. It registers eight command
 * controls. On creation it sends an association to the local node and three configuration writes,
 * none of them sent directly. onDoAction maps battery, alarm-status, wake-up interval get/set and
 * configuration-get actions onto requests on the shared controls. onDealedDeviceCommand turns
 * battery, sensor-alarm, wake-up interval and basic-set reports into outbound actions, reading
 * values back from those same control objects. Reports it does not claim fall through to the
 * parent, which returns false.
 */
package com.valnofen.zw.device.plugs.alarmsensor;

import android.util.Log;

import com.valnofen.json.action.ZwAlarmSoundStatusAction;
import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwConfigurationGetAction;
import com.valnofen.json.action.ZwGetAlarmStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwWakeUpIntervalGetAction;
import com.valnofen.json.action.ZwWakeUpIntervalSendAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmSensorCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.objects.ZwUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(
        manufactoryId = 0x010F,
        productId = 0x1000,
        productType = 0x0C00,
        specificType = 0x0206)
public class ZwFibaroSomkeSensor_FGSS001 extends ZwAlarmSensorNoSpecificPlug {

    /**
     * Each control is one reused instance: requests are loaded into it before sending, and report
     * values are read from it later, so these must be the same objects registered in onInitAll.
     */
    protected ZwAlarmSensorCmdCtrlV1 mZwAlarmSensorCmdCtrlV1 = new ZwAlarmSensorCmdCtrlV1();
    protected ZwMultiSensorCmdCtrl mZwMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
    protected ZwAssociationCmdCtrlV2 mZwAssociationCmdCtrlV2 = new ZwAssociationCmdCtrlV2();
    protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
    protected ZwWakeUpCmdCtrlV1 mZwWakeUpCmdCtrlV1 = new ZwWakeUpCmdCtrlV1();
    protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
    protected ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
    protected ZwConfigurationCmdCtrlV1 mConfigurationCmd = new ZwConfigurationCmdCtrlV1();

    @Override
    protected void onCreate(boolean isNewDevice) {
        // Runs on every creation, not only for new devices; false means the association is not
        // sent directly.
        mZwAssociationCmdCtrlV2.setAssociation(ZwUtils.ZW_LOCAL_ASSOCIATION_GROUP_ID, ZwUtils.ZW_LOCAL_DEVICE_NODE_ID);
        this.sendCommand(mZwAssociationCmdCtrlV2, false);

        byte k = (byte)0xff;
        byte parameterNumber = (byte)0x05;
        // The three configuration writes share mConfigurationCmd, and each setConfigurationCmd is
        // followed at once by its own sendCommand before the control is loaded with the next
        // write.
        this.mConfigurationCmd.setConfigurationCmd(parameterNumber, k);
        this.sendCommand(mConfigurationCmd, false);

        byte wakeupTime = (byte)0x0a;
        byte midParam = (byte)0x0;
        // Uses the three-byte overload of setConfigurationCmd; midParam, declared above, is first
        // used in the write after this one.
        this.mConfigurationCmd.setConfigurationCmd(wakeupTime, (byte)0x00, (byte)0x14);
        this.sendCommand(mConfigurationCmd, false);

        byte smokeTemp = (byte)0x01;
        this.mConfigurationCmd.setConfigurationCmd(smokeTemp, midParam, (byte)0x04);
        this.sendCommand(mConfigurationCmd, false);
    }

    @Override
    protected void onInitAll() {
        // The parent registers nothing, so the eight controls below are the full set this plug
        // handles.
        super.onInitAll();
        addCommandControl(mZwMultiSensorCmdCtrl);
        addCommandControl(mZwAlarmSensorCmdCtrlV1);
        addCommandControl(mZwAssociationCmdCtrlV2);
        addCommandControl(mZwMultiChannelCmdCtrl);
        addCommandControl(mZwWakeUpCmdCtrlV1);
        addCommandControl(mZwBatteryCmdCtrlV1);
        addCommandControl(mZwBasicCmdCtrl);
        addCommandControl(mConfigurationCmd);
    }

    /**
     * Loads an alarm status request with byte argument 1 and sends it; requestBatteryStatus below
     * follows the same load-then-send pattern.
     */
    public boolean requestAlarmStatus(boolean sendDirectly) {
        mZwAlarmSensorCmdCtrlV1.requestAlarmSensorStatus((byte) 1);
        return this.sendCommand(mZwAlarmSensorCmdCtrlV1, sendDirectly);
    }

    public boolean requestBatteryStatus(boolean sendDirectly) {
        mZwBatteryCmdCtrlV1.requestBatteryStatus();
        return this.sendCommand(mZwBatteryCmdCtrlV1, sendDirectly);
    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action) {
        // ret stays false for any action name not matched below.
        boolean ret = false;

        // The map holds the incoming action under the simple class name of ZwJsonAction; only the
        // two wake-up branches attach it to their control as extra info.
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

        if (ZwBatteryGetAction.ACTION_NAME.equals(name)) {
            ret = requestBatteryStatus(true);
        } else if (ZwGetAlarmStatusAction.ACTION_NAME.equals(name)) {
            ret = requestAlarmStatus(true);
        }
        else if (ZwWakeUpIntervalGetAction.ACTION_NAME.equals(name)) {
            mZwWakeUpCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
            mZwWakeUpCmdCtrlV1.requestWakeUpInterval();
            // Uses the one-argument sendCommand, unlike the battery, alarm and configuration
            // branches, which pass true.
            ret = this.sendCommand(mZwWakeUpCmdCtrlV1);
        } else if (ZwWakeUpIntervalSetAction.ACTION_NAME.equals(name)) {
            mZwWakeUpCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
            // p_seconds must be present and an Integer: a missing value fails on unboxing, and any
            // other type fails the cast.
            int seconds = (Integer)action.getParameter("p_seconds");
            mZwWakeUpCmdCtrlV1.setWakeUpInterval(seconds);
            // Sends the set and then a get on the same control, so a later interval report can
            // reach the wake-up branch of onDealedDeviceCommand; ret is true whatever either send
            // returns.
            this.sendCommand(mZwWakeUpCmdCtrlV1);
            mZwWakeUpCmdCtrlV1.requestWakeUpInterval();
            this.sendCommand(mZwWakeUpCmdCtrlV1);
            ret = true;
        } else if (ZwConfigurationGetAction.ACTION_NAME.equals(name)) {
            // p_parameter is narrowed to a byte, so a value of 300, for example, becomes 44.
            int p = (Integer)action.getParameter("p_parameter");
            mConfigurationCmd.requestConfigurationCmd((byte) p);
            ret = this.sendCommand(mConfigurationCmd, true);
        }

        return ret;
    }

    @Override
    protected boolean onDealedDeviceCommand(byte classId, byte commandId, ZwBaseCmdControl cmdControl) {
        // isDone marks whether a branch produced an action; only reports left unclaimed reach the
        // parent.
        boolean isDone = false;
        switch (classId) {
            case ZwBatteryCmdCtrlV1.COMMAND_ID : // battery command class
                if (commandId == ZwBatteryCmdCtrlV1.BATTERY_REPORT) { // battery report
                    int batteryStatus = mZwBatteryCmdCtrlV1.getBatteryStatus();
                    Log.v("zwave", "battery " + batteryStatus);
                    ZwBatterySendAction action = new ZwBatterySendAction();
                    action.setValue(batteryStatus);
                    this.sendAction(action);
                    isDone = true;
                }
            case ZwAlarmSensorCmdCtrlV1.COMMAND_ID : // sensor alarm command class
                if (commandId == ZwAlarmSensorCmdCtrlV1.SENSOR_ALARM_REPORT) { // sensor alarm report
                    int value = mZwAlarmSensorCmdCtrlV1.findCurSensorNode().getSensorState();
                    Log.v("zwave", "zwaveZwAlarmSensorCmdCtrlV1 smoke");
                    ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
                    action.setValue(value);
                    this.sendAction(action);
                    isDone = true;
                }
                break;
            case ZwWakeUpCmdCtrlV1.COMMAND_ID : // wake up command class
                if (commandId == ZwWakeUpCmdCtrlV1.WAKE_UP_INTERVAL_REPORT) { // wake up interval report
                    // The interval comes from the wake-up control, the same instance that
                    // onDoAction used for its requests, and is forwarded as the time of the send
                    // action.
                    int wakeUpinterval = mZwWakeUpCmdCtrlV1.getTimeInterval();
                    ZwWakeUpIntervalSendAction action = new ZwWakeUpIntervalSendAction();
                    action.setTime(wakeUpinterval);
                    this.sendAction(action);
                    isDone = true;
                }
                break;
            case ZwBasicCmdCtrl.COMMAND_ID : // basic command class
                if (commandId == ZwBasicCmdCtrl.BASIC_SET) { // basic set
                    ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
                    int value = mZwBasicCmdCtrl.getSetValue();
                    // Any nonzero basic-set value maps to status 0xff: a value of 0 gives 0, while
                    // 0x01 or 0x63 both give 0xff.
                    if (value == 0) {
                        action.setStatus(0);
                    } else {
                        action.setStatus(0xff);
                    }
                    this.sendAction(action);
                    isDone = true;
                }
                break;
            default:
                break;
        }
        // Falls back to the parent, which returns false, so an unhandled report yields false.
        if (!isDone) {
            isDone = super.onDealedDeviceCommand(classId, commandId, cmdControl);
        }

        return isDone;
    }

    @Override
    public List<String> getPlugActionList() {
        // Builds a fresh list on each call, naming three actions.
        List<String> retList = new ArrayList<String>();
        retList.add("GET_BATTERY");
        retList.add("GET_ALARM_STATUS");
        retList.add("GET_TEMPERATURE");
        return retList;
    }

}
