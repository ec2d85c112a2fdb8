/*
 * Drives an on/off plug that also meters energy, built on the binary power-switch base plug. When
 * a new device is created, it configures report group 1 to send meter reports, sets that group's
 * interval to 60 and requests switch status. Meter reports are turned into energy actions, every
 * other command class is left to the base class, and incoming actions map to open, set-level,
 * close, status or energy requests. The action list is a fixed set of four names, not read from
 * the device.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import android.util.Log;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV2;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x0060, productId = 0x0002, productType = 0x0004, specificType = 0x0200)
public class ZwDevPlugInOnOffModulePlug extends ZwDevBinaryPowerSwitchPlug {

    /**
     * group 1 number
     */
    private static final byte GROUP1_NUMBER = 0x65;

    /**
     * group 1 interval time number
     */
    private static final byte GROUP1_INTERVAL_TIME_NUMBER = 0x6f;

    /**
     * group 1 interval default interval
     */
    private static final int DEFAULT_INTERVAL_TIME = 60;

    private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
    private ZwMeterCmdCtrlV2 mMeterCmdCtrlV2 = new ZwMeterCmdCtrlV2();

    @Override
    protected void onInitAll() {
        // Base controls are registered first, then the configuration and meter V2 controls that
        // the methods below use.
        super.onInitAll();
        addCommandControl(mConfigurationCmdCtrlV1);
        addCommandControl(mMeterCmdCtrlV2);
    }


    @Override
    protected void onCreate(boolean isNewDevice) {
        // For a device that is not new, this method sends nothing.
        if (isNewDevice) {
            setReportG1(REPORT_MRC_ENERGY, true);
            setG1IntervalTime(DEFAULT_INTERVAL_TIME, true);
            super.binarySwitchRequestStatus();
        }

    }

    protected boolean setG1IntervalTime(int intervalTime, boolean isDirectly) {
        // The four bytes from ByteUtils.getBytes are passed in index order 3, 2, 1, 0 as the value
        // of configuration parameter 0x6f.
        byte[] bytes = ByteUtils.getBytes(intervalTime);
        mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER, bytes[3], bytes[2],
                bytes[1], bytes[0]);
        return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
    }

    @Override
    protected boolean onDealedDeviceCommand(byte cmdClassId, byte cmd, ZwBaseCmdControl cdm) {
        // Starts true, so any Meter class command counts as handled, even when it is not a meter
        // report or no current meter node is found; such commands never reach the base class.
        boolean isDeal = true;
        switch (cmdClassId) {
        // Meter command class
        case ZwMeterCmdCtrlV1.COMMAND_ID:
            switch (cmd) {
            // Meter report
            case ZwMeterCmdCtrlV1.METER_REPORT:
                // The report is read from the V2 control's current meter node; a null node sends
                // no energy action.
                ZwMeterCmdCtrlV2.MeterNode node = mMeterCmdCtrlV2.findCurrentMeterNode();
                if (node != null) {
                    Log.i(ZwDevPlugInOnOffModulePlug.class.getSimpleName(),
                            "ZwDevPlugInOnOffModulePlug energy: " + node.getValue());

                    ZwGetEnergyAction action = new ZwGetEnergyAction();
                    action.addParamerter("energy_value", node.getValue());
                    sendAction(action);
                }
                break;
            }
            break;
        default:
            isDeal = super.onDealedDeviceCommand(cmdClassId, cmd, cdm);
            break;
        }

        return isDeal;
    }

    // -------------------------------------------------------------------
    // ************* report Group Configuration ***************************
    // ********************************************************************

    /**
     * 0x08. MRC - Meter Report Command
     */
    public static final byte REPORT_MRC_ENERGY = 0x08;

    /**
     * set G1 Report
     * 
     * @param reportType report type
     */
    public boolean setReportG1(byte reportType) {
        // This public overload always sends with the flag false.
        return setReportG1(reportType, false);
    }

    protected boolean setReportG1(byte reportType, boolean isDirectly) {
        // The report type goes in the last of four value bytes, with the first three zero; e.g.
        // REPORT_MRC_ENERGY gives 0x00 0x00 0x00 0x08 for parameter 0x65.
        mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_NUMBER, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, reportType);
        return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action) {
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
        // ret stays true for on, off and status, whatever their sends return; only the energy
        // branch uses a send result, and unknown names give false.
        boolean ret = true;
        if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
            // When present, p_level must be an Integer; without it the switch is simply opened,
            // and with it the level is set instead.
            Integer level = (Integer) action.getParameter("p_level");
            if (level == null) {
                binarySwitchOpen(OriginalZwJsonActionMap);
            } else {
                binnarySetLevel(level, OriginalZwJsonActionMap);
            }
        } else if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
            binarySwitchClose(OriginalZwJsonActionMap);
        } else if (ZwGetDevOnOffStatusAction.ACTION_NAME.equals(name)) {
            binarySwitchRequestStatus(OriginalZwJsonActionMap);
        } else if (ZwGetEnergyAction.ACTION_NAME.equals(name)) {
            ret = getEnergy();
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean getEnergy() {
        mMeterCmdCtrlV2.requestMeterInfo();
        // Sends the meter request with the flag true and returns the send result; an energy action
        // is emitted only when a meter report is handled.
        return sendCommand(mMeterCmdCtrlV2, true);
    }
    
    @Override
    public List<String> getPlugActionList() {
        List<String> impactActionList = new ArrayList<String>();
        // These four names are returned whatever command classes the node lists.
        impactActionList.add("SET_ON_OFF_STATUS");
        impactActionList.add("GET_ON_OFF_STATUS");
        impactActionList.add("GET_ENERGY");
        impactActionList.add("AUTO_REPORT_ENERGY");
        return impactActionList;
    }
}
