/*
 * Handles a device that carries an IAS zone on endpoint 1 and a temperature sensor on endpoint 3.
 * Both controls are built in the constructor and set up together in prepare or on any endpoint
 * addition. Callers attach a zone listener, and they poll temperature through a request method and
 * a unit-suffixed getter.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBTemperatureCfgControl;
import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbNetvoxZB01C extends ZBManuDevice {

	public static final byte EP_ZONE = 1;
	public static final byte EP_TMEPERATURE = 3;
	private ZBZoneIASControl mZoneIASControl;
	private ZBTemperatureCfgControl mTemperatureCfgControl;

	protected ZbNetvoxZB01C(ZB_RemoteDevice parent) {
		super(parent);

		onCreateControls(parent);
	}

	private void onCreateControls(ZB_RemoteDevice parent) {
		mZoneIASControl = new ZBZoneIASControl(parent, EP_ZONE);
		mTemperatureCfgControl = new ZBTemperatureCfgControl(parent, EP_TMEPERATURE);
	}

	/**
	 * Ignores which endpoint arrived, so adding either endpoint reruns setup for both controls.
	 */
	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	private void onInitControl() {
		mZoneIASControl.setCommand();
		mTemperatureCfgControl.setCommand();
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();
	}

	public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener) {
		mZoneIASControl.setZBZoneIASListener(listener);
	}

	public void requestTemperature() {
		mTemperatureCfgControl.requestTemperature();
	}

	public String getTemperature() {
		return mTemperatureCfgControl.getTemperature() + " ℃";
	}
}
