/*
 * Drives a wall plug switch that reports on/off state, power and energy, built on the binary power
 * switch base class. onInitAll adds configuration, V1 meter, multilevel sensor and basic controls.
 * onCreate, on first creation only, sends a power-change threshold and a two-byte interval
 * setting, then requests the switch status. onDoAction turns watt, energy, configuration-read and
 * switch-read actions into commands. Replies come back through onDealedDeviceCommand: basic
 * reports become on/off status actions, thinned out by a counter that persists across calls,
 * sensor reports become watt actions and meter reports become energy actions.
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

/**
 * Zw WallPlug.... plug
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 271, productId = 4096, productType = 1536, specificType = 519)
public class ZwDeviceWallPlugPlug extends ZwDevBinaryPowerSwitchPlug {
	public static final byte REPORT_MSRC_WATT = 2;
	public static final byte REPORT_MRC_WATT = 4;
	public static final byte REPORT_MRC_ENERGY = 8;

	private static final byte GROUP1_NUMBER = 101;

	/**
	 * Configuration parameter numbers for the power-change and energy-change thresholds, each
	 * written with a single value byte.
	 */
	private static final byte GROUP1_POWER_CHANGE_SETTING = 43;
	private static final byte GROUP1_ENERGY_CONSUMED_CHANGE_SETTING = 45;
	/**
	 * Interval parameter, written with two value bytes by setG1IntervalTime.
	 */
	private static final byte GROUP1_INTERVAL_TIME_NUMBER = 47;
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	private ZwMeterCmdCtrlV1 mMeterCmdCtrlV1 = new ZwMeterCmdCtrlV1();
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	private int ZwBasicCmdCtrlCounter = 0;// avoid more getBasic is done, only get first's value in this, then sequence getBasic commands will not effect.

	private static final int DEFAULT_INTERVAL_TIME = 60;

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		// Every handled case returns true whatever cmdMth is; only unknown command ids take the
		// superclass result.
		boolean dealed = true;
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID: // basic command class
			// Only a basic message that arrives while the counter is 0 sends a status action.
			// Messages one, two and three move the counter to 1, then 2, then 3, which resets it
			// to 0, so the first, fourth and seventh are sent and the rest are only counted.
			if (ZwBasicCmdCtrlCounter == 0) {
				// Any nonzero set value counts as on; only 0 reports off.
				boolean isOn = mZwBasicCmdCtrl.getSetValue() != 0 ? true : false;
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
			// Advances for every basic command class message, without checking cmdMth, and wraps
			// back to 0 when it reaches 3.
			ZwBasicCmdCtrlCounter++;
			if(ZwBasicCmdCtrlCounter >= 3){
				ZwBasicCmdCtrlCounter = 0;
			}

			break;
		case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor command class
			if (cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
				// The reading comes from the registered sensor control; a null node sends no watt
				// action.
				ZwMultiSensorCmdCtrl.SensorNode node = mMultiSensorCmdCtrl.findCurrentSensorNode();
				if (node != null) {
					Log.i("ttt", "ZwDeviceWallPlugPlug watt: " + node.getValue());
					ZwGetWattAction action = new ZwGetWattAction();
					action.addParamerter("watt_value", node.getValue());
					sendAction(action);
				}
			}
			break;
		case ZwMeterCmdCtrlV1.COMMAND_ID: // meter command class
			if (cmdMth == ZwMeterCmdCtrlV1.METER_REPORT) {
				// Reads the node from the V1 meter control that this plug registers; a null node
				// sends nothing.
				ZwMeterCmdCtrlV1.MeterNode node = mMeterCmdCtrlV1.findCurrentMeterNode();
				if (node != null) {
					Log.i("ttt", "ZwDeviceWallPlugPlug energy: " + node.getValue());
					ZwGetEnergyAction action = new ZwGetEnergyAction();
					action.addParamerter("energy_value", node.getValue());
					sendAction(action);
				}
			}
			break;
		default:
			dealed = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
			break;
		}
		return dealed;
	}

	@Override
	protected void onInitAll() {
		super.onInitAll();

		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mMeterCmdCtrlV1);
		addCommandControl(mMultiSensorCmdCtrl);
		// The basic control must be registered for the basic command class case to read its value.
		addCommandControl(mZwBasicCmdCtrl);
	}

	public boolean setReportG1(byte rp) {
		return setReportG1(rp, false);
	}

	protected boolean setReportG1(byte rp, boolean directly) {
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_NUMBER, (byte) 0, (byte) 0, (byte) 0, rp);

		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	public boolean setG1IntervalTime(int time) {
		return setG1IntervalTime(time, false);
	}

	protected boolean setG1IntervalTime(int time, boolean directly) {
		// Keeps only the low 16 bits of time, low byte at index 0, and they are passed high byte
		// first. For 60 that is 0x00 then 0x3C, and 70000 (0x11170) becomes 0x11 then 0x70.
		byte[] v = new byte[] { (byte) time, (byte) (time >> 8) };

		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER, v[1], v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	protected boolean setG1ThrosPowerChange(byte thro, boolean directly) {
		// The single threshold byte is written as the whole value of the power-change parameter.
		byte[] v = new byte[] { thro };

		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_POWER_CHANGE_SETTING, v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	protected boolean setG1ThrosEnergyConsumer(byte thro, boolean directly) {
		byte[] v = new byte[] { thro };

		// Same single-byte pattern as the power-change setter, but for the energy-change
		// parameter.
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_ENERGY_CONSUMED_CHANGE_SETTING, v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	/**
	 * create will auto call this method, user will only use one time
	 */
	@Override
	protected void onCreate(boolean first) {
		// Acts only when first is true: threshold 0xFF goes first, then interval 60, both
		// directly, and the switch status request comes last.
		if (first) {
			setG1ThrosPowerChange((byte) 0xFF, true);
			setG1IntervalTime(DEFAULT_INTERVAL_TIME, true);// 60
			super.binarySwitchRequestStatus();
		}
	}

	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		// Wraps the incoming action under the key "ZwJsonAction", which getWatt and getEnergy
		// attach to their controls.
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		boolean ret = false;
		if (ZwGetWattAction.ACTION_NAME.equals(actionName)) {
			ret = getWatt(OriginalZwJsonActionMap);
		} else if (ZwGetEnergyAction.ACTION_NAME.equals(actionName)) {
			ret = getEnergy(OriginalZwJsonActionMap);
		} else if (ZwConfigurationGetAction.ACTION_NAME.equals(actionName)) {
			// p_parameter must hold an Integer; it is narrowed to a byte, so 300 would be
			// requested as 44.
			int p = (Integer) action.getParameter("p_parameter");
			mConfigurationCmdCtrlV1.requestConfigurationCmd((byte) p);
			ret = sendCommand(mConfigurationCmdCtrlV1, true);
		} else if (ZwSwitchGetAction.ACTION_NAME.equals(actionName)) {
			// A fresh basic control is used, so its answer still reaches mZwBasicCmdCtrl's
			// handling via the basic command class case and the counter.
			ZwBasicCmdCtrl zc = new ZwBasicCmdCtrl();
			zc.reqesutData();
			ret = sendCommand(zc, true);
		} else {
			ret = super.onDoAction(actionName, action);
		}
		return ret;
	}

	@Override
	public List<String> getPlugActionList() {
		// A new list is built on each call; unlike the other plugs in this package, it names no
		// auto-report actions.
		List<String> retList = new ArrayList<String>();
		retList.add("SET_ON_OFF_STATUS");
		retList.add("GET_ON_OFF_STATUS");
		retList.add("GET_ENERGY");
		retList.add("GET_WATT");
		return retList;
	}

	public boolean getWatt(HashMap<String, Object> map) {
		// Attaches the action map as extra info before building the request, so the sensor command
		// carries it when sent directly.
		mMultiSensorCmdCtrl.setExtraInfo(map);
		mMultiSensorCmdCtrl.requestSensorInfo();
		return sendCommand(mMultiSensorCmdCtrl, true);
	}

	public boolean getEnergy(HashMap<String, Object> map) {
		// Same order as getWatt: extra info first, then the V1 meter request, sent directly.
		mMeterCmdCtrlV1.setExtraInfo(map);
		mMeterCmdCtrlV1.requestMeterInfo();
		return sendCommand(mMeterCmdCtrlV1, true);
	}
}
