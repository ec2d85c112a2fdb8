/*
 * Exposes a temperature and humidity sensor whose two controls share endpoint 10. Both controls
 * are created in the constructor and set up together in prepare or on any endpoint addition. The
 * request methods ask each control for a fresh reading, and the string getters append a unit to
 * whatever value the control currently returns.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBRelativeHumidityControl;
import com.dratara.android.netcmd.zbcontrol.ZBTemperatureCfgControl;

public class ZbNetvoxZ716A extends ZBManuDevice {
	private static final byte EP_ID = 10;
	private ZBTemperatureCfgControl mTemperatureCfgControl;
	private ZBRelativeHumidityControl mRelativeHumidityControl;

	protected ZbNetvoxZ716A(ZB_RemoteDevice parent) {
		super(parent);
		onCreateControl(parent);
	}

	private void onCreateControl(ZB_RemoteDevice parent) {
		mTemperatureCfgControl = new ZBTemperatureCfgControl(parent, EP_ID);
		mRelativeHumidityControl = new ZBRelativeHumidityControl(parent, EP_ID);
	}

	private void onInitControl() {
		mTemperatureCfgControl.setCommand();
		mRelativeHumidityControl.setCommand();
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();
	}

	public void requestTemperature() {
		mTemperatureCfgControl.requestTemperature();
	}

	public void requestHumidity() {
		mRelativeHumidityControl.requestRelativeHumidity();
	}

	/**
	 * Only appends a degree-Celsius suffix to the control's current value; nothing here waits for
	 * an earlier requestTemperature call to be answered.
	 */
	public String getTemperature() {
		return mTemperatureCfgControl.getTemperature() + " ℃";
	}

	public String getHumidity() {
		return mRelativeHumidityControl.getRelativeHumidity() + " %";
	}
	public int getBattLevel(){
		return 0;
	}
}
