/*
 * Treats a remote Zigbee device as an IAS zone sensor on endpoint 1. The zone control is built in
 * the constructor and set up both in prepare and whenever an endpoint is added. Callers attach
 * their listener through it.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbNetvoxZ302E extends ZBManuDevice {

	private static final byte EP_ID = 1;
	private ZBZoneIASControl mZbZoneIASControl;

	protected ZbNetvoxZ302E(ZB_RemoteDevice parent) {
		super(parent);

		onCreateControl(parent);
	}

	private void onCreateControl(ZB_RemoteDevice parent) {
		mZbZoneIASControl = new ZBZoneIASControl(parent, EP_ID);
	}

	private void onInitControl() {
		mZbZoneIASControl.setCommand();
	}

	/**
	 * Any added endpoint, whatever its id, reruns setup of the one zone control.
	 */
	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();
	}
   public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener){
	   mZbZoneIASControl.setZBZoneIASListener(listener);
   }

}
