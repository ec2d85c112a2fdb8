/*
 * Base plug for multilevel switches, built around one multilevel switch command control that it
 * registers and that subclasses reuse. Open, close, set-level and request-level each exist in two
 * forms. One form clears the control's extra info before sending, and the other attaches a map to
 * it first. The device hooks do nothing, and the command handler returns false, which is the
 * fallback for subclasses.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.HashMap;
import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0, generic = 0x11, specific = 0x00, specificType=0)
public class ZwDevMultiLevelSwitchNoSpecificPlug extends ZwBaseRemoteDevicePlug {

    /**
     * Single control shared by every method here and in subclasses; each call sets its state and
     * extra info before sending, so the last call decides what is sent.
     */
    protected ZwMultiSwitchCmdCtrlV1 mMultiSwitchCmdCtrlV1 = new ZwMultiSwitchCmdCtrlV1();

    /**
     * Registers the control; subclasses that override this call super.onInitAll() before adding
     * their own controls.
     */
    protected void onInitAll() {
        addCommandControl(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchOpen() {
        // Clearing first stops a map left by an earlier map-taking call from being sent with this
        // command.
        clearExtraInfo();
        mMultiSwitchCmdCtrlV1.open();
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchClose() {
        clearExtraInfo();
        mMultiSwitchCmdCtrlV1.close();
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchLevel(int level) {
        clearExtraInfo();
        // The int level is narrowed with ByteUtils.getByte before being set on the control.
        mMultiSwitchCmdCtrlV1.setLevel(ByteUtils.getByte(level));
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchRequestCurrentLevel() {
        clearExtraInfo();
        mMultiSwitchCmdCtrlV1.requestCurrentLevel();
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchOpen(HashMap<String, Object> map) {
        // Attaches the caller's map to this command in place of whatever extra info was there
        // before.
        setExtraInfo(map);
        mMultiSwitchCmdCtrlV1.open();
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchClose(HashMap<String, Object> map) {
        setExtraInfo(map);
        mMultiSwitchCmdCtrlV1.close();
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchLevel(int level, HashMap<String, Object> map) {
        setExtraInfo(map);
        mMultiSwitchCmdCtrlV1.setLevel(ByteUtils.getByte(level));
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    public boolean multiSwitchRequestCurrentLevel(HashMap<String, Object> map) {
        setExtraInfo(map);
        mMultiSwitchCmdCtrlV1.requestCurrentLevel();
        return sendCommand(mMultiSwitchCmdCtrlV1);
    }

    protected void onCreate(boolean bIsNew) {

    };

    protected void onNotSupportedCommand() {

    }

    /**
     * Returns false, so a subclass that falls back here reports the command as not handled.
     */
    protected boolean onDealedDeviceCommand(byte cls, byte fn, ZwBaseCmdControl ctrl) {
        return false;
    }

    public void onWakeupNotification() {
    }

    @Override
    public List<String> getPlugActionList() {
        return null;
    }

    private void setExtraInfo(HashMap<String, Object> map) {
        mMultiSwitchCmdCtrlV1.setExtraInfo(map);
    }

    private void clearExtraInfo() {
        mMultiSwitchCmdCtrlV1.setExtraInfo(null);
    }
}
