/*
 * Base thermostat plug that owns five command controllers and registers them in onInitAll. It
 * turns incoming JSON actions into set-point, clock, battery and wake-up requests, and turns the
 * matching device reports into outgoing actions. Each handled action first attaches the original
 * action to its controller in a one-entry map, then loads a request and sends it. Set actions send
 * the new value and then a get on the same controller so the device reports back what it stored.
 * Reports not consumed here go to ZwDevThermostatNoSpecificPlug, which returns false for all of
 * them.
 */
package com.valnofen.zw.device.plugs.thermostat;

import android.util.Log;

import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwClockGetAction;
import com.valnofen.json.action.ZwClockSendAction;
import com.valnofen.json.action.ZwClockSetAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwThermostatSetPointGetAction;
import com.valnofen.json.action.ZwThermostatSetPointSendAction;
import com.valnofen.json.action.ZwThermostatSetPointSetAction;
import com.valnofen.json.action.ZwWakeUpIntervalGetAction;
import com.valnofen.json.action.ZwWakeUpIntervalSendAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwClockCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwThermostatModeCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwThermostatSetPointCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV2;

import java.util.HashMap;

/**
 * Matched by class values, not by manufacturer IDs; specificType 523 is also the value on the
 * StellaZ plug.
 */
@IZwSpecificDevicePlugTag(basic = 0x04, generic = 0x08, specific = 0x06, specificType = 523)
public class ZwDevThermostatGeneralV2Plug extends
		ZwDevThermostatNoSpecificPlug {

	/**
	 * Protected so subclasses can load and send requests on the same instances that onInitAll
	 * registers. Each controller is reused for every request and for parsing its report.
	 */
	protected ZwWakeUpCmdCtrlV2 mWakeUpCmdCtrlV2 = new ZwWakeUpCmdCtrlV2();
	protected ZwThermostatModeCmdCtrlV1 mZwThermostatModeCmdCtrlV1 = new ZwThermostatModeCmdCtrlV1();
	protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
	protected ZwClockCmdCtrlV1 mZwClockCmdCtrlV1 = new ZwClockCmdCtrlV1();
	protected ZwThermostatSetPointCmdCtrlV1 mZwThermostatSetPointCmdCtrlV1 = new ZwThermostatSetPointCmdCtrlV1();

	/**
	 * Does not call super.onInitAll(); the parent's version is empty, so nothing is lost.
	 */
	@Override
	protected void onInitAll() {
		addCommandControl(mWakeUpCmdCtrlV2);
		addCommandControl(mZwThermostatModeCmdCtrlV1);
		addCommandControl(mZwBatteryCmdCtrlV1);
		addCommandControl(mZwClockCmdCtrlV1);
		addCommandControl(mZwThermostatSetPointCmdCtrlV1);
	}


	@Override
	protected void onCreate(boolean isNewDevice) {
	}


	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		boolean result = false;

		// Built on every call, even for names that turn out unknown. It holds the action under the
		// key "ZwJsonAction", the simple name of ZwJsonAction.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwThermostatSetPointSetAction.ACTION_NAME.equals(name)) {
			mZwThermostatSetPointCmdCtrlV1
					.setExtraInfo(OriginalZwJsonActionMap);

			// p_setpiont must be a Float. After scaling, the int cast truncates toward zero, so
			// 21.5 becomes 215 and 21.56 also becomes 215.
			float setPoint = (Float) action.getParameter("p_setpiont");
			// the set point is sent in tenths of a degree
			mZwThermostatSetPointCmdCtrlV1.setSetPoint((byte) 1,
					(byte) 1, (byte) 0, (byte) 4, (int) (setPoint*10));
			// Set actions return true whatever either sendCommand returns, while get actions
			// return sendCommand's own result.
			sendCommand(mZwThermostatSetPointCmdCtrlV1);
			mZwThermostatSetPointCmdCtrlV1
					.requestThermostatSetPoint((byte) 1);
			sendCommand(mZwThermostatSetPointCmdCtrlV1);
			result = true;
		} else if (ZwThermostatSetPointGetAction.ACTION_NAME.equals(name)) {
			mZwThermostatSetPointCmdCtrlV1
					.setExtraInfo(OriginalZwJsonActionMap);
			mZwThermostatSetPointCmdCtrlV1
					.requestThermostatSetPoint((byte) 1);
			result = sendCommand(mZwThermostatSetPointCmdCtrlV1);
		} else if (ZwClockSetAction.ACTION_NAME.equals(name)) {
			mZwClockCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);

			// All three clock parameters must be Integer values; a Float or a null fails on the
			// cast or unboxing before anything is sent.
			int weekday = (Integer) action.getParameter("p_weekday");
			int hours = (Integer) action.getParameter("p_hour");
			int minutes = (Integer) action.getParameter("p_minutes");

			mZwClockCmdCtrlV1.setClock(weekday, hours, minutes);
			sendCommand(mZwClockCmdCtrlV1);
			mZwClockCmdCtrlV1.requestClock();
			sendCommand(mZwClockCmdCtrlV1);
			result = true;
		} else if (ZwClockGetAction.ACTION_NAME.equals(name)) {
			mZwClockCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
			mZwClockCmdCtrlV1.requestClock();
			result = sendCommand(mZwClockCmdCtrlV1);
		} else if (ZwBatteryGetAction.ACTION_NAME.equals(name)) {
			mZwBatteryCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
			mZwBatteryCmdCtrlV1.requestBatteryStatus();
			result = sendCommand(mZwBatteryCmdCtrlV1);
		} else if (ZwWakeUpIntervalGetAction.ACTION_NAME.equals(name)) {
			Log.v("request wake up interval", "Thermostat");
			mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
			mWakeUpCmdCtrlV2.requestWakeUpInterval();
			result = sendCommand(mWakeUpCmdCtrlV2);
		} else if (ZwWakeUpIntervalSetAction.ACTION_NAME.equals(name)) {
			mWakeUpCmdCtrlV2.setExtraInfo(OriginalZwJsonActionMap);
			// The seconds value is passed through as an int with no range check here, then read
			// back by the request that follows.
			int seconds = (Integer) action.getParameter("p_seconds");
			mWakeUpCmdCtrlV2.setWakeUpInterval(seconds);
			sendCommand(mWakeUpCmdCtrlV2);
			mWakeUpCmdCtrlV2.requestWakeUpInterval();
			sendCommand(mWakeUpCmdCtrlV2);
			result = true;
		} else {
			// An unknown name returns false without loading or sending any controller; subclasses
			// rely on this after their own checks.
			return result;
		}
		return result;
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth,
			ZwBaseCmdControl ctrl) {
		// isDone records whether a case consumed the report; only a report left unconsumed reaches
		// the parent.
		boolean isDone = false;
		switch (cmdId) {
		case ZwBatteryCmdCtrlV1.COMMAND_ID: // battery

			if (cmdMth == ZwBatteryCmdCtrlV1.BATTERY_REPORT) {
				// The value comes from the plug's own controller field, not from the ctrl
				// argument, and is forwarded as a ZwBatterySendAction.
				int batteryStatus = mZwBatteryCmdCtrlV1.getBatteryStatus();
				Log.v("battery " + batteryStatus, "Thermostat ");
				ZwBatterySendAction action = new ZwBatterySendAction();
				action.setValue(batteryStatus);
				sendAction(action);
				isDone = true;
			}

		case ZwWakeUpCmdCtrlV1.COMMAND_ID: // wake up
			if (cmdMth == ZwWakeUpCmdCtrlV1.WAKE_UP_INTERVAL_REPORT) {
				// Read from mWakeUpCmdCtrlV2, the wake-up controller registered in onInitAll and
				// used by the wake-up actions.
				int wakeUpinterval = mWakeUpCmdCtrlV2.getTimeInterval();

				Log.v("wakeUpinterval " + wakeUpinterval, "Thermostat ");
				ZwWakeUpIntervalSendAction action = new ZwWakeUpIntervalSendAction();
				action.setTime(wakeUpinterval);
				sendAction(action);
				isDone = true;
			}
			break;

		case ZwThermostatModeCmdCtrlV1.COMMAND_ID: // thermostat mode

			// Mode reports are logged and consumed but produce no outgoing action, and no action
			// in onDoAction requests them.
			if (cmdMth == ZwThermostatModeCmdCtrlV1.THERMOSTAT_MODE_REPORT) {

				int thermostatMode = mZwThermostatModeCmdCtrlV1
						.getThermostatMode();
				Log.v("Thermostat mode " + thermostatMode, "Thermostat ");
				isDone = true;

			}
			break;

		case ZwThermostatSetPointCmdCtrlV1.COMMAND_ID: // thermostat set point

			if (cmdMth == ZwThermostatSetPointCmdCtrlV1.THERMOSTAT_SETPOINT_REPORT) {
				float setPoint = mZwThermostatSetPointCmdCtrlV1
						.getThermostatSetPoint();
				Log.v("setPoint " + setPoint, "Thermostat");

				ZwThermostatSetPointSendAction action = new ZwThermostatSetPointSendAction();
				action.setvalue(setPoint);
				sendAction(action);
				isDone = true;
			}
			break;

		case ZwClockCmdCtrlV1.COMMAND_ID: // clock
			if (cmdMth == ZwClockCmdCtrlV1.CLOCK_REPORT) {
				int weekDay = mZwClockCmdCtrlV1.getWeekDay();
				int minute = mZwClockCmdCtrlV1.getMinute();
				int hours = mZwClockCmdCtrlV1.getHour();
				Log.v("Clock " + weekDay + " " + hours + " " + minute,
						"Thermostat ");

				ZwClockSendAction action = new ZwClockSendAction();
				// Arguments go in the order weekday, hours, minute, the same order onDoAction
				// passes to setClock, even though the getters above read minute before hour.
				action.setTime(weekDay, hours, minute);
				sendAction(action);

				isDone = true;
			}
			break;
		default:
			break;
		}
		if (!isDone) {
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		return isDone;
	}
	
	
}
