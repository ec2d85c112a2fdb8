/*
 * Device contract typed by its info and command classes: expose the info, handle an incoming
 * command, and send one, with or without a command id.
 */
package com.valnofen.local.device;

import com.valnofen.datadealer.DeviceCommand;
import com.valnofen.objects.IObject;

public interface IDevice<D extends IDeviceInfo, T extends DeviceCommand>
		extends IObject {
	public D getDeviceInfo();

	public boolean dealingDeviceCommand(T command);

	public boolean sendDeviceCommand(T command);

	public boolean sendDeviceCommand(int commandId, T command);
}
