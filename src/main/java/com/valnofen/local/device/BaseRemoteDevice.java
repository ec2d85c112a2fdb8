/*
 * Adds nothing; subclasses inherit mDevInfo storage and must supply initDevice and the command
 * methods.
 */
package com.valnofen.local.device;

import com.valnofen.datadealer.DeviceCommand;

public abstract class BaseRemoteDevice<D extends IDeviceInfo, T extends DeviceCommand>
		extends BaseDevice<D, T> implements IRemoteDevice<D, T> {

}
