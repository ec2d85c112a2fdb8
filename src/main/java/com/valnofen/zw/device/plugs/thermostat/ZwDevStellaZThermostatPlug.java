/*
 * Extends the general thermostat plug with three more controllers: a multilevel switch for a valve
 * level, a multilevel sensor for temperature, and a basic controller for an operating mode.
 * onInitAll registers them after the parent's five controllers. onDoAction handles five extra
 * action names and hands every other name to the parent. onDealedDeviceCommand logs the three
 * extra report types and passes anything it did not consume up the chain.
 */
package com.valnofen.zw.device.plugs.thermostat;

import android.util.Log;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwTemperatureGetAction;
import com.valnofen.json.action.ZwThermostatValveGetAction;
import com.valnofen.json.action.ZwThermostatValveSetAction;
import com.valnofen.json.action.ZwThermostatoperatingModeGetAction;
import com.valnofen.json.action.ZwThermostatoperatingModesSetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;

@IZwManuFactoryDevicePlugTag(manufactoryId = 328, productId = 1, productType = 1, specificType = 523)
public class ZwDevStellaZThermostatPlug extends ZwDevThermostatGeneralV2Plug {

	/**
	 * Each controller is created once per plug and reused for every request and report, so a send
	 * carries whatever was last loaded into it.
	 */
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	private ZwMultiSwitchCmdCtrlV1 mMultiSwitchCmdCtrlV1 = new ZwMultiSwitchCmdCtrlV1();
	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();

	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mMultiSensorCmdCtrl);
		addCommandControl(mMultiSwitchCmdCtrlV1);
		addCommandControl(mZwBasicCmdCtrl);
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		if (ZwThermostatValveSetAction.ACTION_NAME.equals(name)) {
			// p_valve must arrive as an Integer; the byte cast keeps only its low 8 bits, so 300
			// would be sent as 44. A Float value throws ClassCastException, and a null from
			// getParameter throws NullPointerException on unboxing.
			int per = (Integer) action.getParameter("p_valve");
			mMultiSwitchCmdCtrlV1.setLevel((byte) per);
			return sendCommand(mMultiSwitchCmdCtrlV1);
		} else if (ZwThermostatValveGetAction.ACTION_NAME
				.equals(name)) {
			mMultiSwitchCmdCtrlV1.requestCurrentLevel();
			return sendCommand(mMultiSwitchCmdCtrlV1);
		} else if (ZwTemperatureGetAction.ACTION_NAME
				.equals(name)) {
			mMultiSensorCmdCtrl.requestSensorInfo();
			return sendCommand(mMultiSensorCmdCtrl);
		} else if (ZwThermostatoperatingModesSetAction.ACTION_NAME
				.equals(name)) {
			// The mode travels as a basic set value under the key p_moe and is truncated to a byte
			// in the same way as the valve level.
			int mode = (Integer) action.getParameter("p_moe");
			mZwBasicCmdCtrl.set((byte) mode);
			return sendCommand(mZwBasicCmdCtrl);
		} else if (ZwThermostatoperatingModeGetAction.ACTION_NAME
				.equals(name)) {
			mZwBasicCmdCtrl.reqesutData();
			return sendCommand(mZwBasicCmdCtrl);
		} else {
			return super.onDoAction(name, action);
		}
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
			ZwBaseCmdControl ctrl) {
		// isDone stays false for any other command ID or report method, which lets the parent's
		// set-point, battery, clock and wake-up handling still run.
		boolean isDone = false;
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID: // basic
			if (cmdMth == ZwBasicCmdCtrl.BASIC_REPORT) {
				// These three reports are only logged; unlike the parent's reports, no action is
				// sent back for them.
				int mode = mZwBasicCmdCtrl.getReportValue();
				Log.v("stellaz operate mode " + mode,
						"stellaz operate mode  ");
				isDone = true;
			}
			break;
		case ZwMultiSwitchCmdCtrlV1.COMMAND_ID: // multilevel switch
			if (cmdMth == ZwMultiSwitchCmdCtrlV1.SWITCH_MULTILEVEL_REPORT) {
				int per = mMultiSwitchCmdCtrlV1.getCurrentLevel();
				Log.v("stellaz vavel percentage " + per,
						"stellaz vavel percentage ");
				isDone = true;
			}
			break;
		case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor
			if (cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
				String temperature = mMultiSensorCmdCtrl
						.findCurrentSensorNode().getValueString();
				Log.v("stellaz temperature  " + temperature,
						"stellaz temperature ");
				isDone = true;
			}
			break;
		default:
			break;

		}

		// Runs only when none of the three cases consumed the report, so a basic, switch or sensor
		// report is never also seen by the parent.
		if (!isDone) {
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		return isDone;
	}

}
