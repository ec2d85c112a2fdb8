/*
 * Window-covering control in which each action binds the command, sets that action on it and sends
 * it under the object's lock. getCurrentPosition reads the command's stored position without
 * sending anything.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBWindowCoveringCmds;

public class ZBWindowCoveringCmdControl extends
		ZBNetCommandControl<ZBWindowCoveringCmds> {

	public ZBWindowCoveringCmdControl(ZB_RemoteDevice parent, byte endPointId) {
		super(parent, endPointId, ZBWindowCoveringCmds.COMMAND_ID);
	}

	@Override
	protected void onSetCommand() {
	}

	/**
	 * If binding fails, the call is dropped with no error or retry.
	 */
	public void trunUp() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.trunUp();
				sendNetCommand();
			}
		}
	}

	public void trunDown() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.trunDown();
				sendNetCommand();
			}
		}
	}

	public void stop() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.stopAction();
				sendNetCommand();
			}
		}
	}

	public void requestCurrentPosition() {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.requestCurrentPosition();
				sendNetCommand();
			}
		}
	}

	/**
	 * Returns 0 when unbound, and 0 is also a possible position value.
	 */
	public int getCurrentPosition() {
		synchronized (this) {
			setCommand();
			int result=0;
			if (command != null) {
				result = command.getCurrentPosition();
			}
			return result;
		}
	}

}
