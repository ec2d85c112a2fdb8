/*
 * Presents a remote Zigbee device as a door lock. A single door-lock control on endpoint 1 is
 * created in the constructor and set up by prepare, and callers reach that control through its
 * getter.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBDoorLockCmdControl;

public class ZbMdZbOrshs5230ZB extends ZBManuDevice {

	private static final byte EP = 1;
	private ZBDoorLockCmdControl mZBDoorLockCmdControl;
	
	protected ZbMdZbOrshs5230ZB(ZB_RemoteDevice parent) {
		super(parent);

		onCreateControl(parent);
	}
	
	private void onCreateControl(ZB_RemoteDevice parent) {
		mZBDoorLockCmdControl = new ZBDoorLockCmdControl(parent,EP);
	}
	
	private void onInitControl() {
		mZBDoorLockCmdControl.setCommand();
	}
	
	/**
	 * Returns the control instance built in the constructor.
	 */
	public ZBDoorLockCmdControl getZbDoorLockCmdControl() {
		return mZBDoorLockCmdControl;
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();
	}
}
