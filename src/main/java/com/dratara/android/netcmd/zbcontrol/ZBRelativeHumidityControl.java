/*
 * Reads relative humidity: requestRelativeHumidity fills and sends a request on the bound command,
 * and getRelativeHumidity reads the value the command holds.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBRelativeHumidityCmds;

public class ZBRelativeHumidityControl extends
		ZBNetCommandControl<ZBRelativeHumidityCmds> {

	public ZBRelativeHumidityControl(ZB_RemoteDevice parent, byte endPointId) {
		super(parent, endPointId, ZBRelativeHumidityCmds.COMMAND_ID);
	}
	

	@Override
	protected void onSetCommand() {
	
	}
	
	public void requestRelativeHumidity(){
		synchronized (this) {
			 setCommand();
			if (command != null) {
				command.requestRelativeHumidity();
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Sends nothing itself, and it returns 0 while no command can be bound.
	 */
	public float getRelativeHumidity(){
		synchronized (this) {
			 setCommand();
			float result=0;
			if (command != null) {
				result = command.getRelativeHumidity();
			}
			return result;
		}
	}	
}
