/*
 * Wraps a remote Zigbee device as a window covering: the constructor builds one window-covering
 * control bound to endpoint 1, and prepare later calls setCommand on it.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBWindowCoveringCmdControl;

public class ZbMdRL804RZB extends ZBManuDevice {
	
	private static final byte	EP_1 = 1;
	private static final byte	EP_2 = 2;
	private ZBWindowCoveringCmdControl mZbWindowCoveringCmdControl;

	protected ZbMdRL804RZB(ZB_RemoteDevice parent) {
		super(parent);

		onCreateControlers(parent);
	}
	
	private void onCreateControlers(ZB_RemoteDevice parent) {
		mZbWindowCoveringCmdControl = new ZBWindowCoveringCmdControl(parent,EP_1);
	}
	
	private void onSetControlers() {
		mZbWindowCoveringCmdControl.setCommand();
	}

	/**
	 * The isInitDevice flag is ignored, so setup is the same either way.
	 */
	@Override
	protected void prepare(boolean isInitDevice) {
		onSetControlers();
	}

}
