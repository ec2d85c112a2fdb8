/*
 * Represents a smart plug on endpoint 1 with basic, on/off and electrical-measurement controls.
 * The controls are built in the constructor and set up together by prepare or any endpoint
 * addition. Instance methods request and read voltage, current and apparent power through the
 * measurement control, and they configure reporting for three attributes. A static frame handler,
 * usable without an instance, picks one of those attributes out of a raw ZCL frame, scales it and
 * passes it to the shared power reporter keyed by device id.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBElectrinicCmdControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.utils.ByteUtils;
import com.bralerex.netcommand.zb.ZBElectrinicCmds;

public class ZbRicisung7AB9_plug extends ZBManuDevice {

	private static final byte EP_ID = 1;
	private ZBBasicControl mBasicControl;
	private ZBGenOnOffControl mGenOnOffControl;
	private ZBElectrinicCmdControl mElecrinicCmdControl;

	protected ZbRicisung7AB9_plug(ZB_RemoteDevice parent) {
		super(parent);

		createControl(parent);
	}

	private void createControl(ZB_RemoteDevice parent) {
		mBasicControl = new ZBBasicControl(parent, EP_ID);
		mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
		mElecrinicCmdControl = new ZBElectrinicCmdControl(parent, EP_ID);
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	private void onInitControl() {
		mGenOnOffControl.setCommand();
		mBasicControl.setCommand();
		mElecrinicCmdControl.setCommand();
	}

	public ZBGenOnOffControl getGenOnOffControl() {
		return mGenOnOffControl;
	}

	public ZBBasicControl getBasicControl() {
		return mBasicControl;
	}

	public ZBElectrinicCmdControl getElectrinicCmdControl() {
		return mElecrinicCmdControl;
	}

	public void requestRmsVoltage() {
		mElecrinicCmdControl.requestEleMeasurementRmsVoltage();
	}

	public void requestRmsCurrent() {
		mElecrinicCmdControl.requestEleMeasurementCurrent();
	}

	public void requestRmsAppArentPower() {
		mElecrinicCmdControl.requestEleMeasurementApprent();
	}

	public float getRmsVoltage() {
		return mElecrinicCmdControl.getEleMeasurementRmsVoltage();
	}

	public float getRmsCurrent() {
		return mElecrinicCmdControl.getEleMeasurementCurrent();
	}

	public void requestModelIdentify() {
		mElecrinicCmdControl.requestModelIdentify();
	}

	public float getRmsAppArentPower() {
		return mElecrinicCmdControl.getElemeasurementApprent();
	}

	/**
	 * Configures reporting for attributes 1285, 1288 and 1291, passing the given seconds in two
	 * argument positions with a fixed 20 between them, followed by the caller's reportable change.
	 * The third attribute uses type byte 0x29 and the other two use 0x21.
	 */
	public void setIntervalTime(int seconds, int reportablechange) {
		mElecrinicCmdControl.setReportTime(1285, (byte) 0x21, seconds, 20, seconds, reportablechange);
		mElecrinicCmdControl.setReportTime(1288, (byte) 0x21, seconds, 20, seconds, reportablechange);
		mElecrinicCmdControl.setReportTime(1291, (byte) 0x29, seconds, 20, seconds, reportablechange);
	}
	
	/**
	 * These public fields hold the same attribute ids and type bytes that setIntervalTime and
	 * handleIncomingFrame write out as literals.
	 */
	public final int attrId = 1285;
	public final byte dataType = 0x21;
	public final int attrId1 = 1288;
	public final int attrId2 = 1291;

	public final byte dataType1 = 0x29;

	/**
	 * Returns true only when the frame matches one of the two accepted shapes and carries
	 * attribute 1285, 1288 or 1291; null input, other lengths, other attributes or any exception
	 * all give false.
	 */
	public static boolean handleIncomingFrame(int deviceId, byte[] zcl_frame) {
		boolean bRet = false;
		int value_index = -1;
		try {
			if (zcl_frame != null) {
				// the attribute value sits at a different offset in reports and in read responses
				if (zcl_frame.length == 8 && zcl_frame[2] == 10) {
					value_index = 6;
				} else if (zcl_frame.length == 9 && zcl_frame[2] == 1 && zcl_frame[5] == 0) {
					value_index = 7;
				}

				if (value_index != -1) {
					// Bytes 3 and 4 form the attribute id, and the two bytes starting at
					// value_index form its raw value.
					int type = ByteUtils.getInteger(zcl_frame[3], zcl_frame[4]);

					switch (type) {
					case 1285:
					case 1288:
					case 1291:
						// Scaling differs per attribute: a raw 2305 reports 230.5 for 1285, a raw
						// 1500 reports 1.5 for 1288, and a raw 1200 reports 120.0 for 1291.
						float val = ByteUtils.getInteger(zcl_frame[value_index], zcl_frame[value_index + 1]);
						if (type == 1285) {
								Log.d("zigbee", "Reporting ZbRicisung7AB9_plug V " + (val / 10.0f));
								ZBElectrinicCmds.powerReporter.reportRmsVoltage(deviceId, val / 10.0f);
						} else if (type == 1288) {
							Log.d("zigbee", "Reporting ZbRicisung7AB9_plug A " + (val / 1000.0f));
							ZBElectrinicCmds.powerReporter.reportRmsCurrent(deviceId, val / 1000.0f);
						} else if (type == 1291) {
							Log.d("zigbee", "Reporting ZbRicisung7AB9_plug W " + (val/10.0f));
							ZBElectrinicCmds.powerReporter.report(deviceId, (val / 10.0f));
						}
						bRet = true;
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
}
