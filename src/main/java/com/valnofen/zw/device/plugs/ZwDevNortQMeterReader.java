/*
 * Drives a meter reader that can count pulses as an electricity or a mechanical sensor. onInitAll
 * registers four command controls with the base class, and onCreate sets the sensor type and a
 * wake-up interval for a device flagged as new. Each wake-up notification re-requests battery,
 * wake-up interval, meter value and four configuration parameters. Battery, meter and wake-up
 * reports that come back are turned into JSON actions and sent out, while named incoming actions
 * trigger the matching requests. Each control is one reused object whose state is set just before
 * each send, so a request and its send must stay together.
 */
package com.valnofen.zw.device.plugs;

import android.util.Log;

import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwWakeUpIntervalGetAction;
import com.valnofen.json.action.ZwWakeUpIntervalSendAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可以做为传感器，又可以做为计量器,兼顾两边，两面都来应对，提供了重要度
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 0x96, productId = 0x01, productType = 0x001, specificType = ZwDevNortQMeterReader.POWER_READER)
public class ZwDevNortQMeterReader extends ZwBaseRemoteDevicePlug {
    /**
     * Values written to configuration parameter GROUP_SENSER_TYPE_ID by setSensorType; onCreate
     * picks ELECTRICITY.
     */
    public final static byte SENSOR_TYPE_MECHANICAL = 2;
    public final static byte SENSOR_TYPE_ELECTRICITY = 1;

    /**
     * Configuration parameter numbers passed first to the configuration control, both for the
     * writes below and for the reads in requestAllInfo.
     */
    public final static byte GROUP_PULSE_FACTOR_ID = 1;
    public final static byte GROUP_SENSER_TYPE_ID = 2;
    public final static byte GROUP_WAKEUP_P0LL_FREQUENCY_ID = 5;
    public final static byte GROUP_PULSE_COUNT_ID = 9;

    /**
     * One instance per control, registered in onInitAll; each new request overwrites the previous
     * one set on the same object.
     */
    private ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
    private ZwMeterCmdCtrlV2 mMeterControlV2 = new ZwMeterCmdCtrlV2();
    private ZwWakeUpCmdCtrlV1 mWakeUpCmdCtrlV1 = new ZwWakeUpCmdCtrlV1();
    private ZwConfigurationCmdCtrlV1 mConfigurationControl = new ZwConfigurationCmdCtrlV1();

    @Override
    protected void onNotSupportedCommand() {

    }

