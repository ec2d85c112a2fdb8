/*
 * Temperature control: requestTemperature sends a current-temperature request, and getTemperature
 * reads the command's current value, or 0 when unbound.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBTemperatureCfgCmds;

public class ZBTemperatureCfgControl extends
		ZBNetCommandControl<ZBTemperatureCfgCmds> {

	public ZBTemperatureCfgControl(ZB_RemoteDevice parent, byte endPointId) {
		super(parent, endPointId, ZBTemperatureCfgCmds.COMMAND_ID);
	}
	

	@Override
	protected void onSetCommand() {
	
	}
	
	public void requestTemperature(){
		synchronized (this) {
			 setCommand();
			if (command != null) {
				command.requestCurrentTemperature();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * A result of 0 cannot be told apart from a missing command.
	 */
	public float getTemperature(){
		synchronized (this) {
			 setCommand();
			float result=0;
			if (command != null) {
				result = command.getCurrentTemperature();
			}
			return result;
		}
	}
	


	

}
