/*
 * Reads three electrical measurement attributes (RMS voltage, RMS current and apparent power) from
 * an endpoint and hands scaled values to one static PowerReportInterface shared by every instance.
 * A request method or onCmdClick stages a read through readCommand, and onCmdClick then passes
 * this object to ep.sendNwtCommand. Read responses and attribute reports both go through
 * parserReadRsp, which stores the raw value in a float field before reporting the scaled one.
 * setReportTime clamps a reporting interval and configures reporting using the parent's
 * manufacturer code.
 */
package com.bralerex.netcommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;

public class ZBElectrinicCmds extends ZBBaseCommand {

	public static final int COMMAND_ID = 2820;
	private float measurement_rms_voltage; //有效电压

	private float measurement_rms_current;//有效电流
	public static final int  ATTRID_ELECTRICAL_MEASUREMENT_RMS_CURRENT = 0x508;
	public static final int ATTRID_ELECTRICAL_MEASUREMENT_RMS_VOLTAGE = 0x505;//有效电压
	
	private float measurement_apprent_power;//视在功率
	public static final int  ATTRID_ELECTRICAL_MEASUREMENT_APPARENT_POWER = 0x50B;

	public static final int ATTRID_ON_OFF = 0x0000;
	public static final int Identify = 0x0003;

	public void requestEleMeasurementRmsVoltage(){
		readCommand(ATTRID_ELECTRICAL_MEASUREMENT_RMS_VOLTAGE);
	}

	public void requestIdentify(){
		readCommand(Identify);
	}

	public void requestEleMeasurementCurrent(){
		readCommand(ATTRID_ELECTRICAL_MEASUREMENT_RMS_CURRENT);
	}
	public void requestEleMeasurementApprent(){
		readCommand(ATTRID_ELECTRICAL_MEASUREMENT_APPARENT_POWER);
	}	
	
	public ZBElectrinicCmds() {
		super(COMMAND_ID);
		addItem("on_off", ATTRID_ON_OFF);
		addItem("electrical_measurement_rms_votage", ATTRID_ELECTRICAL_MEASUREMENT_RMS_VOLTAGE);
		addItem("electrical_measurement_rms_current", ATTRID_ELECTRICAL_MEASUREMENT_RMS_CURRENT);
		addItem("electrical_measurement_rms_apparent_power", ATTRID_ELECTRICAL_MEASUREMENT_APPARENT_POWER);
		addItem("electrical_measurement_rms_identify", Identify);

	}


	/**
	 * Only the three measurement ids stage a read and send it; any other id, or a null ep, does
	 * nothing. Staging has to happen before sendNwtCommand, because the same object is what gets
	 * sent.
	 */
	@Override
	public void onCmdClick(int id) {
		if (ep == null)
			return;
		switch (id) {
			case ATTRID_ELECTRICAL_MEASUREMENT_RMS_VOLTAGE: {
				readCommand(id);
				ep.sendNwtCommand(this);
				break;
			}
			case ATTRID_ELECTRICAL_MEASUREMENT_RMS_CURRENT: {
				readCommand(id);
				ep.sendNwtCommand(this);
				break;
			}
			case ATTRID_ELECTRICAL_MEASUREMENT_APPARENT_POWER: {
				readCommand(id);
				ep.sendNwtCommand(this);
				break;
			}
		}
	}

	@Override
	public String getCmdName() {
		return null;
	}

	public float getMeasurement_rms_voltage() {
		return measurement_rms_voltage;
	}

	public float getMeasurement_rms_current() {
		return measurement_rms_current;
	}

	public float getMeasurement_rms_apprent_power() {
		return measurement_apprent_power;
	}

	/**
	 * Logs every payload byte, then decodes the value with ByteUtils.getLong, which widens to
	 * float. The fields keep the raw unscaled numbers, so the getters return raw values while the
	 * reporter receives scaled ones. Attributes not handled here return false.
	 */
	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		if (bs !=null){
			for(int j=0;j < bs.length;j++){
				Log.d("zigbee","ricisung data[" + j + "]=" + bs[j]);
			}
		}
		switch (attrid) {
			case ATTRID_ELECTRICAL_MEASUREMENT_RMS_CURRENT: {
				measurement_rms_current = ByteUtils.getLong(bs);
				Log.d("zigbee","ricisung Current:"+measurement_rms_current);
				// Float division turns the raw current into the reported one: a raw 152 is
				// reported as 1.52. powerReporter is dereferenced without a null check, so
				// setPowerReporter must be called before any handled response arrives.
				powerReporter.reportRmsCurrent(code, measurement_rms_current/100);
				return true;
			}
			case ATTRID_ELECTRICAL_MEASUREMENT_RMS_VOLTAGE: {
				measurement_rms_voltage = ByteUtils.getLong(bs);
				Log.d("zigbee","ricisung Voltage:"+measurement_rms_voltage);
				// The voltage is divided by 10: a raw 2301 is reported as 230.1.
				powerReporter.reportRmsVoltage(code, measurement_rms_voltage / 10);
				return true;
			}
			case ATTRID_ELECTRICAL_MEASUREMENT_APPARENT_POWER: {
				measurement_apprent_power = ByteUtils.getLong(bs);
				Log.d("zigbee","ricisung Power£º"+ measurement_apprent_power/10);
				// Apparent power is also divided by 10, and report receives the same scaled value
				// that is logged.
				powerReporter.report(code,measurement_apprent_power/10);
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Every method receives an already scaled value, together with the code that was passed to the
	 * parser.
	 */
	public interface PowerReportInterface
	{
		void reportRmsVoltage(int code, float measurement_rms);
		void reportRmsCurrent(int code, float measurement_rms);
		void report(int code, float apprent_power);
	}

	/**
	 * This is static, so one reporter serves all instances, and each call to setPowerReporter
	 * replaces it.
	 */
	public static PowerReportInterface powerReporter = null;
	public static void setPowerReporter(PowerReportInterface pr)
	{
		powerReporter = pr;
	}

	
	public void setReportTime(int attrid,byte data_type,int reportTime ,int min,int max,byte[] data) {
		// Clamps reportTime into [min, max]. With min 10 and max 300, an input of 5 or 10 becomes
		// 10, 120 stays 120, and 400 becomes 300.
		if (reportTime > min) {
			if (reportTime >= max) {
				reportTime = max;
			}
		} else {
			reportTime = min;
		}
		ConfigureNode node = new ConfigureNode();
		node.direction = false;
		node.attrId = attrid;	
		node.dataType = data_type;
		node.minInterval = min;
		// The clamped value becomes the maximum interval, while min is used unchanged as the
		// minimum interval and data as the reportable change.
		node.maxInterval = reportTime;
		node.reportableChange = data;
		// ep is dereferenced without a null check, so an endpoint must be attached before this is
		// called.
		configueReportCommand(ep.getParent().getManuCode(), false, false, node);
	}	


	/**
	 * Reports are parsed exactly like read responses, so they update the same fields and reach the
	 * same reporter.
	 */
	@Override
	protected boolean parserReport(int attrid, byte[] bs, int code) {
		return parserReadRsp(attrid, bs, code);
	}	

}
