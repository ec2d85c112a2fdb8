/*
 * Thermostat plug that keeps its parent's handling of set point, battery, clock and wake-up
 * interval, and requests all four values each time the device reports a wake-up. Actions and
 * incoming reports pass unchanged to the parent, and the action list holds four fixed names.
 */
package com.valnofen.zw.device.plugs.thermostat;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;

import java.util.ArrayList;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 2, productId = 3, productType = 5, specificType = 505)
public class ZwDevDanfossThermostatPlug extends ZwDevThermostatGeneralV2Plug {
	
	@Override
	protected void onInitAll() {
		super.onInitAll();
	}

	@Override
	public void onWakeupNotification() {
		requestAllInfo();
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
	 * Each controller is loaded with its request just before its own sendCommand, so every send
	 * carries the request set on the line above. Set-point index 1 is the same index the parent's
	 * set-point actions use.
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
	
}
