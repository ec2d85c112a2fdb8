/*
 * Drives a Z-Wave energy switch. It registers association, all-switch, configuration, meter V3,
 * basic and multilevel sensor controls beyond the parent's. Three configuration parameters are
 * pushed at creation and again in a 30-step cycle driven by incoming commands. On and off actions
 * open or close the binary switch and then request its status. Basic, binary switch and electric
 * meter reports become on/off status or value actions. Commands not marked handled also go to the
 * parent, and the setters write named parameters through the shared configuration control.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import android.util.Log;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwNewValueAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV3;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x0149, productId = 0x0304, productType = 0x1224, specificType = 0x021e)
public class ZwWidomEnergySwitch extends ZwDevBinarySwitchNoSpecificPlug {

	protected ZwAssociationCmdCmdCtrlV2 mZwAssociationCmdCtrlV2 = new ZwAssociationCmdCmdCtrlV2();
	protected ZwAllSwitchCmdCtrlV1 mZwAllSwitchCmdCtrlV1 = new ZwAllSwitchCmdCtrlV1();
	protected ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	protected ZwMeterCmdCtrlV3 mZwMeterCmdCtrlV3 = new ZwMeterCmdCtrlV3();
	protected ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	protected ZwMultiSensorCmdCtrl mZwMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();

	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mZwAssociationCmdCtrlV2);
		addCommandControl(mZwAllSwitchCmdCtrlV1);
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mZwMeterCmdCtrlV3);
		addCommandControl(mZwBasicCmdCtrl);
		addCommandControl(mZwMultiSensorCmdCtrl);
	}

	/**
	 * Counts every incoming device command so that reportConfig can re-send its parameters
	 * periodically.
	 */
	private int counter = 0;

	@Override
	protected void onCreate(boolean newDevice) {
		// Unlike a newDevice check, the three parameters are sent on every creation.
		super.onCreate(newDevice);

		reportConfig(0);
		reportConfig(1);
		reportConfig(2);

	}

	// Sends one of three configuration parameters, chosen by n modulo 30
	void reportConfig(int n) {
		// Counter trace: n values 0, 1 and 2 send parameters 46, 50 and 47, and 3 to 29 send
		// nothing. At 30 the cycle restarts, so commands 30, 31 and 32 re-send. If the counter
		// ever passes Integer.MAX_VALUE, n becomes negative, its remainders are negative, and no
		// branch matches.
		if (n % 30 == 0) {
			mConfigurationCmdCtrlV1.setConfigurationCmd((byte) 46, (byte) 1);

			sendCommand(mConfigurationCmdCtrlV1, true);
		} else if (n % 30 == 1) {
			mConfigurationCmdCtrlV1.setConfigurationCmd((byte) 50, (byte) 0x3e);

			sendCommand(mConfigurationCmdCtrlV1, true);
		} else if (n % 30 == 2) {
			mConfigurationCmdCtrlV1.setConfigurationCmd((byte) 47, (byte) 1);

			sendCommand(mConfigurationCmdCtrlV1, true);
		}
	}

	@Override
	protected boolean onDoAction(String action, ZwJsonAction jsonAction) {
		HashMap<String, Object> mOriginalZwJsonActionMap = new HashMap<String, Object>();
		mOriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), jsonAction);
		// Only switch on and switch off are handled, and the result is the status request's
		// return, not the open/close result. Every other action returns false without reaching the
		// parent.
		boolean isRequested = false;
		if (ZwSwitchOnAction.ACTION_NAME.equals(action)) {
			super.binarySwitchOpen(mOriginalZwJsonActionMap);
			isRequested = super.binarySwitchRequestStatus();
		} else if (ZwSwitchOffAction.ACTION_NAME.equals(action)) {
			super.binarySwitchClose(mOriginalZwJsonActionMap);
			isRequested = super.binarySwitchRequestStatus();
		}
		return isRequested;
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		boolean isBeDeal = false;
		// Runs before dispatch, so every command advances the cycle, including ones later handed
		// to the parent.
		reportConfig(counter++);
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID: // basic

			// Handles any basic method and casts ctrl, so the dispatching control must be a
			// ZwBasicCmdCtrl.
			boolean isOn = ((ZwBasicCmdCtrl) ctrl).getReportValue() == 0 ? false : true;
			Log.d("dex_zw_zwave", "ONOFF : " + isOn);
			ZwGetDevOnOffStatusAction action = new ZwGetDevOnOffStatusAction();
			action.addParamerter("on_off_status", isOn ? "on" : "off");
			sendAction(action);
			isBeDeal = true;
			break;
		case ZwBinarySwitchCmdCtrlV1.COMMAND_ID: // binary switch
			Log.d("dex_zw_zwave", "case ZwBinarySwitchCmdCtrlV1");

			// Only a report is marked handled. Other binary switch methods still go to the parent.
			if (cmdMth == ZwBinarySwitchCmdCtrlV1.SWITCH_BINARY_REPORT) {
				int level = ByteUtils.getInteger(((ZwBinarySwitchCmdCtrlV1) ctrl).getCurLevel());

				if (level != 0) {
					ZwGetDevOnOffStatusAction action0 = new ZwGetDevOnOffStatusAction();
					action0.addParamerter("on_off_status", "on");
					sendAction(action0);
				} else {
					ZwGetDevOnOffStatusAction action1 = new ZwGetDevOnOffStatusAction();
					action1.addParamerter("on_off_status", "off");
					sendAction(action1);
				}
				isBeDeal = true;
			}

			break;
		case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor
			if (cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT) {
				// The looked-up node is discarded and isBeDeal stays false, so the parent also
				// processes sensor reports.
				mZwMultiSensorCmdCtrl.findCurrentSensorNode();
			}
			break;
		case ZwMeterCmdCtrlV1.COMMAND_ID: // meter
			Log.d("dex_zw_zwave", "ZwMeterCmdCtrlV3");
			if (cmdMth == ZwMeterCmdCtrlV1.METER_REPORT) {

				Log.d("dex_zw_zwave", "METER_REPORT");
				// Casts ctrl to the V3 meter control, so a meter command must arrive through a
				// ZwMeterCmdCtrlV3 or the cast throws. Meter reports leave isBeDeal false and are
				// also passed to the parent.
				ZwMeterCmdCtrlV3.MeterNode node = ((ZwMeterCmdCtrlV3) ctrl).findCurrentMeterNode();
				if (node != null) {

					Log.e("dex_zw_zwave", "node: " + node.getValue() + " " + node.getScaleString() + " metertype: "
							+ (int) node.getMeterType() + " meterscale " + node.getMeterScale());

					// Non-electric meter types are ignored. Among electric scales, W, kWh, volt,
					// ampere and power factor each send a value action, while kVAh and pulse are
					// only logged.
					if (node.getMeterType() == ZwMeterCmdCtrlV1.METER_TYPE_ELECTRIC) { // electric meter
						switch (node.getScale()) {
						case ZwMeterCmdCtrlV3.SCALE_WATT: // W
							ZwNewValueAction actionW = new ZwNewValueAction();
							actionW.addPower(node.getValue());
							sendAction(actionW);
							Log.e("dex_zw_report_zwave",
									"DEVICE " + mParent.getDeviceId() + " " + roundThreeDecimals(node.getValue()) + " W");

							break;
						case ZwMeterCmdCtrlV3.SCALE_kWh: // kWh
							Log.e("dex_zw_report_zwave",
									"DEVICE " + mParent.getDeviceId() + " " + roundThreeDecimals(node.getValue()) + " kWh");
							ZwNewValueAction action0 = new ZwNewValueAction();
							action0.addEnergy(node.getValue());
							sendAction(action0);

							break;
						case ZwMeterCmdCtrlV3.SCALE_VOLT: // volt
							Log.e("dex_zw_report_zwave", "DEVICE " + mParent.getDeviceId() + " "
									+ roundThreeDecimals(node.getValue()) + " SCALE_VOLT");
							ZwNewValueAction actionV = new ZwNewValueAction();
							actionV.addVoltage(node.getValue());
							sendAction(actionV);

							break;
						case ZwMeterCmdCtrlV3.SCALE_kVAh: // kVAh
							Log.e("dex_zw_report_zwave",
									"DEVICE " + mParent.getDeviceId() + " " + node.getValue() + " kVAh");

							break;
						case ZwMeterCmdCtrlV3.SCALE_PULSE: // pulse
							Log.e("dex_zw_report_zwave", "DEVICE " + mParent.getDeviceId() + " "
									+ roundThreeDecimals(node.getValue()) + " Pulse");

							break;
						case ZwMeterCmdCtrlV3.SCALE_AMPERE: // ampere
							Log.e("dex_zw_report_zwave", "DEVICE " + mParent.getDeviceId() + " "
									+ roundThreeDecimals(node.getValue()) + " SCALE_AMPERE");
							ZwNewValueAction actionA = new ZwNewValueAction();
							actionA.addCurrent(node.getValue());
							sendAction(actionA);
							break;
						case ZwMeterCmdCtrlV3.SCALE_POWER_FACTOR: // power factor
							Log.e("dex_zw_report_zwave", "DEVICE " + mParent.getDeviceId() + " "
									+ roundThreeDecimals(node.getValue()) + " SCALE_POWER_FACTOR");
							ZwNewValueAction actionPF = new ZwNewValueAction();
							actionPF.addPowerFactor(node.getValue());
							sendAction(actionPF);
							break;
						default:
							Log.e("dex_zw_zwave", "METERSCALE non gestito");
							break;
						}
					}
				} else {
					Log.d("dex_zw_zwave", "null node");
				}
			}
			break;
		}

		if (!isBeDeal) {
			isBeDeal = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		return isBeDeal;
	}

	private float roundThreeDecimals(float d) {
		// Keeps two decimals: 1.23456 becomes 123.456, which rounds to 123, giving 1.23. The
		// result is only used in log text.
		float threeDecimal = (float) (Math.round(d * 100.0) / 100.0);
		return threeDecimal;
	}

	private byte NOMINAL_VOLTAGE = 0x30;
	private byte FALL_IN_MAX_VOLTAGE = 0x31;
	private byte VARIATION_INSTANTANEOUS_POWER = 0x2D;
	private byte UP_POWER_LEVEL = 0x23;
	private byte OVER_CURRENT_LEVEL = 0x1E;

	public void setNominalVoltage(int volt) {
		// Sends two value bytes, the second element of ByteUtils.getBytes first, so which bits go
		// out depends on that helper's byte order.
		byte[] p1 = ByteUtils.getBytes(volt);
		mConfigurationCmdCtrlV1.setConfigurationCmd(NOMINAL_VOLTAGE, p1[1], p1[0]);
		sendCommand(mConfigurationCmdCtrlV1, true);
	}

	public void setFallInMaxVoltage(int percent) {
		// The cast keeps only the low 8 bits, so 300 is sent as 44.
		mConfigurationCmdCtrlV1.setConfigurationCmd(FALL_IN_MAX_VOLTAGE, (byte) percent);
		sendCommand(mConfigurationCmdCtrlV1, true);
	}

	public void setVariationInstantaneousPower(int percentPower) {
		mConfigurationCmdCtrlV1.setConfigurationCmd(VARIATION_INSTANTANEOUS_POWER, (byte) percentPower);

		sendCommand(mConfigurationCmdCtrlV1, true);
	}

	public void setUPPowerLevel(int level) {
		// Same two-byte ordering as setNominalVoltage, taken from ByteUtils.getBytes.
		byte[] p1 = ByteUtils.getBytes(level);
		mConfigurationCmdCtrlV1.setConfigurationCmd(UP_POWER_LEVEL, p1[1], p1[0]);
		sendCommand(mConfigurationCmdCtrlV1, true);

	}

	public void setOvercurrentLevel(int level) {
		byte[] p1 = ByteUtils.getBytes(level);
		mConfigurationCmdCtrlV1.setConfigurationCmd(OVER_CURRENT_LEVEL, p1[1], p1[0]);
		sendCommand(mConfigurationCmdCtrlV1, true);

	}
}
