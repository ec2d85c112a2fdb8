/*
 * Handles a multilevel switch that also registers an all-switch command control. On, off and
 * status actions are sent as multilevel commands with the original action attached as extra info.
 * After an on or off action, and after every state-update notification, a time node is queued
 * whose expiry requests the current level. The device report is published as a switch-on action
 * with the level, or as a switch-off action when the level is 0.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

@IZwSpecificDevicePlugTag(basic = 0, generic = 0x11, specific = 0x04, specificType=0x20F)
public class ZwDevSceneMultiLevelSwitchPlug extends ZwDevMultiLevelSwitchNoSpecificPlug {

    /**
     * Extra control registered alongside the inherited multilevel control.
     */
    protected ZwAllSwitchCmdCtrlV1 mAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();

    protected void onInitAll() {
        // Calls super first so the multilevel control is added before this one.
        super.onInitAll();
        addCommandControl(mAllSwitchCmdCtrlV1);
    }

    /**
     * Defers a level request through a time node with no explicit delay; the no-map request clears
     * extra info left by an earlier action.
     */
    private void multiSwitchRequestStatusAfterStatusChanged() {
        addTimeNode(new TimeNodeManager.TimeNode() {
            @Override
            protected void beDead() {
                multiSwitchRequestCurrentLevel();
            }

            @Override
            protected void beBorn() {
            }
        });
    }

    /**
     * Any update notification, whatever its flag, leads only to a deferred level request.
     */
    @Override
    public void onDeviceStateUpdateNotification(byte autoUpdateFlag) {
        multiSwitchRequestStatusAfterStatusChanged();
    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action) {
        // True for each recognised action even if sending fails; false only for unknown names.
        boolean isValid = true;
        HashMap<String, Object> originalZwJsonActionMap = new HashMap<String, Object>();
        originalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

        if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
            // A present p_level must be an Integer or the cast throws; if it is null, open() is
            // sent instead of a level.
            Integer l = (Integer)action.getParameter("p_level");
            if (l == null) {
                multiSwitchOpen(originalZwJsonActionMap);
            }
            else {
                multiSwitchLevel(l, originalZwJsonActionMap);
            }

            // A level request is queued after on or off so that a later report publishes the new
            // state.
            multiSwitchRequestStatusAfterStatusChanged();
        }
        else if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
            multiSwitchClose(originalZwJsonActionMap);
            multiSwitchRequestStatusAfterStatusChanged();
        }
        else if (ZwGetDevOnOffStatusAction.ACTION_NAME.equals(name)) {
            // Immediate request with the action map attached; nothing is queued.
            multiSwitchRequestCurrentLevel(originalZwJsonActionMap);
        }
        else {
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected boolean onDealedDeviceCommand(byte classId, byte fn,
                                            ZwBaseCmdControl cmdCtrl) {
        boolean ret = false;
        switch (classId) {
            case ZwMultiSwitchCmdCtrlV1.COMMAND_ID: {
                // multilevel switch report
                if (fn == ZwMultiSwitchCmdCtrlV1.SWITCH_MULTILEVEL_REPORT) {
                    // 0 yields a switch-off action; a non-zero level such as 20 yields a switch-on
                    // action with level 20.
                    int cl = ByteUtils.getInteger(((ZwMultiSwitchCmdCtrlV1) cmdCtrl)
                            .getCurrentLevel());
                    if (cl != 0) {
                        ZwSwitchOnAction action = new ZwSwitchOnAction();
                        action.setLevel(cl);
                        sendAction(action);
                    } else {
                        sendAction(new ZwSwitchOffAction());
                    }
                    ret = true;
                }
                break;
            }
        }
        // Unhandled commands fall back to the parent, which returns false.
        if (!ret) {
            ret = super.onDealedDeviceCommand(classId, fn, cmdCtrl);
        }
        return ret;
    }

}
