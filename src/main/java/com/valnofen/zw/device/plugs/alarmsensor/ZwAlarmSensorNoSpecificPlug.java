/*
 * Generic alarm-sensor plug, chosen by its device-class tag rather than by manufacturer. It
 * registers no command controls and handles no reports. The smoke-sensor plugs extend it and call
 * into it through super.
 */
package com.valnofen.zw.device.plugs.alarmsensor;

import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.ArrayList;
import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0, generic = (byte)0xA1, specific = 0, specificType = 0)
public class ZwAlarmSensorNoSpecificPlug extends ZwBaseRemoteDevicePlug{
	@Override
	protected void onInitAll() {
	}
	@Override
	protected void onCreate(boolean isNewDevice) {
	}
	@Override
	public List<String> getPlugActionList() {
		// Builds a new list on each call, so a caller may change it without affecting later calls;
		// the list names only GET_ALARM_STATUS.
		List<String> retList = new ArrayList<String>();
		retList.add("GET_ALARM_STATUS");
		return retList;
	}
	@Override
	public void onWakeupNotification() {
		
	}
	@Override
	protected boolean onDealedDeviceCommand(byte classId, byte commandId, ZwBaseCmdControl cmdControl) {
		return false;
	}
	@Override
	protected void onNotSupportedCommand() {
		
	}
}
