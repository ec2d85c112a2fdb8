/*
 * Thermostat plug whose only added behaviour is a burst of set-point, battery, clock and
 * wake-up-interval requests on each wake-up notification. Actions and reports are delegated to the
 * general thermostat parent, and the action list names the four supported actions.
 */
package com.valnofen.zw.device.plugs.thermostat;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Same specificType 505 and productType 5 as ZwDevDanfossThermostatPlug; only productId 4 differs,
 * and the method bodies behave the same.
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 2, productId = 4, productType = 5, specificType = 505)
public class ZwDevDanfossThermostatPlugV3 extends ZwDevThermostatGeneralV2Plug {

	@Override
	protected void onInitAll() {
		super.onInitAll();
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
			ZwBaseCmdControl ctrl) {
		return super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		return super.onDoAction(name, action);
	}

	/**
	 * Reuses the controllers the parent registered in onInitAll, so each request must be set
	 * immediately before its sendCommand. Otherwise the send would carry whatever that controller
	 * last held.
	 */
	private void requestAllInfo() {
		mZwThermostatSetPointCmdCtrlV1
				.requestThermostatSetPoint((byte) 1);
		sendCommand(mZwThermostatSetPointCmdCtrlV1);
		mZwBatteryCmdCtrlV1.requestBatteryStatus();
		sendCommand(mZwBatteryCmdCtrlV1);
		mZwClockCmdCtrlV1.requestClock();
		sendCommand(mZwClockCmdCtrlV1);
		mWakeUpCmdCtrlV2.requestWakeUpInterval();
		sendCommand(mWakeUpCmdCtrlV2);
	}

	@Override
	public void onWakeupNotification() {
		requestAllInfo();
	}

	@Override
	public List<String> getPlugActionList() {
		List<String> actionList = new ArrayList<String>();
		actionList.add("SET_GET_WAKEUP_TIME");
		actionList.add("GET_BATTERY");
		actionList.add("SET_GET_CLOCK");
		actionList.add("SET_GET_TEMPERATURE");
		return actionList;
	}

}
