/*
 * Thermostat plug that requests set point, battery level, clock and wake-up interval whenever the
 * device signals a wake-up. Everything else defers to the inherited thermostat handling, and the
 * plug lists the same four action names as the other Danfoss plugs.
 */
package com.valnofen.zw.device.plugs.thermostat;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from productId 1 and productType 0x8005, the code matches ZwDevDanfossThermostatPlug; it
 * shares specificType 505 and the same parent.
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 2, productId = 1, productType = 0x8005, specificType = 505)
public class ZwDevDanfossThermostatPlugV2 extends ZwDevThermostatGeneralV2Plug {

	@Override
	protected void onInitAll() {
		super.onInitAll();
	}

	@Override
	public List<String> getPlugActionList() {
		List<String> retList = new ArrayList<String>();
		retList.add("SET_GET_WAKEUP_TIME");
		retList.add("GET_BATTERY");
		retList.add("SET_GET_CLOCK");
		retList.add("SET_GET_TEMPERATURE");
		return retList;

	}

	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		return super.onDoAction(name, action);
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
			ZwBaseCmdControl ctrl) {
		return super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
	}

	/**
	 * The four request-and-send pairs run one after another on the shared controllers, so the
	 * device gets all four queries during one wake-up. Index 1 matches the set point the parent
	 * reads and writes.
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

}
