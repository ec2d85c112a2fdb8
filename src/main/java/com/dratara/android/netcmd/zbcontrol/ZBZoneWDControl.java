/*
 * Warning-device control that sets a warning or squawk command on the bound command and sends it.
 * Both methods drop the call when binding fails.
 */
package com.dratara.android.netcmd.zbcontrol;

import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBZoneWDCmds;

public class ZBZoneWDControl extends ZBNetCommandControl<ZBZoneWDCmds> {

	public ZBZoneWDControl(ZB_RemoteDevice parent, byte endPointId) {
		super(parent, endPointId, ZBZoneWDCmds.COMMAND_ID);
	}

	/**
	 * The mode, strobe level and duration pass through unchanged, and nothing is validated here.
	 */
	public void setWarningControl(byte warningMode, byte strobeLevel,int waringDuration) {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.setWarningCommand(warningMode,
						strobeLevel,waringDuration);
				sendNetCommand();
			}
		}
	}

	public void setSquawkControl(byte squawkMode, byte strobeLevel, byte squawkLevel) {
		synchronized (this) {
			setCommand();
			if (command != null) {
				command.setSquawkCommand(squawkMode,strobeLevel,squawkLevel);
				sendNetCommand();
			}
		}
	}

	/**
	 * No extra setup is needed once the command is bound.
	 */
	@Override
	protected void onSetCommand() {
		
	}

}
