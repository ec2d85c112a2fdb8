/*
 * Drives a switch as a binary-switch plug and turns its switch reports into on/off status actions.
 * onInitAll adds association (V1), multi-channel, all-switch and configuration controls after
 * those of the base plug. Switch-on and switch-off actions send the command followed by a status
 * request and return that request's result; other action names return false. Binary switch reports
 * become an "on" or "off" action, and every other command is left to the base class.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x010f, productId = 0x0107, productType = 0x0400, specificType = 0x0210)
public class ZwDevFibaroSwitch_FGS211 extends ZwDevBinarySwitchNoSpecificPlug {

	/** 0x01 for not active */
	private static final byte PARAMETER_NO_ACTIVATE_ALL_ON = 0x01;

	protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
	protected ZwAllSwitchCmdCtrlV1 mZwAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();

	protected ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();

	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mZwAssociationCmdCmdCtrlV1);
		addCommandControl(mZwMultiChannelCmdCtrl);
		addCommandControl(mZwAllSwitchCmdCtrlV1);
		addCommandControl(mConfigurationCmdCtrlV1);
	}
	
	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		// The original action is kept under the key "ZwJsonAction" so the base open and close
		// methods can receive it.
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		boolean ret = false;
		if (ZwSwitchOnAction.ACTION_NAME.equals(name)) {
			super.binarySwitchOpen(OriginalZwJsonActionMap);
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
				// The level comes from the control passed in; 0 reports "off" and any other value,
				// e.g. 99, reports "on".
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
				
				isDeal = true;
			}
			break;
		}

		// Commands this method does not recognise, and any binary switch command other than a
		// report, are handed to super.
		if (!isDeal) {
			isDeal = super.onDealedDeviceCommand(cmdClassId, cmd, cdm);
		}

		return isDeal;
	}

	/**
	 * Sets configuration parameter 0x01 to the given byte and sends it with the flag false; the
	 * return value is the send result.
	 */
	protected boolean setActivateAllOn(byte activeOrNoActive) {
		mConfigurationCmdCtrlV1.setConfigurationCmd(PARAMETER_NO_ACTIVATE_ALL_ON,
				activeOrNoActive);
		return sendCommand(mConfigurationCmdCtrlV1, false);
	}
}
