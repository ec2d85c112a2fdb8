/*
 * Models a metered on/off switch whose basic, on/off and simple-metering controls are all bound to
 * endpoint 10. The three controls are created in the constructor and set up together in prepare or
 * on any endpoint addition. Callers drive the switch through the exposed controls and read energy
 * through request/get pairs, where each getter formats the meter control's current value.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.android.netcmd.zbcontrol.ZBSimpleMeterCmdControl;

public class ZbNetvoxZ800F extends ZBManuDevice {
	private static final byte EP_ID = 10;
	private ZBBasicControl mBasicControl;
	private ZBGenOnOffControl mGenOnOffControl;
	private ZBSimpleMeterCmdControl mSimpleMeterCmdControl;

	public ZbNetvoxZ800F(ZB_RemoteDevice parent) {
		super(parent);
		createControl(parent);
	}

	private void createControl(ZB_RemoteDevice parent) {
		Log.v("ZbMdZ800F createControl", "devuser");
		mBasicControl = new ZBBasicControl(parent, EP_ID);
		mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
		mSimpleMeterCmdControl = new ZBSimpleMeterCmdControl(parent, EP_ID);
	}

	public ZBGenOnOffControl getGenOnOffControl() {
		return mGenOnOffControl;
	}

	public ZBBasicControl getBasicControl() {
		return mBasicControl;
	}

	/**
	 * Divides the summation by 1000 in float, so a summation of 12345 becomes "12.345KwH"; unlike
	 * the watt getter, no space comes before the unit.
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
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControl();

	}
}
