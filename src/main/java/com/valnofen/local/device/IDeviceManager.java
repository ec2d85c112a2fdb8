/*
 * Contract for a registry of remote devices: add or remove one, look one up by its device info,
 * list all, and keep listeners told of membership changes.
 */
package com.valnofen.local.device;

import com.valnofen.datadealer.DeviceCommand;

import java.util.List;

public interface IDeviceManager<D extends IDeviceInfo, T extends DeviceCommand, R extends IRemoteDevice<D, T>> {
	public boolean addDevice(IRemoteDevice<D, T> remoteDev);

	public IRemoteDevice<D, T> findRemoteDeviceByDeviceInfo(D devInfo);

	public boolean removeDevice(IRemoteDevice<D, T> remoteDev);

	public List<IRemoteDevice<D, T>> findAllRemoteDevices();

	public void registOnDeviceManagerListener(OnDeviceManagerListener listener);

	public void unregistOnDeviceManagerListener(
			OnDeviceManagerListener listener);

	/**
	 * Callback pair for listeners passed to registOnDeviceManagerListener; the wildcard types let
	 * one listener receive devices of any info and command type.
	 */
	public interface OnDeviceManagerListener {
		public void deviceAdded(IRemoteDevice<?, ?> dev);

		public void deviceRemoved(IRemoteDevice<?, ?> dev);
	}

}
