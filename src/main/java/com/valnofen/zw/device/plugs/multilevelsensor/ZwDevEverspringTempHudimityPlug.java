/*
 * Adapts a temperature and humidity sensor with battery and wake-up support to the plug framework.
 * JSON actions arriving in onDoAction become battery, wake-up, configuration and multi-channel
 * commands on shared control objects, and device reports arriving in onDealedDeviceCommand become
 * outgoing actions. Sensor readings arrive wrapped in multi-channel encapsulation, so they are
 * unwrapped into the inherited multi-sensor control and then read by sensor type. On each wake-up
 * notification the plug requests battery and interval and polls one endpoint, alternating
 * temperature and humidity per device id through a static table in the nested enum; unhandled
 * reports fall through to the parent.
 */
package com.valnofen.zw.device.plugs.multilevelsensor;

import android.util.Log;

import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwHumidityValReceivedAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwMultiSensorGetAction;
import com.valnofen.json.action.ZwTempHumidityAutoReportIntervalSetAction;
import com.valnofen.json.action.ZwTemperatureValReceivedAction;
import com.valnofen.json.action.ZwWakeUpIntervalGetAction;
import com.valnofen.json.action.ZwWakeUpIntervalSendAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 96,
        productType = 6,
        productId = 1,
        specificType = 508)
public class ZwDevEverspringTempHudimityPlug extends ZwDevRouteMultiLevelSensor {
    /**
     * Each control is one instance reused for every request and for reading replies, so its extra
     * info and command are set just before each send.
     */
    protected ZwWakeUpCmdCtrlV2 mWakeUpCmdCtrlV2 = new  ZwWakeUpCmdCtrlV2();
    private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
    protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
    protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
    /**
     * Configuration parameter number written by setG1IntervalTime.
     */
    private static final byte GROUP1_INTERVAL_TIME_NUMBER = 0x06;
    @Override
    protected void onInitAll() {
        // The parent registers the multi-sensor control first, which the encapsulated-report path
        // below parses into.
        super.onInitAll();
        addCommandControl(mWakeUpCmdCtrlV2);
        addCommandControl(mZwBatteryCmdCtrlV1);
        addCommandControl(mZwMultiChannelCmdCtrl);
        addCommandControl(mConfigurationCmdCtrlV1);

    }

    @Override
    protected void onCreate(boolean isNewDevice) {

    }

