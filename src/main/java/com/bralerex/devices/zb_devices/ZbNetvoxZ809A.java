/*
 * Models a metered on/off switch on endpoint 1. Its basic, on/off and simple-metering controls are
 * built in the constructor and set up together by prepare or by any endpoint addition. The request
 * methods ask the meter control for new readings, and the string getters format whatever that
 * control currently returns.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.android.netcmd.zbcontrol.ZBSimpleMeterCmdControl;

public class ZbNetvoxZ809A extends ZBManuDevice {
	private static final byte EP_ID = 1;
	private ZBBasicControl mBasicControl;
	private ZBGenOnOffControl mGenOnOffControl;
	private ZBSimpleMeterCmdControl mSimpleMeterCmdControl;

	public ZbNetvoxZ809A(ZB_RemoteDevice parent) {
		super(parent);
		createControl(parent);
	}

	private void createControl(ZB_RemoteDevice parent) {
		mBasicControl = new ZBBasicControl(parent, EP_ID);
		mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
		mSimpleMeterCmdControl = new ZBSimpleMeterCmdControl(parent, EP_ID);
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	public ZBGenOnOffControl getGenOnOffControl() {
		return mGenOnOffControl;
	}

	public ZBBasicControl getBasicControl() {
		return mBasicControl;
	}

	/**
	 * Float division keeps the fraction, so a summation of 2500 yields "2.5KwH" instead of a
	 * truncated 2.
	 */
	public String getPowerConsume() {
		return (mSimpleMeterCmdControl.getSummationDelivered() / 1000.0f) + "KwH";
	}

	public String getPowerWatte() {
		return mSimpleMeterCmdControl.getInstantaneous() + " W";
	}
	public void requestPowerConsume(){
		mSimpleMeterCmdControl.requestSummationDelivered();
	}
	public void requestPowerWatt(){
		mSimpleMeterCmdControl.requestInstantaneous();
	}
	private void onInitControl() {
		mGenOnOffControl.setCommand();
		mBasicControl.setCommand();
		mSimpleMeterCmdControl.setCommand();
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();

	}
}
