/*
 * Drives a plug as a binary switch and turns its switch reports into on/off status actions.
 * onInitAll adds association (V2), multi-channel, all-switch and configuration controls after the
 * base plug's controls. Switch-on and switch-off actions send the command and then a status
 * request, whose result is returned; other action names return false. Binary switch reports are
 * sent upward as "on" or "off", and any other command goes to the base class.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

@IZwManuFactoryDevicePlugTag(manufactoryId = 96, productId = 7, productType = 0x0004, specificType = 0x0210)
public class ZwDevEverSpringPlug_AN180 extends ZwDevBinarySwitchNoSpecificPlug {

	/** 0x01 for not active */
	private static final byte PARAMETER_NO_ACTIVATE_ALL_ON = 0x01;

	protected ZwAssociationCmdCmdCtrlV2 mZwAssociationCmdCmdCtrlV2 = new ZwAssociationCmdCmdCtrlV2();
	protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
	protected ZwAllSwitchCmdCtrlV1 mZwAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();

	protected ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();

	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mZwAssociationCmdCmdCtrlV2);
		addCommandControl(mZwMultiChannelCmdCtrl);
		addCommandControl(mZwAllSwitchCmdCtrlV1);
		addCommandControl(mConfigurationCmdCtrlV1);
	}
	
	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		boolean ret = false;
		if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
			super.binarySwitchOpen(OriginalZwJsonActionMap);
			// Returns the status request's result, not that of the open command.
			ret = super.binarySwitchRequestStatus();
		} else if (ZwSwitchOffAction.ACTION_NAME.equals(name)) {
			super.binarySwitchClose(OriginalZwJsonActionMap);
			ret = super.binarySwitchRequestStatus();
		}
		return ret;
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdClassId, byte cmd, ZwBaseCmdControl cdm) {
		boolean isDeal = false;
		switch (cmdClassId) {
		// Binary switch report
		case ZwBinarySwitchCmdCtrlV1.COMMAND_ID:
			if (cmd == ZwBinarySwitchCmdCtrlV1.SWITCH_BINARY_REPORT) {
				// Reads the level from the control passed in; any nonzero value, e.g. 1 or 99,
				// reports "on", and only 0 reports "off".
				int status = ByteUtils.getInteger(((ZwBinarySwitchCmdCtrlV1) cdm).getCurLevel());
				if(status != 0)
				{
					ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
					action.addParamerter("on_off_status", "on");
					sendAction(action);
				} 
				else 
				{
					ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
					action.addParamerter("on_off_status", "off");
					sendAction(action);
				}
				
				// Only a binary switch report is marked handled; other commands in this class fall
				// through to super.
				isDeal = true;
			}
			break;
		}

		if (!isDeal) {
			isDeal = super.onDealedDeviceCommand(cmdClassId, cmd, cdm);
		}

		return isDeal;
	}

	/**
	 * Writes the given byte into configuration parameter 0x01, sends it with the flag false, and
	 * returns the send result.
	 */
	protected boolean setActivateAllOn(byte activeOrNoActive) {
		mConfigurationCmdCtrlV1.setConfigurationCmd(PARAMETER_NO_ACTIVATE_ALL_ON,
				activeOrNoActive);
		return sendCommand(mConfigurationCmdCtrlV1, false);
	}
}
