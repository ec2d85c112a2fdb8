/*
 * Drives three on/off endpoints, 1 to 3, each backed by its own on/off control. Setup is per
 * endpoint: an added endpoint sets up only its matching control, while prepare sets up all three
 * in order. One listener can be shared across the three controls.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.bralerex.netcommand.zb.ZBGenOnOffCmds;

public class ZbNetvoxZB02C extends ZBManuDevice {

	private static final byte EP_TOGGLE1 = 1;
	private static final byte EP_TOGGLE2 = 2;
	private static final byte EP_TOGGLE3 = 3;
	private ZBGenOnOffControl mEp1Control;
	private ZBGenOnOffControl mEp2Control;
	private ZBGenOnOffControl mEp3Control;

	protected ZbNetvoxZB02C(ZB_RemoteDevice parent) {
		super(parent);
		createControls(parent);
	}

	private void createControls(ZB_RemoteDevice parent) {
		mEp1Control = new ZBGenOnOffControl(parent, EP_TOGGLE1);
		mEp2Control = new ZBGenOnOffControl(parent, EP_TOGGLE2);
		mEp3Control = new ZBGenOnOffControl(parent, EP_TOGGLE3);
	}

	/**
	 * Endpoint ids outside 1 to 3 fall to the default case and do nothing; an added endpoint 4,
	 * for example, sets up no control.
	 */
	private void onInitControls(byte epId) {
		switch (epId) {
		case EP_TOGGLE1:
			mEp1Control.setCommand();
			break;
		case EP_TOGGLE2:
			mEp2Control.setCommand();
			break;
		case EP_TOGGLE3:
			mEp3Control.setCommand();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControls(ep.getEndpointId());
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControls(EP_TOGGLE1);
		onInitControls(EP_TOGGLE2);
		onInitControls(EP_TOGGLE3);
	}

	/**
	 * Registers the same listener object on all three controls.
	 */
	public void setOnOffCommandsListener(ZBGenOnOffCmds.OnOffCommandListener listener) {
		mEp1Control.setOnOffCommandListener(listener);
		mEp2Control.setOnOffCommandListener(listener);
		mEp3Control.setOnOffCommandListener(listener);
	}
}
