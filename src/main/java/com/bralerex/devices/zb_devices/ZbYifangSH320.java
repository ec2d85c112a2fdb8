/*
 * Groups on/off, basic and simple-metering controls on endpoint 1, all built in the constructor
 * and set up together by prepare or any endpoint addition. Callers work with the device only
 * through the three exposed controls, and no readings are formatted here.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.android.netcmd.zbcontrol.ZBSimpleMeterCmdControl;

public class ZbYifangSH320 extends ZBManuDevice {
	private static final byte EP_ID = 1;
	private ZBGenOnOffControl mGenOnOffControl;
	private ZBBasicControl mBasicControl;
	private ZBSimpleMeterCmdControl mSimpleMeterCmdControl;

	protected ZbYifangSH320(ZB_RemoteDevice parent) {
		super(parent);
		createControl(parent);
	}

	private void createControl(ZB_RemoteDevice parent) {
		mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
		mBasicControl = new ZBBasicControl(parent, EP_ID);
		mSimpleMeterCmdControl = new ZBSimpleMeterCmdControl(parent, EP_ID);
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	private void onInitControl() {
		mGenOnOffControl.setCommand();
		mBasicControl.setCommand();
		mSimpleMeterCmdControl.setCommand();
	}

	public ZBGenOnOffControl getGenOnOffControl() {
		return mGenOnOffControl;
	}

	public ZBBasicControl getBasicControl() {
		return mBasicControl;
	}

	/**
	 * Returns the simple-metering control built in the constructor.
	 */
	public ZBSimpleMeterCmdControl getGenLevelControlCmdControl() {
		return mSimpleMeterCmdControl;
	}
}
