/*
 * Drives a motor through the inherited multilevel switch command control. The direction actions
 * send close() or open(), and the stop action sends a stop-level-change. An optional duration in
 * milliseconds queues a timer that stops the move later. mMoveSeq links each timer to the move
 * that queued it, so that a newer move cancels an older timer's stop. Device multilevel reports
 * are published as switch-on or switch-off actions, and other commands go to the parent.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwMotorControllerADirectionAction;
import com.valnofen.json.action.ZwMotorControllerBDirectionAction;
import com.valnofen.json.action.ZwMotorControllerStopAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x10F, productId = 0x1001, productType = 0x301, specificType = 0x1FF)
public class ZwDevFibaroRollerShutter_FGRM222 extends ZwDevMultiLevelSwitchNoSpecificPlug {

    /**
     * Counter shared by onDoAction and the timer callbacks; volatile so a callback sees the latest
     * move. A stop action does not change it, so pending timers from earlier moves still send
     * their stop.
     */
    private volatile int mMoveSeq;

    @Override
    protected void onInitAll() {
        super.onInitAll();
    }

    @Override
    protected boolean onDoAction(String name, ZwJsonAction action) {
        // Returns false for names that are not one of the three motor actions.
        boolean isValid = false;
        HashMap<String, Object> originalZwJsonActionMap = new HashMap<String, Object>();
        originalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

        if (ZwMotorControllerADirectionAction.ACTION_NAME.equals(name)) {
            mMultiSwitchCmdCtrlV1.close();
            // Incremented before DelayStop reads it, so the new timer belongs to this move.
            mMoveSeq++;
            // A present duration must be an Integer or the cast throws ClassCastException; an
            // absent one means no timed stop.
            Object objDuration = action.getParameter("action_duration_millsec");
            if (objDuration != null) {
                DelayStop((Integer)objDuration);
            }
            // Sent immediately; a queued timer only adds a stop afterwards.
            isValid = sendCommand(mMultiSwitchCmdCtrlV1);
        }
        else if (ZwMotorControllerBDirectionAction.ACTION_NAME.equals(name)) {
            mMultiSwitchCmdCtrlV1.open();
            mMoveSeq++;
            Object objDuration = action.getParameter("action_duration_millsec");
            if (objDuration != null) {
                DelayStop((Integer)objDuration);
            }
            isValid = sendCommand(mMultiSwitchCmdCtrlV1);
        }
        else if (ZwMotorControllerStopAction.ACTION_NAME.equals(name)) {
            mMultiSwitchCmdCtrlV1.stopLeveChange();
            isValid = sendCommand(mMultiSwitchCmdCtrlV1);
        }
        return isValid;
    }

    /**
     * Queues a timer that, when it expires, sends a stop-level-change on the same shared command
     * control, unless a newer move has been started since.
     */
    private void DelayStop(int timeMills) {
        // Captures this move's number, e.g. 5 for a 3000 ms move; a move started within those 3000
        // ms makes the counter 6, and the callback returns without sending.
        final int seq = mMoveSeq;
        addTimeNode(new TimeNodeManager.TimeNode() {
            @Override
            protected void beDead() {
                if (seq != mMoveSeq) {
                    return;
                }
                // Reuses the shared control, so its state becomes a stop before sending; the send
                // result is not checked.
                mMultiSwitchCmdCtrlV1.stopLeveChange();
                sendCommand(mMultiSwitchCmdCtrlV1);
            }

            @Override
            protected void beBorn() {

            }
        }, timeMills);
    }


    @Override
    protected boolean onDealedDeviceCommand(byte classId, byte fn, ZwBaseCmdControl cmdCtrl) {
        boolean ret = false;
        switch (classId) {
            case ZwMultiSwitchCmdCtrlV1.COMMAND_ID: {
                // multilevel switch report
                if (fn == ZwMultiSwitchCmdCtrlV1.SWITCH_MULTILEVEL_REPORT) {
                    // Level 0 maps to a switch-off action; any non-zero level, e.g. 75, maps to a
                    // switch-on action with level 75.
                    int cl = ByteUtils.getInteger(((ZwMultiSwitchCmdCtrlV1) cmdCtrl).getCurrentLevel());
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
        // Unhandled commands fall through to the parent, whose handler returns false.
        if (!ret) {
            ret = super.onDealedDeviceCommand(classId, fn, cmdCtrl);
        }
        return ret;
    }

    /**
     * Same three names on every call, independent of device state.
     */
    @Override
    public List<String> getPlugActionList() {
        List<String> retList = new ArrayList<String>();
        retList.add("MOVE_UP");
        retList.add("MOVE_DOWN");
        retList.add("MOVE_STOP");
        return retList;
    }

}
