/*
 * Base plug for binary-switch nodes: it owns the single binary-switch control and wraps open,
 * close, set-level and status-request commands around it. Each command comes in two forms, one
 * that clears the control's extra info and one that attaches a caller's map; two forms are needed
 * because every command reuses the same control object. onDoAction maps switch on/off actions to a
 * command plus a status request and hands other names to the base remote plug.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.HashMap;
import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0, generic = 16, specific = 0x00, specificType = 0x00)
public class ZwDevBinarySwitchNoSpecificPlug extends ZwBaseRemoteDevicePlug {

	/**
	 * Shared by every command method here and read by subclasses when they handle reports.
	 */
	protected ZwBinarySwitchCmdCtrlV1 mBinarySwitchCmdCtrlV1 = new ZwBinarySwitchCmdCtrlV1();

	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
			binarySwitchClose(OriginalZwJsonActionMap);

			return binarySwitchRequestStatus();
		} else if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
			binarySwitchOpen(OriginalZwJsonActionMap);
			return binarySwitchRequestStatus();
		} else {
			return super.onDoAction(name, action);
		}
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		// Returns false, so subclasses that fall back here treat the report as unhandled.
		return false;
	}

	@Override
	protected void onInitAll() {
		// Does not call super; at this level only the binary-switch control is registered.
		addCommandControl(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchOpen() {
		// Clearing first keeps a map set by an earlier call from riding on this command.
		clearExtraInfo();
		mBinarySwitchCmdCtrlV1.open();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchClose() {
		clearExtraInfo();
		mBinarySwitchCmdCtrlV1.close();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binnarySetLevel(int level) {
		clearExtraInfo();
		mBinarySwitchCmdCtrlV1.setLevel(ByteUtils.getByte(level));
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchRequestStatus() {
		clearExtraInfo();
		mBinarySwitchCmdCtrlV1.requestStatus();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchOpen(HashMap<String, Object> extraInfo) {
		setExtraInfo(extraInfo);
		mBinarySwitchCmdCtrlV1.open();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchClose(HashMap<String, Object> extraInfo) {
		setExtraInfo(extraInfo);
		mBinarySwitchCmdCtrlV1.close();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binnarySetLevel(int level, HashMap<String, Object> extraInfo) {
		setExtraInfo(extraInfo);
		mBinarySwitchCmdCtrlV1.setLevel(ByteUtils.getByte(level));
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchRequestStatus(HashMap<String, Object> extraInfo) {
		setExtraInfo(extraInfo);
		mBinarySwitchCmdCtrlV1.requestStatus();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	@Override
	public void onWakeupNotification() {

	}

	@Override
	public List<String> getPlugActionList() {
		// Returns null rather than an empty list; subclasses override it.
		return null;
	}

	@Override
	protected void onNotSupportedCommand() {
	}

	/**
	 * Extra info is stored on the control, not the plug, so it stays with the control until the
	 * next set or clear.
	 */
	private void setExtraInfo(HashMap<String, Object> map)
	{
		mBinarySwitchCmdCtrlV1.setExtraInfo(map);
	}

	private void clearExtraInfo()
	{
		mBinarySwitchCmdCtrlV1.setExtraInfo(null);
	}
}
