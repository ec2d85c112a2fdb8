/*
 * Drives one power-metering binary switch plug on top of the binary power switch base class,
 * tagged with the manufacturer and product values in the annotation. onInitAll adds a
 * configuration control and a meter control, and onCreate, on first creation only, sends two
 * configuration settings and then asks for the switch status. A GET_ENERGY action becomes a meter
 * request through getEnergy. The meter report that comes back reaches onDealedDeviceCommand and is
 * sent out as an energy action, while every other command or action goes to the superclass.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import android.util.Log;

import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV2;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Zw G2 sus
 * 
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 134, productId = 18, productType = 3, specificType = 510)
public class ZwDeviceSesG2Plug extends ZwDevBinaryPowerSwitchPlug {
	// default setting = 10
	public static final byte REPORT_MSRC_WATT = 2;
	public static final byte REPORT_MRC_WATT = 4;
	public static final byte REPORT_MRC_ENERGY = 8;

	/**
	 * Configuration parameter number that setReportG1 writes; rp becomes its last value byte.
	 */
	private static final byte GROUP1_NUMBER = 101;

	/**
	 * Configuration parameter number that setG1IntervalTime writes with four value bytes.
	 */
	private static final byte GROUP1_INTERVAL_TIME_NUMBER = 111;
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	private ZwMeterCmdCtrlV2 mMeterCmdCtrlV2 = new ZwMeterCmdCtrlV2();

	private static final int DEFAULT_INTERVAL_TIME = 60;

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		// Starts true, so the meter case counts as handled even when cmdMth is not METER_REPORT or
		// no node is found; only the default branch takes its result from the superclass.
		boolean dealed = true;
		switch (cmdId) {
		case ZwMeterCmdCtrlV1.COMMAND_ID: // meter command class
			if (cmdMth == ZwMeterCmdCtrlV1.METER_REPORT) {
				// The value is read from the registered mMeterCmdCtrlV2, not from ctrl; a null
				// node sends nothing.
				ZwMeterCmdCtrlV2.MeterNode node = mMeterCmdCtrlV2.findCurrentMeterNode();
				if (node != null) {
					Log.i("ttt", "sesG2 energy: " + node.getValue());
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
	}

	/**
	 * The public form passes directly as false; onCreate calls the protected form with true.
	 */
	public boolean setReportG1(byte rp) {
		return setReportG1(rp, false);
	}

	protected boolean setReportG1(byte rp, boolean directly) {
		// Fills the shared configuration control with three zero bytes followed by rp, then
		// returns whatever sendCommand reports.
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_NUMBER, (byte) 0, (byte) 0, (byte) 0, rp);

		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	public boolean setG1IntervalTime(int time) {
		return setG1IntervalTime(time, false);
	}

	protected boolean setG1IntervalTime(int time, boolean directly) {
		byte[] v = ByteUtils.getBytes(time);
		// The four bytes from ByteUtils.getBytes(time) are passed in reverse index order, v[3]
		// first and v[0] last.
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER, v[3], v[2], v[1], v[0]);
		return sendCommand(mConfigurationCmdCtrlV1, directly);
	}

	/**
	 * create will auto call this method, user will only use one time
	 */
	@Override
	protected void onCreate(boolean first) {
		// Acts only when first is true: report setting 10, then interval 60, both sent directly,
		// then the switch status request.
		if (first) {
			setReportG1((byte) 10, true);// 10
			setG1IntervalTime(DEFAULT_INTERVAL_TIME, true);// 60
			super.binarySwitchRequestStatus();
		}
	}

	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		// The incoming action is stored under the key "ZwJsonAction", the class's simple name, and
		// getEnergy attaches this map to the meter control.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		boolean ret = false;
		if (ZwGetEnergyAction.ACTION_NAME.equals(actionName)) {
			ret = getEnergy(OriginalZwJsonActionMap);
		} else {
			ret = super.onDoAction(actionName, action);
		}
		return ret;
	}

	@Override
	public List<String> getPlugActionList() {
		List<String> retList = new ArrayList<String>();
		retList.add("SET_ON_OFF_STATUS");
		retList.add("GET_ON_OFF_STATUS");
		retList.add("GET_ENERGY");
		retList.add("AUTO_REPORT_ENERGY");
		return retList;
	}

	public boolean getEnergy(HashMap<String, Object> map) {
		// Extra info is set before the request, so the map is in place when the command is sent
		// directly.
		mMeterCmdCtrlV2.setExtraInfo(map);
		mMeterCmdCtrlV2.requestMeterInfo();
		return sendCommand(mMeterCmdCtrlV2, true);
	}
}