    /**
     * Splits time into two bytes and sends them high byte first. For example, 300 (0x012C) gives
     * times[0]=0x2C and times[1]=0x01, so the call is (0x06, 0x01, 0x2C). Values above 65535 keep
     * only their low 16 bits, so 65536 is sent as 0, 0. Returns sendCommand's result.
     */
    protected boolean setG1IntervalTime(int time, boolean isDirectly, HashMap<String, Object> map) {
        byte [] times = new byte[2];
        times[0] = (byte) time;
        times[1] = (byte)(time >> 8);
        mConfigurationCmdCtrlV1.setExtraInfo(map);
        mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER, times[1], times[0]);
        return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action){
        // The original action is attached to each control as extra info under the ZwJsonAction
        // simple name, so it travels with the command it caused.
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
        boolean sendCommand = false;
        // The do/while(false) lets each matching branch break out to the single return; an
        // unmatched name returns false.
        do {
            if(ZwBatteryGetAction.ACTION_NAME.equals(name)) {
                mZwBatteryCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
                mZwBatteryCmdCtrlV1.requestBatteryStatus();
                sendCommand = sendCommand(mZwBatteryCmdCtrlV1);
                break;
            }

            if(ZwWakeUpIntervalGetAction.ACTION_NAME.equals(name)) {
                Log.v("request wake up interval", "temperature&hudimity");
                mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
                mWakeUpCmdCtrlV2.requestWakeUpInterval();
                sendCommand = sendCommand(mWakeUpCmdCtrlV2);
                break;
            }

            if(ZwWakeUpIntervalSetAction.ACTION_NAME.equals(name)) {
                mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
                // The parameter is cast and unboxed, so a null value throws NullPointerException
                // here.
                int seconds = ((Integer)(action.getParameter("p_seconds"))).intValue();
                mWakeUpCmdCtrlV2.setWakeUpInterval(seconds);
                // The set is sent before the same control is reloaded with a request, so a report
                // of the interval follows. This branch returns true whatever either send returns.
                sendCommand(mWakeUpCmdCtrlV2);
                mWakeUpCmdCtrlV2.requestWakeUpInterval();
                sendCommand(mWakeUpCmdCtrlV2);
                sendCommand = true;
                break;
            }

            if(ZwMultiSensorGetAction.ACTION_NAME.equals(name)) {
                mZwMultiChannelCmdCtrl.setExtraInfo(OriginalZwJsonActionMap);
                // Endpoint defaults to 1 (temperature), so any type other than TEMPERATURE or
                // HUMIDITY polls endpoint 1.
                byte endpoint = 1;
                int type = ((Integer) action.getParameter("p_type"));
                if (ZwMultiSensorGetAction.TEMPERATURE == type) {
                    endpoint = 1;
                } else if (ZwMultiSensorGetAction.HUMIDITY == type) {
                    endpoint = 2;
                }
                byte[] encapCmd = {
                        endpoint,
                        (byte) mZwMultiSensorCmdCtrl.commandId(),
                        4
                };
                mZwMultiChannelCmdCtrl.sendCommandToEndpoint(encapCmd);
                sendCommand(mZwMultiChannelCmdCtrl);
                // Returns false even after sending; the reading arrives later as an encapsulated
                // report.
                sendCommand = false;
                break;
            }

            if(ZwTempHumidityAutoReportIntervalSetAction.ACTION_NAME.equals(name)){
                int t = ((Integer)(action.getParameter("p_seconds"))).intValue();
                // The send result is ignored and false is returned.
                setG1IntervalTime(t, false, OriginalZwJsonActionMap);
                sendCommand = false;
                break;
            }
        }while(false);

        return sendCommand;
    }

    @Override
    protected boolean onDealedDeviceCommand(byte cmdId,byte cmdMth,ZwBaseCmdControl ctrl){
        boolean isDone = false;
        switch (cmdId) {

            case ZwBatteryCmdCtrlV1.COMMAND_ID:
                if (cmdMth == ZwBatteryCmdCtrlV1.BATTERY_REPORT) {
                    int batteryStatus = mZwBatteryCmdCtrlV1.getBatteryStatus();
                    Log.v("battery " + batteryStatus, "temperature&hudimity ");
                    ZwBatterySendAction action = new ZwBatterySendAction();
                    action.setValue(batteryStatus);
                    this.sendAction(action);
                    isDone = true;
                }
                break;

            case ZwWakeUpCmdCtrlV1.COMMAND_ID:
                if (cmdMth == ZwWakeUpCmdCtrlV1.WAKE_UP_INTERVAL_REPORT) {
                    // The report is matched with V1 constants but the interval is read from the V2
                    // control registered in onInitAll.
                    int wakeUpinterval = mWakeUpCmdCtrlV2.getTimeInterval();
                    Log.v("wakeUpinterval " + wakeUpinterval, "temperature&hudimity ");
                    ZwWakeUpIntervalSendAction action = new ZwWakeUpIntervalSendAction();
                    action.setTime(wakeUpinterval);
                    this.sendAction(action);
                    isDone = true;
                }
                break;
            case ZwMultiChannelCmdCtrl.COMMAND_ID:
                if (cmdMth == ZwMultiChannelCmdCtrl.MULTI_INSTANCE_CMD_ENCAP_V2) {
                    byte[] t = mZwMultiChannelCmdCtrl.getCurrentEnData();
                    Log.v(
                            "encap data received cmdId " + mZwMultiChannelCmdCtrl.getCurrentEncapCmdMth()
                            + " cmd data " + t[0] + " " + t[1] + " " + t[2],
                            "temperature&hudimity");
                    // Parses the unwrapped payload into the multi-sensor control so its sensor
                    // nodes hold the new reading.
                    mZwMultiSensorCmdCtrl.parserCommand(mZwMultiChannelCmdCtrl.getCurrentEncapCmdMth(), mZwMultiChannelCmdCtrl.getCurrentEnData());
                    // Recursive dispatch of the inner command; it is not handled in this switch
                    // and falls through to the parent, which handles the multi-sensor report with
                    // the control found for that id.
                    this.onDealedDeviceCommand(
                            mZwMultiChannelCmdCtrl.getCurrentEncapCmdId(),
                            mZwMultiChannelCmdCtrl.getCurrentEncapCmdMth(),
                            findZwBaseCmdControl(mZwMultiChannelCmdCtrl.getCurrentEncapCmdId()));

                    // Temperature and humidity are each checked, so one report can emit zero, one
                    // or two actions.
                    ZwMultiSensorCmdCtrl.SensorNode tempNode = mZwMultiSensorCmdCtrl.findSensorNode(ZwMultiSensorCmdCtrl.SENSOR_TYPE_TEMPERATURE);
                    if (tempNode != null) {
                        ZwTemperatureValReceivedAction action = new ZwTemperatureValReceivedAction(tempNode.getValue());
                        this.sendAction(action);
                        isDone = true;
                    }

                    ZwMultiSensorCmdCtrl.SensorNode humidityNode = mZwMultiSensorCmdCtrl.findSensorNode(ZwMultiSensorCmdCtrl.SENSOR_TYPE_RH);
                    if (humidityNode != null) {
                        ZwHumidityValReceivedAction action = new ZwHumidityValReceivedAction(humidityNode.getValue());
                        this.sendAction(action);
                        isDone = true;
                    }
                    break;
                }else if(cmdMth == ZwMultiChannelCmdCtrl.MULTI_INSTANCE_REPORT_V2){
                    // Only logged; isDone stays false, so the parent also sees this report.
                    Log.v("instance number is " + mZwMultiChannelCmdCtrl.getEndPointCount(), "instance number is " + mZwMultiChannelCmdCtrl.getEndPointCount());
                }
                break;
        }
        if (!isDone) {
            isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
        }
        return isDone;
    }

    @Override
    public List<String> getPlugActionList() {
        List<String> retList = new ArrayList<String>();
        retList.add("SET_GET_WAKEUP_TIME");
        retList.add("GET_BATTERY");
        retList.add("GET_TEMPERATURE");
        retList.add("GET_HUMIDITY");
        retList.add("AUTO_REPORT_TEMPERATURE_HUMIDITY");
        return retList;
    }

    @Override
    public void onWakeupNotification() {
        requestAllInfo();
    }

    /**
     * Battery and wake-up requests are sent with the flag set to true. Only one sensor endpoint is
     * polled per wake-up, so a full temperature and humidity pair takes two wake-ups.
     */
    private void requestAllInfo(){
        mZwBatteryCmdCtrlV1.setExtraInfo(null);
        mZwBatteryCmdCtrlV1.requestBatteryStatus();
        sendCommand(mZwBatteryCmdCtrlV1, true);
        mWakeUpCmdCtrlV2.setExtraInfo(null);
        mWakeUpCmdCtrlV2.requestWakeUpInterval();
        sendCommand(mWakeUpCmdCtrlV2, true);
        mZwMultiChannelCmdCtrl.setExtraInfo(null);
        // Never null, since getNextEndpoint always returns one of the two constants, so the switch
        // always sends.
        EverspringTempHumidityEndpoints ep = EverspringTempHumidityEndpoints.getNextEndpoint(mParent.getDeviceId());
        switch (ep) {
            case TEMPERATURE_ENDPOINT:
            case HUMIDITY_ENDPOINT:
                byte endpoint = ep.getEndpointid();
                mZwMultiChannelCmdCtrl.setExtraInfo(null);
                byte[] encapCmd = {
                        endpoint, // the first byte is the end point of the sensor channel
                        (byte) mZwMultiSensorCmdCtrl.commandId(),
                        4
                };
                mZwMultiChannelCmdCtrl.sendCommandToEndpoint(encapCmd);
                sendCommand(mZwMultiChannelCmdCtrl);
                break;
        }
    }

    /**
     * Endpoint ids used in multi-channel encapsulation, plus a static per-device toggle.
     */
    enum EverspringTempHumidityEndpoints {
        TEMPERATURE_ENDPOINT((byte)0x01),
        HUMIDITY_ENDPOINT((byte)0x02);
        /**
         * Shared by all plug instances and keyed by device id; entries are only added here, never
         * removed, so it grows by one per distinct device.
         */
        static ArrayList<idEndpointCouple> list = new ArrayList<idEndpointCouple>();
        byte endpointid;

        public byte getEndpointid() {
            return endpointid;
        }

        EverspringTempHumidityEndpoints(byte endpointid) {
            this.endpointid = endpointid;
        }

        /**
         * Synchronized so concurrent wake-ups cannot interleave the toggle. Trace for device 7:
         * first call finds no entry, adds (7, TEMPERATURE) and returns TEMPERATURE; the second
         * flips it to HUMIDITY; the third returns TEMPERATURE again.
         */
        static synchronized  EverspringTempHumidityEndpoints  getNextEndpoint(int devId) {
            EverspringTempHumidityEndpoints rVal = null;
            for(idEndpointCouple temp : list){
                if (temp.id == devId) {
                    if (temp.endpoint == TEMPERATURE_ENDPOINT) {
                        temp.endpoint = HUMIDITY_ENDPOINT;
                    } else {
                        temp.endpoint = TEMPERATURE_ENDPOINT;
                    }
                    rVal = temp.endpoint;
                    break;
                }
            }
            if (rVal == null) {
                list.add(new idEndpointCouple(devId, TEMPERATURE_ENDPOINT));
                rVal = TEMPERATURE_ENDPOINT;
            }
            return rVal;
        }

        /**
         * Mutable pair; endpoint is overwritten in place on each call for that id.
         */
        static class idEndpointCouple {
            int id;
            EverspringTempHumidityEndpoints endpoint;
            idEndpointCouple(int id, EverspringTempHumidityEndpoints endpoint) {
                this.id = id;
                this.endpoint = endpoint;
            }
        }
    }
}