    @Override
    protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
        // cmdId is a signed byte, so ids above 0x7F need the (byte) casts to match, while 0x32
        // matches as it is; configuration reports have no case and return false.
        switch (cmdId) {
            case (byte) 0x80: // battery report
                if (3 == cmdMth) {
                    int batteryStatus = mZwBatteryCmdCtrlV1.getBatteryStatus();
                    Log.v("battery " + batteryStatus, "NortQMeterReader ");
                    ZwBatterySendAction action = new ZwBatterySendAction();
                    action.setValue(batteryStatus);
                    sendAction(action);

                    return true;
                }
                break;
            case 0x32: // meter report
                if (2 == cmdMth) {
                    // With no current meter node, nothing is sent and false is returned.
                    ZwMeterCmdCtrlV2.MeterNode node = mMeterControlV2.findCurrentMeterNode();
                    if (node != null) {
                        Log.i("ttt", "NortQMeterReader energy: " + node.getValue());
                        ZwGetEnergyAction action = new ZwGetEnergyAction();
                        action.addParamerter("energy_value", node.getValue());
                        sendAction(action);

                        return true;
                    }
                }
                break;

            case (byte) 0x84: // wake up interval report
                if (6 == cmdMth) {
                    int wakeUpinterval = mWakeUpCmdCtrlV1.getTimeInterval();
                    ZwWakeUpIntervalSendAction action = new ZwWakeUpIntervalSendAction();
                    action.setTime(wakeUpinterval);
                    sendAction(action);

                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public List<String> getPlugActionList() {
        List<String> retList = new ArrayList<>();

        retList.add("GET_ENERGY");
        retList.add("SET_GET_WAKEUP_TIME");
        retList.add("GET_BATTERY");
        return retList;
    }

    public boolean getEnergy(HashMap<String, Object> map) {
        // The meter request goes through the option overload, the same direct path that
        // requestAllInfo uses.
        mMeterControlV2.requestMeterInfo();
        return sendCommand(mMeterControlV2, true);
    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action) {
        // The triggering action is wrapped in a map keyed by the simple class name "ZwJsonAction"
        // and attached to the chosen control through setExtraInfo before its request goes out.
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
        boolean consumed = false;

        if (ZwBatteryGetAction.ACTION_NAME.equals(name)) {
            mZwBatteryCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
            mZwBatteryCmdCtrlV1.requestBatteryStatus();
            consumed = sendCommand(mZwBatteryCmdCtrlV1);
        } else if (ZwWakeUpIntervalGetAction.ACTION_NAME.equals(name)) {
            Log.v("request wake up interval", "NortQMeterReader");
            mWakeUpCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
            mWakeUpCmdCtrlV1.requestWakeUpInterval();
            consumed = sendCommand(mWakeUpCmdCtrlV1);
        } else if (ZwWakeUpIntervalSetAction.ACTION_NAME.equals(name)) {
            mWakeUpCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
            // The parameter is cast to Integer and unboxed, so a missing p_seconds throws
            // NullPointerException and a non-Integer value throws ClassCastException.
            int seconds = (Integer) action.getParameter("p_seconds");
            mWakeUpCmdCtrlV1.setWakeUpInterval(seconds);
            // The interval is written first and then read back on the same control, and consumed
            // is true whatever either send returns.
            sendCommand(mWakeUpCmdCtrlV1);
            mWakeUpCmdCtrlV1.requestWakeUpInterval();
            sendCommand(mWakeUpCmdCtrlV1);
            consumed = true;
        } else if (ZwGetEnergyAction.ACTION_NAME.equals(name)) {
            consumed = getEnergy(OriginalZwJsonActionMap);
        }
        return consumed;
    }

    @Override
    protected void onInitAll() {
        // Registering here lets the base class find these controls by command id, and it must
        // happen before create hands each one its node id.
        addCommandControl(mZwBatteryCmdCtrlV1);
        addCommandControl(mMeterControlV2);
        addCommandControl(mWakeUpCmdCtrlV1);
        addCommandControl(mConfigurationControl);
    }

    @Override
    protected void onCreate(boolean isNewDeice) {

        if (isNewDeice) {
            // Only for a new device: sensor type ELECTRICITY, then a wake-up interval of 300 in
            // the same unit as the p_seconds parameter.
            setSensorType(SENSOR_TYPE_ELECTRICITY);

            mWakeUpCmdCtrlV1.setWakeUpInterval(300);
            sendCommand(mWakeUpCmdCtrlV1);
        }
    }

    @Override
    public void onWakeupNotification() {
        requestAllInfo();
    }

    public void setPulseCount(int count) {
        byte[] counts = ByteUtils.getBytes(count);
        // The four bytes from ByteUtils.getBytes are passed in index order 3, 2, 1, 0, so the
        // order in which they reach the device depends on how getBytes lays them out.
        mConfigurationControl.setConfigurationCmd(GROUP_PULSE_COUNT_ID, counts[3], counts[2], counts[1], counts[0]);
        // Configuration writes use the one-argument send path, unlike the reads in requestAllInfo,
        // which use the direct option.
        sendCommand(mConfigurationControl, false);
    }

    public void setSensorType(byte type) {
        // Sensor type is written as a single byte, while the other parameters take four.
        mConfigurationControl.setConfigurationCmd(GROUP_SENSER_TYPE_ID, type);
        sendCommand(mConfigurationControl, false);
    }

    public void setPulseFactor(int factor) {
        byte[] factors = ByteUtils.getBytes(factor);
        mConfigurationControl.setConfigurationCmd(GROUP_PULSE_FACTOR_ID, factors[3], factors[2], factors[1], factors[0]);

        sendCommand(mConfigurationControl, false);
    }

    public void setWakeUpPollFrequency(int frequency) {
        byte[] frequencies = ByteUtils.getBytes(frequency);
        mConfigurationControl.setConfigurationCmd(GROUP_WAKEUP_P0LL_FREQUENCY_ID, frequencies[3], frequencies[2], frequencies[1], frequencies[0]);

        sendCommand(mConfigurationControl, false);
    }

    private void requestAllInfo() {
        // Clearing extra info drops any action map left by onDoAction, so no earlier action stays
        // attached to these requests.
        mZwBatteryCmdCtrlV1.setExtraInfo(null);
        mZwBatteryCmdCtrlV1.requestBatteryStatus();
        sendCommand(mZwBatteryCmdCtrlV1, true);

        mWakeUpCmdCtrlV1.setExtraInfo(null);
        mWakeUpCmdCtrlV1.requestWakeUpInterval();
        sendCommand(mWakeUpCmdCtrlV1, true);

        mMeterControlV2.setExtraInfo(null);
        mMeterControlV2.requestMeterInfo();
        sendCommand(mMeterControlV2, true);

        // Configuration reads follow the battery, wake-up interval and meter requests, and all
        // seven requests here use the direct send option.
        mConfigurationControl.requestConfigurationCmd(GROUP_PULSE_COUNT_ID);
        // Each configuration request is sent through mConfigurationControl as it is built.
        sendCommand(mConfigurationControl, true);

        mConfigurationControl.requestConfigurationCmd(GROUP_SENSER_TYPE_ID);
        sendCommand(mConfigurationControl, true);
        mConfigurationControl.requestConfigurationCmd(GROUP_PULSE_FACTOR_ID);
        sendCommand(mConfigurationControl, true);
        mConfigurationControl.requestConfigurationCmd(GROUP_WAKEUP_P0LL_FREQUENCY_ID);
        sendCommand(mConfigurationControl, true);
    }
}
