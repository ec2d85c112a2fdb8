/*
 * Abstract device base that keeps the info object which getDeviceInfo returns.
 */
package com.valnofen.local.device;

import com.valnofen.datadealer.DeviceCommand;

public abstract class BaseDevice<D extends IDeviceInfo, T extends DeviceCommand>
		implements IDevice<D, T> {

	protected D mDevInfo;

	protected void setDeviceInfo(D info) {
		mDevInfo = info;
	}

	@Override
	public D getDeviceInfo() {
		// Null until a subclass calls setDeviceInfo.
		return mDevInfo;
	}

}
