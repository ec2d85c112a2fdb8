/*
 * Controls a dimmer through one shared binary switch control, without extending the binary-switch
 * base plugs. Each public switch method sets the control's state (open, close, level or status
 * request) and sends it at once, so the last setter called decides what is sent. Switch actions
 * send the command and then request status, while other names go to the base plug. Incoming device
 * commands are never handled here, and the action list is null.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x010f, productId = 0x0107, productType = 0x0100, specificType = 0x01fe)
public class ZwDevFibaroDimmer extends ZwBaseRemoteDevicePlug {
	protected ZwBinarySwitchCmdCtrlV1 mBinarySwitchCmdCtrlV1 = new ZwBinarySwitchCmdCtrlV1();

	@Override
	public List<String> getPlugActionList() {
		// Callers receive null, not an empty list.
		return null;
	}

	@Override
	public void onWakeupNotification() {
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdClassId, byte cmd, ZwBaseCmdControl cdm) {
		return false;
	}

	@Override
	protected void onInitAll() {
		// Does not call super.onInitAll, so this control is the only one registered here.
		addCommandControl(mBinarySwitchCmdCtrlV1);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {

	}
	
	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		boolean ret = false;
		if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
			// The result returned is that of the status request, not of the close command.
			binarySwitchClose();
			ret = binarySwitchRequestStatus();
		} else if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
			binarySwitchOpen();
			ret = binarySwitchRequestStatus();
		} else {
			ret = super.onDoAction(name, action);
		}

		return ret;
	}

	@Override
	protected void onNotSupportedCommand() {
		
	}

	public boolean binarySwitchOpen() {
		mBinarySwitchCmdCtrlV1.open();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchClose() {
		mBinarySwitchCmdCtrlV1.close();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binnarySetLevel(int level) {
		// The int is narrowed to a byte through ByteUtils.getByte before it is set.
		mBinarySwitchCmdCtrlV1.setLevel(ByteUtils.getByte(level));
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}

	public boolean binarySwitchRequestStatus() {
		mBinarySwitchCmdCtrlV1.requestStatus();
		return sendCommand(mBinarySwitchCmdCtrlV1);
	}
}
