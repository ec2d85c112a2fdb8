/*
 * Handles a power-switch node that can take an optional level, adding the all-switch control to
 * the inherited binary-switch one. Actions arriving through onDoAction send an on, level or off
 * command followed by a status request. The device's binary-switch reports come back as on/off
 * status actions, and the action list it advertises is built from the command classes the node
 * reports.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0, generic = 16, specific = 0x01, specificType = 0x210)
public class ZwDevBinaryPowerSwitchPlug extends ZwDevBinarySwitchNoSpecificPlug {

	protected ZwAllSwitchCmdCtrlV1 mAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();

	@Override
	protected void onInitAll() {
		super.onInitAll();

		// Registered after super.onInitAll, so both the binary-switch and all-switch controls are
		// known to the plug.
		addCommandControl(mAllSwitchCmdCtrlV1);
	}

	/**
	 * Schedules a status request through a time node: beBorn does nothing, and the request is sent
	 * from beDead.
	 */
	public void binarySwitchRequestStatusAfterStatusChanged() {
		addTimeNode(new TimeNodeManager.TimeNode() {
			@Override
			protected void beBorn() {

			}

			@Override
			protected void beDead() {
				binarySwitchRequestStatus();
			}
		});
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
			// p_level is optional. When it is absent, the plain open command is sent; otherwise
			// the value goes through binnarySetLevel, so 50 sets level 50.
			Integer level = ((Integer) action.getParameter("p_level"));
			if (level == null) {
				binarySwitchOpen(OriginalZwJsonActionMap);
			} else {
				binnarySetLevel(level, OriginalZwJsonActionMap);
			}

			// The status request's result is ignored, and true is returned once the action name
			// matches.
			binarySwitchRequestStatus();

			return true;
		} else if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
			binarySwitchClose(OriginalZwJsonActionMap);

			binarySwitchRequestStatus();

			return true;
		} else if (ZwGetDevOnOffStatusAction.ACTION_NAME.equals(name)) {
			// Here the action map rides on the status request itself, since no command comes
			// before it.
			binarySwitchRequestStatus(OriginalZwJsonActionMap);

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDeviceStateUpdateNotification(byte state) {
		binarySwitchRequestStatus();
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		boolean isDone = false;
		switch (cmdId) {
		case ZwBinarySwitchCmdCtrlV1.COMMAND_ID: // binary switch report
			if (cmdMth == ZwBinarySwitchCmdCtrlV1.SWITCH_BINARY_REPORT) {
				// The level is read from the reporting ctrl; any non-zero level, such as 255,
				// reports "on", and 0 reports "off".
				int level = ByteUtils.getInteger(((ZwBinarySwitchCmdCtrlV1) ctrl).getCurLevel());
				if (level != 0x00) {
					ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
					action.addParamerter("on_off_status", "on");
					sendAction(action);
				} else {
					ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
					action.addParamerter("on_off_status", "off");
					sendAction(action);
				}

				isDone = true;
			}
			break;
		default:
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
		// Each command class of the node maps to at most one action name. For example, classes
		// [binary switch, all switch] give [GET_ON_OFF_STATUS, SET_ON_OFF_STATUS], and a class
		// listed twice adds its name twice.
		ZwNodeInfo info = getParent().getDeviceInfo().getNodeInfo();
		byte[] cmdcss = info.getCmdclses();
		for (int i = 0; i < cmdcss.length; i++) {
			String t = "";
			switch (cmdcss[i]) {
			case ZwBinarySwitchCmdCtrlV1.COMMAND_ID: { // binary switch
				t = "GET_ON_OFF_STATUS";
				break;
			}
			case ZwAllSwitchCmdCtrlV1.COMMAND_ID: { // all switch
				t = "SET_ON_OFF_STATUS";
				break;
			}
			default:
				break;
			}

			// An empty string marks a class that has no matching action.
			if (!t.isEmpty()) {
				retList.add(t);
			}
		}
		return retList;
	}
}
