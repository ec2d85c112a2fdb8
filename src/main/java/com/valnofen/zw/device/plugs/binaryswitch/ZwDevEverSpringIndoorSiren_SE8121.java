/*
 * Drives a siren as a binary-switch plug and reports its sound state upward as
 * ZwAlarmSoundStatusAction. onInitAll adds association, all-switch, basic and alarm command
 * controls on top of the base plug's controls. onCreate sends an association setting every time
 * the plug is created. Switch actions become an open or close command followed by a status
 * request, and state-update notifications also trigger a status request. Basic reports, binary
 * switch reports and type-3 alarm reports are each reduced to status 0 or 255, and anything else
 * is passed to the base class.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwAlarmSoundStatusAction;
import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 96, productId = 1, productType = 0x000c, specificType = 0x0210)
public class ZwDevEverSpringIndoorSiren_SE8121 extends ZwDevBinarySwitchNoSpecificPlug {

    protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
    protected ZwAllSwitchCmdCtrlV1 mAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();
    protected ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
    protected ZwAlarmCmdCtrlV1 mZwAlarmCmdCtrlV1 = new ZwAlarmCmdCtrlV1();

    @Override
    protected void onInitAll() {
        // The base controls must be registered first; the binary switch report case below reads
        // mBinarySwitchCmdCtrlV1, which is not declared in this class and so comes from the base.
        super.onInitAll();
        addCommandControl(mAllSwitchCmdCtrlV1);
        addCommandControl(mZwAssociationCmdCmdCtrlV1);
        addCommandControl(mZwBasicCmdCtrl);
        addCommandControl(mZwAlarmCmdCtrlV1);
    }

    @Override
    protected void onCreate(boolean isNewDevice) {
        // Runs whether or not the device is new and does not call super.onCreate, so this
        // association command is all that this method sends.
        mZwAssociationCmdCmdCtrlV1.setAssociation((byte) 1, 1);
        sendCommand(mZwAssociationCmdCmdCtrlV1, true);
    }

    /**
     * Defers a status request: the time node does nothing when born and calls
     * binarySwitchRequestStatus when it dies, so the delay is whatever the time node manager
     * applies.
     */
    public void binarySwitchRequestStatusAfterStatusChanged() {
        addTimeNode(new TimeNodeManager.TimeNode() {

            @Override
            protected void beDead() {
                binarySwitchRequestStatus();
            }

            @Override
            protected void beBorn() {
            }

        });

    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action) {
        // The original action is stored under the key "ZwJsonAction" (the simple class name), so
        // the base switch methods receive it.
        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
        boolean ret = false;
        if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
            super.binarySwitchOpen(OriginalZwJsonActionMap);
            // The result is that of the status request, not of the open command; the get-status
            // branch returns true regardless, and unknown names return false without reaching
            // super.onDoAction.
            ret = super.binarySwitchRequestStatus();
        } else if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
            binarySwitchClose(OriginalZwJsonActionMap);
            ret = super.binarySwitchRequestStatus();
        } else if (ZwGetDevOnOffStatusAction.ACTION_NAME.equals(name)) {
            binarySwitchRequestStatus(OriginalZwJsonActionMap);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDeviceStateUpdateNotification(byte deviceState) {
        // The state byte is ignored; every notification leads to a fresh switch status request.
        binarySwitchRequestStatus();
    }

    @Override
    protected boolean onDealedDeviceCommand(byte cmdClassId, byte cmd, ZwBaseCmdControl cdm) {
        boolean isDeal = false;
        switch (cmdClassId) {
            // Basic report
            case ZwBasicCmdCtrl.COMMAND_ID:
                if (cmd == ZwBasicCmdCtrl.BASIC_REPORT) {
                    ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
                    int level = mZwBasicCmdCtrl.getReportValue();
                    // Any nonzero level maps to 255, e.g. a level of 99 yields status 255 and only
                    // 0 yields 0; the binary switch and alarm branches use the same mapping.
                    if (level == 0) {
                        action.setStatus(0);

                    } else {
                        action.setStatus(255);
                    }
                    sendAction(action);
                    isDeal = true;
                }
                break;

            // Binary switch report
            case ZwBinarySwitchCmdCtrlV1.COMMAND_ID:
                if (cmd == ZwBinarySwitchCmdCtrlV1.SWITCH_BINARY_REPORT) {
                    ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
                    int level = mBinarySwitchCmdCtrlV1.getCurLevel();
                    if (level == 0) {
                        action.setStatus(0);

                    } else {
                        action.setStatus(255);
                    }
                    sendAction(action);
                    isDeal = true;
                }
                break;

            // Alarm report
            case ZwAlarmCmdCtrlV1.COMMAND_ID:

                if (cmd == ZwAlarmCmdCtrlV1.ALARM_REPORT) {
                    ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
                    // Only alarm type 3 is handled; any other type leaves isDeal false, so the
                    // report goes on to super.onDealedDeviceCommand.
                    int alarmtype = mZwAlarmCmdCtrlV1.findCurAlarmNode().getAlarmType();
                    int level = mZwAlarmCmdCtrlV1.findCurAlarmNode().getLevel();
                    if (alarmtype == 3) {
                        if (level == 0) {
                            action.setStatus(0);

                        } else {
                            action.setStatus(255);
                        }
                        sendAction(action);
                        isDeal = true;
                    }
                }
                break;
        }
        if (!isDeal) {
            isDeal = super.onDealedDeviceCommand(cmdClassId, cmd, cdm);
        }
        return isDeal;
    }

    @Override
    public List<String> getPlugActionList() {
        List<String> impactActionList = new ArrayList<String>();
        // Builds the list from the node's command classes in their stored order: e.g. {binary
        // switch id, other id, all switch id} gives [GET_ON_OFF_STATUS, SET_ON_OFF_STATUS]; a
        // repeated id adds its name again and an unmatched id adds nothing.
        ZwNodeInfo nodeInfo = getParent().getDeviceInfo().getNodeInfo();
        byte[] cmdids = nodeInfo.getCmdclses();
        for (int i = 0; i < cmdids.length; i++) {
            String action = null;
            switch (cmdids[i]) {
                case ZwBinarySwitchCmdCtrlV1.COMMAND_ID:
                    action = "GET_ON_OFF_STATUS";
                    break;
                case ZwAllSwitchCmdCtrlV1.COMMAND_ID:
                    action = "SET_ON_OFF_STATUS";

                    break;
            }
            if (action != null)
                impactActionList.add(action);

        }
        return impactActionList;

    }
}
