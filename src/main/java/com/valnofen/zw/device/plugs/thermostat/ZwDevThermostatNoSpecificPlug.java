/*
 * Root of the thermostat plug chain, with every hook left empty. onDealedDeviceCommand returns
 * false for every command, so subclasses that fall back to super end there with the report
 * unhandled. getPlugActionList returns null, meaning no action names.
 */
package com.valnofen.zw.device.plugs.thermostat;

import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0x04, generic = 0x08, specific = 0x4, specificType = 532)
public class ZwDevThermostatNoSpecificPlug extends ZwBaseRemoteDevicePlug {

	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
			ZwBaseCmdControl ctrl) {
		// The switch has only a default branch, so every cmdId, known or not, yields false.
		switch (cmdId) {
		default:
			return false;
		}
	}

	@Override
	protected void onNotSupportedCommand() {

	}

	@Override
	public void onWakeupNotification() {

	}
	
	@Override
	protected void onInitAll() {

	}

	@Override
	public List<String> getPlugActionList() {
		return null;
	}



}
