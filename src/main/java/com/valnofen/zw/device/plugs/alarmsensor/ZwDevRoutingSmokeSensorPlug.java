/*
 * Smoke-sensor plug that registers an alarm-sensor control and a battery control. It turns the two
 * named actions into get requests sent directly to the device, and turns incoming battery and
 * sensor-alarm reports into outbound actions carrying the reported value. Report handling reads
 * values from the same control objects that sent the requests. Any report it does not claim goes
 * to the parent, which returns false.
 */
package com.valnofen.zw.device.plugs.alarmsensor;

import android.util.Log;

import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwGetAlarmStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmSensorCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwSpecificDevicePlugTag(basic = 0, generic = 2, specific = 0, specificType = 0)
public class ZwDevRoutingSmokeSensorPlug extends ZwAlarmSensorNoSpecificPlug{
	
	/**
	 * Protected so subclasses can use the same control instances; they are set at construction,
	 * before onInitAll registers them.
	 */
	protected ZwAlarmSensorCmdCtrlV1 mZwAlarmSensorCmdCtrlV1 = new ZwAlarmSensorCmdCtrlV1();
	protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();

	@Override
	protected void onInitAll() {
		// Keeps the parent's registrations first, although the parent registers none.
		super.onInitAll();
		addCommandControl(mZwAlarmSensorCmdCtrlV1);
		addCommandControl(mZwBatteryCmdCtrlV1);
	}

	/**
	 * Loads an alarm-sensor status request into the shared control and sends it; the result is
	 * whatever sendCommand returns, with sendDirectly passed through unchanged.
	 */
	public boolean requestAlarmStatus(boolean sendDirectly){
		mZwAlarmSensorCmdCtrlV1.requestAlarmSensorStatus((byte) 1);
		return this.sendCommand(mZwAlarmSensorCmdCtrlV1, sendDirectly);
	}
	
	public boolean requestBatteryStatus(boolean sendDirectly){
		mZwBatteryCmdCtrlV1.requestBatteryStatus();
		return this.sendCommand(mZwBatteryCmdCtrlV1, sendDirectly);
	}
	
	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	/**
	 * Compares the action name against the battery-get and alarm-status names and sends the
	 * matching request directly; any other name returns false.
	 */
	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		if(ZwBatteryGetAction.ACTION_NAME.equals(name)){
			return requestBatteryStatus(true);
		} else if(ZwGetAlarmStatusAction.ACTION_NAME.equals(name)){
			return requestAlarmStatus(true);
		}
		return false;
	}
	
	@Override
	protected boolean onDealedDeviceCommand(byte classId, byte commandId, ZwBaseCmdControl cmdControl) {
		// isDone records whether a report was turned into an action; the parent is consulted only
		// when it stays false.
		boolean isDone = false;
		switch (classId) {
			case ZwBatteryCmdCtrlV1.COMMAND_ID : // battery command class
				if(commandId == ZwBatteryCmdCtrlV1.BATTERY_REPORT){ // battery report
					int batteryStatus = mZwBatteryCmdCtrlV1.getBatteryStatus();
					Log.v("battery "+ batteryStatus, "everspring smock detector ");
					ZwBatterySendAction action = new ZwBatterySendAction();
					action.setValue(batteryStatus);
					this.sendAction(action);
					isDone = true;
				}
			case ZwAlarmSensorCmdCtrlV1.COMMAND_ID : // sensor alarm command class
				if(commandId == ZwAlarmSensorCmdCtrlV1.SENSOR_ALARM_REPORT){ // sensor alarm report
					int value = mZwAlarmSensorCmdCtrlV1.findCurSensorNode().getSensorState();
					ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
					action.setValue(value);
					this.sendAction(action);
					isDone = true;
				}
				break;
			default:
				break;
		}
		if(!isDone)
			isDone = super.onDealedDeviceCommand(classId, commandId, cmdControl);
		return isDone;
	}

	@Override
	public List<String> getPlugActionList() {
		List<String> retList = new ArrayList<String>();
		retList.add("GET_BATTERY");
		retList.add("GET_ALARM_STATUS");
		return retList;
	}
}
