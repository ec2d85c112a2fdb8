/*
 * Sets and reads the identify time of a device endpoint through a ZBIdentifyCmds command, each
 * call after setCommand() and a null check.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBIdentifyCmds;

public class ZBIdentifyControl extends ZBNetCommandControl<ZBIdentifyCmds> {

	public ZBIdentifyControl(ZB_RemoteDevice _dev, byte endPoint) {
		super(_dev, endPoint, ZBIdentifyCmds.COMMAND_ID);
	}

	@Override
	protected void onSetCommand() {
	}

	/**
	 * Passes t unchanged to setIdentifyTime and sends it.
	 */
	public void setIdentifyTime(int t){
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.setIdentifyTime(t);
				sendNetCommand();
			}
		}
	}
	
	/**
	 * Returns 0 when there is no command, the same as a stored time of 0.
	 */
	public int getIdentifyTime() {
		synchronized (this) {
			setCommand();
			return null!=command?command.getIdentifyTime():0;
		}
	}

}
