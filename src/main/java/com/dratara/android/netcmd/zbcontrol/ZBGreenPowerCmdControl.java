/*
 * Sends on, off and toggle commands through a ZBGreenPowerCmds command, each after setCommand()
 * and a null check, then sendNetCommand(). onSetCommand is empty, so nothing is queued when a
 * command is set.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBGreenPowerCmds;

public class ZBGreenPowerCmdControl extends ZBNetCommandControl<ZBGreenPowerCmds> {

	public ZBGreenPowerCmdControl(ZB_RemoteDevice _dev, byte endPoint) {
		// Passes the literal 33 where the other controls pass their command class's COMMAND_ID.
		super(_dev, endPoint, 33);
	}

	public void trunOff() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.trunOff();
				sendNetCommand();
			}
		}
	}

	public void trunOn() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.trunOn();
				sendNetCommand();
			}
		}
	}

	public void toggle() {
		synchronized (this) {
			setCommand();
			if(null!=command){
				command.toggle();
				sendNetCommand();
			}
		}
	}
	@Override
	protected void onSetCommand() {
	}

}
