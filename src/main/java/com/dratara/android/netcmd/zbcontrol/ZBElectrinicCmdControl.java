/*
 * Requests and reads electrical measurements (RMS voltage, RMS current and apprent power) through
 * a ZBElectrinicCmds command, and configures attribute reporting. Request methods follow
 * setCommand(), a null check, one request and sendNetCommand(); getters read the command's stored
 * values and fall back to 0. onSetCommand queues all three measurement requests and sends them in
 * a single direct send, and the constructor calls it once. The class implements ZBCommandListener
 * with empty callbacks.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBElectrinicCmds;

public class ZBElectrinicCmdControl extends ZBNetCommandControl<ZBElectrinicCmds> implements ZBBaseCommand.ZBCommandListener{

	public ZBElectrinicCmdControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBElectrinicCmds.COMMAND_ID);
		// onSetCommand checks command for null itself, so calling it from the constructor does
		// nothing unless the superclass constructor already set a command.
		onSetCommand();
	}


	public void requestEleMeasurementRmsVoltage() {
		
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestEleMeasurementRmsVoltage();
				sendNetCommand();
			}
		}
	}
	
	public float getEleMeasurementRmsVoltage() {
		synchronized (this) {
			setCommand();
			return null!=command?command.getMeasurement_rms_voltage():0;
		}
	}
	
	public void requestEleMeasurementCurrent() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestEleMeasurementCurrent();
				sendNetCommand();
			}
		}
	}
	
	public float getEleMeasurementCurrent() {
		synchronized (this) {
			setCommand();
			return null!=command?command.getMeasurement_rms_current():0;
		}
	}
	/**
	 * Three requests are placed on the command in the order apparent, current, voltage before the
	 * single sendNetCommandDirectly call.
	 */
	@Override
	protected void onSetCommand() {
		if(null!=command){
			synchronized (this) {
				command.requestEleMeasurementApprent();
				command.requestEleMeasurementCurrent();
				command.requestEleMeasurementRmsVoltage();
				sendNetCommandDirectly();
			}
		}
	}
	/**
	 * Both listener callbacks are empty, so a parsed reply triggers no action in this class.
	 */
	@Override
	public void parseredGeneric(ZBBaseCommand command,
			int whichAttributeId, boolean isSucceed, int sourceDeviceId) {
		
	}
	@Override
	public void parseredSpecific(ZBBaseCommand command,
			byte commandId, byte[] content, boolean isSucceed, int sourceDeviceId) {
		
	}
	/**
	 * Sends command.requestIdentify; the method name says ModelIdentify but the command call is
	 * the generic identify request.
	 */
	public void requestModelIdentify(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestIdentify();
				sendNetCommand();
			}
		}
	}
	public void requestEleMeasurementApprent() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestEleMeasurementApprent();
				sendNetCommand();
			}
		}
	}
	/**
	 * Returns 0 when there is no command; the value comes from getMeasurement_rms_apprent_power.
	 */
	public float getElemeasurementApprent() {
		 synchronized (this) {
			setCommand();
			return null!=command? command.getMeasurement_rms_apprent_power():0;
		}
	}
	/**
	 * reportableChange is cut to its low 16 bits, e.g. 0x1234 becomes {0x34, 0x12}.
	 */
	public void setReportTime(int clusterId ,byte attriId,int maxInterver,int minInterver,int timeOutTaken,int reportableChange){
		synchronized (this) {
			setCommand();
			// reportable change as two little-endian bytes
			byte[] reportableChangeBytes = new byte[2];
			reportableChangeBytes[0] = (byte) reportableChange;
			reportableChangeBytes[1] = (byte) (reportableChange >> 8);
			// The two bytes are built even when command is null; nothing is sent in that case.
			if(null!=command){
				command.setReportTime(clusterId,attriId, maxInterver, minInterver, timeOutTaken, reportableChangeBytes);
				sendNetCommand();
			}
		}
	}
	
}
