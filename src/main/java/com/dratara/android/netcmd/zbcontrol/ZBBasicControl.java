/*
 * Wraps a ZBBasicCmds command for one remote device endpoint, exposing requests and reads for the
 * device's version numbers, manufacturer name, model identifier, data code and power source, plus
 * enable and factory-reset commands. Each request method calls setCommand(), checks that the
 * inherited command is non-null, queues one request on it and calls sendNetCommand(). The getters
 * send nothing themselves: they return whatever the command object already holds, or 0 or "" when
 * there is no command. Every public method holds the monitor of this, so setCommand and the send
 * never interleave between threads.
 */
package com.dratara.android.netcmd.zbcontrol;

import android.util.Log;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBasicCmds;

public class ZBBasicControl extends ZBNetCommandControl<ZBBasicCmds> {

	/**
	 * Used only by the verbose log call in getModelIndentifier.
	 */
	private String tag = "zigbee";
	
	public ZBBasicControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev,endPoint,ZBBasicCmds.COMMAND_ID);
	}

	/**
	 * Nothing is queued when a command is set here, unlike the door-lock and level controls.
	 */
	@Override
	protected void onSetCommand() {
		
	}
	
	public void requestZCLVersion(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestZCLVersion();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Falls back to 0 when setCommand leaves command null, so callers cannot tell a missing
	 * command from a reported value of 0.
	 */
	public int getZCLVersion(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getZCLVersion():0;
		}
	}
	
	public void requestApplicationVersion(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestApplicaionVersion();
				sendNetCommand();
			}
		}
	}
	
	public int getApplicationVersion(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getApplicationVersion():0;
		}
	}
	
	public void requestStackVersion(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestStackVersion();
				sendNetCommand();
			}
		}
	}
	
	public int getStatckVersion(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getStackVersion():0;
		}
	}
	
	public void requestHWVersion(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestHWVersion();
				sendNetCommand();
			}
		}
	}
	
	public int getHWVersion(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getHWVersion():0;
		}
	}
	
	public void requestManufacturerName(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestManufacturerName();
				sendNetCommand();
			}
		}
	}
	
	public String getManufacturerName(){
		
		synchronized (this) {
			setCommand();
			return null!=command?command.getManufacturerName():"";
		}
	}
	
	public void requestModelIdentifier(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestModelIdentifier();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * The verbose log line is written only when a command exists; result starts as "" so a null
	 * command yields an empty string, matching the other String getters.
	 */
	public String getModelIndentifier(){
        synchronized ( this ){
		    setCommand();
		    String result = "";
		    if (null!=command){
		        Log.v(tag,"com.dratara.android.netcmd.zbcontrol; ZBBasicControl;");
		        result =   command.getModelIdentifier();
            }
		    return result;
        }
	}
	
	public void requestDataCode(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestDataCode();
				sendNetCommand();
			}
		}
	}
	
	public String getDataCode(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getDataCode():"";
		}
	}
	
	/**
	 * Calls requestPowerSourceType on the command; getPowerType reads the matching
	 * getPowerSourceType value.
	 */
	public void requestPowerType(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.requestPowerSourceType();
				sendNetCommand();
			}
		}
	}
	
	public int getPowerType(){
		synchronized (this) {
			setCommand();
			return null!=command?command.getPowerSourceType():0;
		}
	}
	
	public void setDeviceEnabled(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.setDeviceEnabled();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Despite the get prefix this returns nothing: it queues getDeviceEnabled on the command and
	 * sends it like any other request.
	 */
	public void getDeviceEnabled(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.getDeviceEnabled();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Queues resetToFactoryDefault and sends it at once; there is no confirmation step before the
	 * send.
	 */
	public void reset(){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.resetToFactoryDefault();
				sendNetCommand();
			}
		}
	}
}
