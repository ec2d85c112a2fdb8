/*
 * Drives a plug that reports both power and energy, built on the binary power switch base class.
 * onInitAll adds configuration, meter and multilevel sensor controls. onCreate, on first creation
 * only, sends two configuration settings and then requests the switch status. GET_WATT and
 * GET_ENERGY actions become sensor and meter requests through getWatt and getEnergy, and each
 * wakeup notification also triggers getWatt. Replies come back through onDealedDeviceCommand,
 * which turns a sensor report into a watt action and a meter report into an energy action, while
 * everything else goes to the superclass.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import android.util.Log;

import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwGetWattAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SES plug
 * 
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 134, productId = 6, productType = 3, specificType = 503)
public class ZwDeviceSesPlug extends ZwDevBinaryPowerSwitchPlug {
	// default setting = 10
	public static final byte REPORT_MSRC_WATT = 2;
	public static final byte REPORT_MRC_WATT = 4;
	public static final byte REPORT_MRC_ENERGY = 8;

	private static final byte GROUP1_NUMBER = 101;

	private static final byte GROUP1_INTERVAL_TIME_NUMBER = 111;
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	private ZwMeterCmdCtrlV2 mMeterCmdCtrlV2 = new ZwMeterCmdCtrlV2();
	/**
	 * Queried by getWatt, and read back when a multilevel sensor report arrives.
	 */
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	private static final int DEFAULT_INTERVAL_TIME = 60;

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		// Both handled cases return true even when cmdMth does not match or no node is found; only
		// unknown command ids take the superclass result.
		boolean dealed = true;
		switch (cmdId) {
		case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor command class
			if (cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
				// The reading comes from the registered sensor control, not from ctrl; a null node
				// sends no watt action.
				ZwMultiSensorCmdCtrl.SensorNode node = mMultiSensorCmdCtrl.findCurrentSensorNode();
				if (node != null) {
					Log.i("ttt", "ses watt: " + node.getValue());
					ZwGetWattAction action = new ZwGetWattAction();
					action.addParamerter("watt_value", node.getValue());
					sendAction(action);
				}
			}
			break;
		case ZwMeterCmdCtrlV1.COMMAND_ID: // meter command class
			if (cmdMth == ZwMeterCmdCtrlV1.METER_REPORT) {
				// A null meter node means no energy action is sent for this report.
				ZwMeterCmdCtrlV2.MeterNode node = mMeterCmdCtrlV2.findCurrentMeterNode();
				if (node != null) {
					Log.i("ttt", "ses energy: " + node.getValue());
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
		addCommandControl(mMeterCmdCtrlV2);
		addCommandControl(mMultiSensorCmdCtrl);
	}

	@Override
	public void onWakeupNotification() {
		// Passes null as the map; getWatt only issues the sensor request, so every wakeup
		// notification asks for a new power reading.
		getWatt(null);
	}

	public boolean setReportG1(byte rp) {
		return setReportG1(rp, false);
	}

	protected boolean setReportG1(byte rp, boolean directly) {
		// Writes parameter GROUP1_NUMBER as three zero bytes followed by rp on the shared
		// configuration control, then sends it.
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_NUMBER, (byte) 0, (byte) 0, (byte) 0, rp);

		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	public boolean setG1IntervalTime(int time) {
		return setG1IntervalTime(time, false);
	}

	protected boolean setG1IntervalTime(int time, boolean directly) {
		byte[] v = ByteUtils.getBytes(time);
		// The four bytes from ByteUtils.getBytes(time) go in reverse index order, v[3] first and
		// v[0] last.
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER, v[3], v[2], v[1], v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	/**
	 * create will auto call this method, user will only use one time
	 */
	@Override
	protected void onCreate(boolean first) {
		// Acts only when first is true: report setting 10 and interval 60 go out directly before
		// the switch status is requested.
		if (first) {
			setReportG1((byte) 10, true);// 10
			setG1IntervalTime(DEFAULT_INTERVAL_TIME, true);// 60
			super.binarySwitchRequestStatus();
		}
	}

	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		// Wraps the incoming action under the key "ZwJsonAction", its class's simple name.
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		boolean ret = false;
		// Watt is checked before energy, and any other action name falls through to the
		// superclass.
		if (ZwGetWattAction.ACTION_NAME.equals(actionName)) {
			ret = getWatt(OriginalZwJsonActionMap);
		} else if (ZwGetEnergyAction.ACTION_NAME.equals(actionName)) {
			ret = getEnergy(OriginalZwJsonActionMap);
		} else {
			ret = super.onDoAction(actionName, action);
		}
		return ret;
	}

	@Override
	public List<String> getPlugActionList() {
		// A new list is built on each call, and it also names the two auto-report actions.
		List<String> retList = new ArrayList<String>();
		retList.add("SET_ON_OFF_STATUS");
		retList.add("GET_ON_OFF_STATUS");
		retList.add("GET_ENERGY");
		retList.add("GET_WATT");
		retList.add("AUTO_REPORT_ENERGY");
		retList.add("AUTO_REPORT_WATT");
		return retList;
	}

	public boolean getWatt(HashMap<String, Object> map) {
		// Prepares a sensor request on the shared control and sends it directly; the reading
		// arrives later through onDealedDeviceCommand.
		mMultiSensorCmdCtrl.requestSensorInfo();
		return sendCommand(mMultiSensorCmdCtrl, true);
	}

	public boolean getEnergy(HashMap<String, Object> map) {
		// Builds a meter request on the registered V2 meter control and sends it directly; the
		// value returns as a meter report.
		mMeterCmdCtrlV2.requestMeterInfo();
		return sendCommand(mMeterCmdCtrlV2, true);
	}
}
