/*
 * Handles one on/off control on endpoint 1, which is set up when prepare runs or when endpoint 1
 * is added; any other added endpoint is ignored.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.android.netcmd.zbcontrol.ZBGreenPowerCmdControl;

public class ZbYifangSH360 extends ZBManuDevice {
	private static final byte EP_ID1 = 1;
	private ZBGreenPowerCmdControl mZBGreenPowerCmdControl;
	private ZBGenOnOffControl mZBGenOnOffControl;

	protected ZbYifangSH360(ZB_RemoteDevice parent) {
		super(parent);
		createControls(parent);
	}

	private void createControls(ZB_RemoteDevice parent) {
		mZBGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID1);
	}

	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControls(ep.getEndpointId());
	}

	@Override
	protected void prepare(boolean isInitDevice) {
		onInitControls(EP_ID1);
	}

	/**
	 * Only endpoint 1 has a case; an added endpoint 2, for example, falls to default and sets up
	 * nothing.
	 */
	private void onInitControls(byte epId) {
		switch (epId) {
		case EP_ID1:
			mZBGenOnOffControl.setCommand();
			break;
		default:
			break;
		}
	}

	public ZBGenOnOffControl getZBGenOnOffControl() {
		return mZBGenOnOffControl;
	}

	public ZBGreenPowerCmdControl getZBGreenPowerCmdControl() {
		return mZBGreenPowerCmdControl;
	}

}
