/*
 * Drives a siren node as a binary switch, adding association, all-switch and Basic controls to the
 * inherited binary-switch one. onCreate sends an association, onDoAction maps on, off and status
 * actions onto binary-switch commands, and onDealedDeviceCommand turns Basic and binary-switch
 * messages into on/off status actions. The advertised actions come from the node's own command
 * classes. A state-update notification and an expiring time node each trigger a fresh status
 * request.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(
	manufactoryId = 96, // 0x0060
	productId = 1, // 0x0001
	productType = 12, // 0x000C
	specificType = 0x21C
)
public class ZwDevEverSpringIndoorSirenPlug extends ZwDevBinarySwitchNoSpecificPlug {
	protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	protected ZwAllSwitchCmdCtrlV1 mAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();
	/**
	 * Private, unlike the other controls; the Basic case below reads its set value.
	 */
	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();

	@Override
	protected void onInitAll() {
		super.onInitAll();

		// Added after the parent's binary-switch control, which super.onInitAll registers.
		addCommandControl(mAllSwitchCmdCtrlV1);
		addCommandControl(mZwAssociationCmdCmdCtrlV1);
		addCommandControl(mZwBasicCmdCtrl);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
		// Sends an association with fixed arguments on every creation; the parent's empty onCreate
		// is not called.
		mZwAssociationCmdCmdCtrlV1.setAssociation((byte) 2, 1);
		sendCommand(mZwAssociationCmdCmdCtrlV1, true);
	}

	/**
	 * Schedules a status request through a time node: beBorn does nothing, and beDead sends the
	 * request.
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

		if (ZwSwitchOnAction.ACTION_NAME.equals(name))
		{
			// On and off both return the result of the follow-up status request, whose no-argument
			// form clears the action map set for the switch command.
			super.binarySwitchOpen(OriginalZwJsonActionMap);
			return super.binarySwitchRequestStatus();
		}
		else if (ZwSwitchOffAction.ACTION_NAME.equals(name))
		{
			binarySwitchClose(OriginalZwJsonActionMap);
			return super.binarySwitchRequestStatus();
		}
		else if (ZwGetDevOnOffStatusAction.ACTION_NAME.equals(name))
		{
			// Returns true whatever the send result is.
			binarySwitchRequestStatus(OriginalZwJsonActionMap);
			return true;
		}
		else
		{
			// Other names return false without trying the parent.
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
			case ZwBasicCmdCtrl.COMMAND_ID: // basic
				{
					// A non-zero Basic value, e.g. 0xFF, reports "on", and 0 reports "off". The
					// method byte is not checked and isDone is left false, so the call still
					// reaches the parent, which returns false.
					boolean isOn = mZwBasicCmdCtrl.getSetValue() != 0;
					ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
					if(isOn) {
						action.addParamerter("on_off_status", "on");
						sendAction(action);
					}else{
						action.addParamerter("on_off_status", "off");
						sendAction(action);
					}
				}
				break;
			case ZwBinarySwitchCmdCtrlV1.COMMAND_ID: // binary switch
				if (cmdMth == ZwBinarySwitchCmdCtrlV1.SWITCH_BINARY_REPORT) {
					// The level comes from the reporting ctrl: 0 reports "off", and any other
					// value reports "on".
					int level = ByteUtils.getInteger(((ZwBinarySwitchCmdCtrlV1) ctrl).getCurLevel());
					if (level != 0) {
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
		ZwNodeInfo info = getParent().getDeviceInfo().getNodeInfo();

		// Uses the same mapping as the power-switch plug, with null marking a class that has no
		// action; a class listed twice adds its name twice.
		byte[] cmdcss = info.getCmdclses();
		for (int i = 0; i < cmdcss.length; i++) {
			String t = null;
			switch (cmdcss[i]) {
				case ZwBinarySwitchCmdCtrlV1.COMMAND_ID: // binary switch
					t = "GET_ON_OFF_STATUS";
					break;
				case ZwAllSwitchCmdCtrlV1.COMMAND_ID: // all switch
					t = "SET_ON_OFF_STATUS";
					break;
				default:
					break;
			}
			if (t != null) {
				retList.add(t);
			}
		}
		return retList;
	}
}
