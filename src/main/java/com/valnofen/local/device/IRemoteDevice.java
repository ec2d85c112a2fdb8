/*
 * Remote device that adds initDevice, which receives its manager and a serial-init flag.
 */
package com.valnofen.local.device;

import com.valnofen.datadealer.DeviceCommand;

public interface IRemoteDevice<D extends IDeviceInfo, T extends DeviceCommand>
		extends IDevice<D, T> {
	public void initDevice(IDeviceManager<D, T, ?> dm, boolean isSerialInit);
}
