/*
 * Drives an alarm-sounder node on top of the generic binary-switch plug, adding alarm, association
 * and multilevel-sensor command controls. onInitAll registers those controls after the inherited
 * binary-switch one, and onCreate sends an association to the device. onDoAction turns incoming
 * JSON actions into commands and attaches the originating action to the control as extra info.
 * onDealedDeviceCommand turns device reports back into sound-status or sensor actions, and passes
 * anything it does not handle to the parent, which returns false.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.json.action.ZwAlarmSoundStatusAction;
import com.valnofen.json.action.ZwGetAlarmStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwMultiSensorSendAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.json.action.ZwTemperatureGetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(
	manufactoryId = 138, // 0x008a
	productId = 257, // 0x0101
	productType = 5, // 0x0005
	specificType = 534
)
public class ZwDevBenextAlarmSoundPlugs extends ZwDevBinarySwitchNoSpecificPlug {

	/**
	 * One instance of each control is kept for the plug's lifetime, registered in onInitAll and
	 * reused for every command of its class.
	 */
	protected ZwAlarmCmdCtrlV1 mZwAlarmCmdCtrlV1 = new ZwAlarmCmdCtrlV1();
	protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	protected ZwMultiSensorCmdCtrl mZwMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();

	@Override
	protected void onInitAll() {
		// The parent registers the binary-switch control; skipping this call would leave switch
		// commands and their reports without a registered control.
		super.onInitAll();

		addCommandControl(mZwAlarmCmdCtrlV1);
		addCommandControl(mZwAssociationCmdCmdCtrlV1);
		addCommandControl(mZwMultiSensorCmdCtrl);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
		// Runs on every creation, new device or not, and sends one association with fixed
		// arguments; the parent's empty onCreate is not called.
		mZwAssociationCmdCmdCtrlV1.setAssociation((byte) 2, 1);
		sendCommand(mZwAssociationCmdCmdCtrlV1, true);
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		// The map holds the triggering action under the key "ZwJsonAction" (the simple class
		// name), so the control that sends the command carries a reference to it.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		// Switch on and switch off are each followed by a status request, and the method returns
		// the result of that request, not of the switch command. The no-argument request clears
		// extra info, so only the switch command carries the action map.
		if (ZwSwitchOnAction.ACTION_NAME.equals(name))
		{
			super.binarySwitchOpen(OriginalZwJsonActionMap);
			return super.binarySwitchRequestStatus();
		}
		else if (ZwSwitchOffAction.ACTION_NAME.equals(name))
		{
			super.binarySwitchClose(OriginalZwJsonActionMap);
			return super.binarySwitchRequestStatus();
		}
		else if (ZwTemperatureGetAction.ACTION_NAME.equals(name))
		{
			// Extra info is set on the sensor control before the request, because this control is
			// shared by every sensor command.
			mZwMultiSensorCmdCtrl.setExtraInfo(OriginalZwJsonActionMap);
			mZwMultiSensorCmdCtrl.requestSensorInfo();
			return sendCommand(mZwMultiSensorCmdCtrl);
		}
		else if (ZwGetAlarmStatusAction.ACTION_NAME.equals(name))
		{
			mZwAlarmCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
			// The alarm type requested here is the same type 3 that onDealedDeviceCommand turns
			// into a sound status.
			mZwAlarmCmdCtrlV1
					.requestAlarmStatus((byte) 3);
			return sendCommand(mZwAlarmCmdCtrlV1);
		}
		else
		{
			// Unknown action names return false here and never reach the parent's onDoAction.
			return false;
		}
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
										 ZwBaseCmdControl ctrl) {

		boolean isDone = false;
		// Each case builds an action from the state the matching control holds after parsing the
		// report; isDone is set only when a case handles the report.
		switch (cmdId) {
			case ZwBasicCmdCtrl.COMMAND_ID: // basic
				if (cmdMth == ZwBasicCmdCtrl.BASIC_REPORT) {
					ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
					// Both Basic and binary-switch reports take their level from
					// mBinarySwitchCmdCtrlV1; 0 gives status 0, and any other value, e.g. 99,
					// gives 255.
					int value = mBinarySwitchCmdCtrlV1.getCurLevel();
					if (value == 0x00) {
						action.setStatus(0);
					} else {
						action.setStatus(255);
					}
					sendAction(action);

					isDone = true;
				}
				break;
			case ZwBinarySwitchCmdCtrlV1.COMMAND_ID: // binary switch
				if (cmdMth == ZwBinarySwitchCmdCtrlV1.SWITCH_BINARY_REPORT) {
					ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
					int value = mBinarySwitchCmdCtrlV1.getCurLevel();
					if (value == 0x00) {
						action.setStatus(0);
					} else {
						action.setStatus(255);
					}
					sendAction(action);

					isDone = true;
				}
				break;
			case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor
				if (cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {

					// The report is read through the ctrl argument, cast to the multilevel sensor
					// control; value text, numeric value and scale are copied from its current
					// sensor node into one action.
					ZwMultiSensorCmdCtrl c = (ZwMultiSensorCmdCtrl) ctrl;

					ZwMultiSensorSendAction action = new ZwMultiSensorSendAction();
					action.setString(c.findCurrentSensorNode()
							.getValueString());
					action.setValue(c.findCurrentSensorNode()
							.getValue());
					action.setScale(c.findCurrentSensorNode()
							.getScaleString());
					sendAction(action);

					isDone = true;
				}
				break;
			case ZwAlarmCmdCtrlV1.COMMAND_ID: // alarm
				if (cmdMth == ZwAlarmCmdCtrlV1.ALARM_REPORT) {
					ZwAlarmSoundStatusAction action = new ZwAlarmSoundStatusAction();
					// Only alarm type 3 is reported as sound status: level 0 gives status 0, and
					// level 5 gives 255. Other types leave isDone false and fall through to the
					// parent.
					int type = mZwAlarmCmdCtrlV1.findCurAlarmNode().getAlarmType();
					int level = mZwAlarmCmdCtrlV1.findCurAlarmNode().getLevel();

					if(type == 3){
						if (level == 0) {
							action.setStatus(0);
						} else {
							action.setStatus(255);
						}
						sendAction(action);

						isDone = true;
					}
				}
				break;
			default:
				break;
		}

		// Reports not handled above go to the parent, whose onDealedDeviceCommand returns false.
		if (!isDone) {
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}

		return isDone;
	}

	@Override
	public List<String> getPlugActionList() {
		// The list is fixed and does not look at the node's command classes.
		List<String> retList = new ArrayList<String>();
		retList.add("SET_ON_OFF_STATUS");
		retList.add("GET_ALARM_STATUS");

		return retList;
	}
}
