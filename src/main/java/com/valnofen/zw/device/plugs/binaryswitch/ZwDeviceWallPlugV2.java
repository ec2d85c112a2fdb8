/*
 * Drives a Z-Wave wall plug. It registers configuration, meter, multilevel sensor and basic
 * command controls on top of the parent's. It turns incoming basic, meter and sensor reports into
 * on/off, energy and watt actions, and turns incoming action names into outgoing requests. A new
 * device first gets a power-change threshold and a report interval, then a switch status request.
 * One counter, kept across calls, throttles basic reports, and unmatched commands and actions go
 * to the parent class.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import android.util.Log;

import com.valnofen.json.action.ZwConfigurationGetAction;
import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwGetWattAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchGetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x0107, productId = 0x1001, productType = 0x0602, specificType = 0x0207)
public class ZwDeviceWallPlugV2 extends ZwDevBinaryPowerSwitchPlug {

	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	private ZwMeterCmdCtrlV1 mMeterCmdCtrlV1 = new ZwMeterCmdCtrlV1();
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	public static final byte REPORT_MRC_WATT = 4;
	public static final byte REPORT_MRC_ENERGY = 8;
	public static final byte REPORT_MSRC_WATT = 2;
	private static final byte GROUP1_NUMBER = 101;
	private static final byte GROUP1_POWER_CHANGE_SETTING = 43;
	private static final byte GROUP1_INTERVAL_TIME_NUMBER = 47;
	private static final byte GROUP1_ENERGY_CONSUMED_CHANGE_SETTING = 45;
	private static final int DEFAULT_INTERVAL_TIME = 60;

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID: // basic
			// Counter trace: at 0 the report is forwarded and the counter becomes 1, then 2, then
			// 3, which resets to 0. So the 1st, 4th and 7th reports are sent and the rest are only
			// counted.
			if (ZwBasicCmdCtrlCounter == 0) {
				// The value is read from the registered field control, not from the ctrl argument.
				boolean isOn = mZwBasicCmdCtrl.getSetValue() != 0;
				ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
				if (isOn) {
					action.addParamerter("on_off_status", "on");
					sendAction(action);
				} else {
					action.addParamerter("on_off_status", "off");
					sendAction(action);
				}

				Log.i("ttt", "ZwDeviceWallPlugPlug isOn: " + isOn);

			}
			// only every third basic report is forwarded
			ZwBasicCmdCtrlCounter++;
			if (ZwBasicCmdCtrlCounter >= 3) {
				ZwBasicCmdCtrlCounter = 0;
			}

			return true;
		case ZwMeterCmdCtrlV1.COMMAND_ID: // meter
			if (cmdMth == ZwMeterCmdCtrlV1.METER_REPORT) {
				// A null node means no current reading, and then nothing is sent.
				ZwMeterCmdCtrlV1.MeterNode node = mMeterCmdCtrlV1.findCurrentMeterNode();
				if (node != null) {
					// TODO 目前不知道单位，默认为KWH

					Log.i("ttt", "ZwDeviceWallPlugPlug energy: " + node.getValue());
					ZwGetEnergyAction action = new ZwGetEnergyAction();
					action.addParamerter("energy_value", node.getValue());
					sendAction(action);
				}
			}
			break;
		case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor
			if (cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
				ZwMultiSensorCmdCtrl.SensorNode node = mMultiSensorCmdCtrl.findCurrentSensorNode();
				if (node != null) {
					// TODO 目前不知道单位，默认为W
					Log.i("ttt", "ZwDeviceWallPlugPlug watt: " + node.getValue());
					ZwGetWattAction action = new ZwGetWattAction();
					action.addParamerter("watt_value", node.getValue());
					sendAction(action);
				}
			}
			break;
		default:
			return super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		return true;
	}

	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mMeterCmdCtrlV1);
		addCommandControl(mMultiSensorCmdCtrl);
		addCommandControl(mZwBasicCmdCtrl);
	}

	/**
	 * Sends parameter 101 as four value bytes: three zero bytes, then reportType as the last byte.
	 */
	public boolean setReportG1(byte reportType) {
		return setReportG1(reportType, false);
	}

	protected boolean setReportG1(byte reportType, boolean isDirectly) {
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_NUMBER, (byte) 0, (byte) 0, (byte) 0, reportType);
		return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
	}

	public boolean setG1IntervalTime(int time) {
		return setG1IntervalTime(time, false);
	}

	/**
	 * Only the low 16 bits of time survive, and the high byte is sent first. For example, 60 gives
	 * {0x3C, 0x00} and goes out as 0x00, 0x3C. 300 goes out as 0x01, 0x2C.
	 */
	protected boolean setG1IntervalTime(int time, boolean isDirectly) {
		byte[] times = { (byte) time, (byte) (time >> 8) };
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER, times[1], times[0]);
		return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
	}

	/**
	 * Writes a single-byte value. The shared configuration control is overwritten by every setter,
	 * so each set is followed at once by its send.
	 */
	protected boolean setG1ThrosPowerChange(byte thro, boolean isDirectly) {
		byte[] v = { thro };
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_POWER_CHANGE_SETTING, v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
	}

	protected boolean setG1ThrosEnergyConsumer(byte thro, boolean isDirectly) {
		byte[] v = { thro };
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_ENERGY_CONSUMED_CHANGE_SETTING, v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, isDirectly);
	}

	@Override
	protected void onCreate(boolean newDevice) {
		// Runs only for a newly added device. The threshold is passed as -1, which is the byte
		// 0xFF, and both configuration writes are sent directly before the status request.
		if (newDevice) {
			setG1ThrosPowerChange((byte) (-1), true);
			setG1IntervalTime(DEFAULT_INTERVAL_TIME, true);
			super.binarySwitchRequestStatus();
		}
	}

	@Override
	protected boolean onDoAction(String action, ZwJsonAction jsonAction) {
		// Wraps the incoming action in a map keyed by the simple class name "ZwJsonAction" and
		// passes it to the watt and energy requests.
		HashMap<String, Object> mOriginalZwJsonActionMap = new HashMap<String, Object>();
		mOriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), jsonAction);
		if (ZwGetWattAction.ACTION_NAME.equals(action)) {
			return getWatt(mOriginalZwJsonActionMap);

		} else if (ZwGetEnergyAction.ACTION_NAME.equals(action)) {
			return getEnergy(mOriginalZwJsonActionMap);
		} else if (ZwConfigurationGetAction.ACTION_NAME.equals(action)) {
			// The parameter must be an Integer. If it is missing, unboxing throws a
			// NullPointerException, and any other type throws a ClassCastException. Only the low
			// byte becomes the parameter number.
			int p = (Integer) jsonAction.getParameter("p_parameter");
			mConfigurationCmdCtrlV1.requestConfigurationCmd((byte) p);
			return sendCommand(mConfigurationCmdCtrlV1, true);
		} else if (ZwSwitchGetAction.ACTION_NAME.equals(action)) {
			// Uses a fresh basic control rather than the registered field.
			ZwBasicCmdCtrl zc = new ZwBasicCmdCtrl();
			zc.reqesutData();
			return sendCommand(zc, true);
		} else {
			return super.onDoAction(action, jsonAction);
		}
	}

	@Override
	public List<String> getPlugActionList() {
		// Builds a new list of four action names on each call.
		List<String> retList = new ArrayList<String>();
		retList.add("SET_ON_OFF_STATUS");
		retList.add("GET_ON_OFF_STATUS");
		retList.add("GET_ENERGY");
		retList.add("GET_WATT");
		return retList;
	}

	/**
	 * Shared throttle state for basic reports. It only holds 0, 1 or 2 between calls.
	 */
	private int ZwBasicCmdCtrlCounter = 0;

	/**
	 * Asks the multilevel sensor for a reading and sends directly. The reply arrives later through
	 * the sensor report branch.
	 */
	public boolean getWatt(HashMap<String, Object> bundle) {
		mMultiSensorCmdCtrl.setExtraInfo(bundle);
		mMultiSensorCmdCtrl.requestSensorInfo();
		return sendCommand(mMultiSensorCmdCtrl, true);
	}

	/**
	 * Requests meter info and sends the meter control directly. The energy value comes back later
	 * through the meter report branch.
	 */
	public boolean getEnergy(HashMap<String, Object> bundle) {
		mMultiSensorCmdCtrl.setExtraInfo(bundle);
		mMeterCmdCtrlV1.requestMeterInfo();
		return sendCommand(mMeterCmdCtrlV1, true);
	}

}
