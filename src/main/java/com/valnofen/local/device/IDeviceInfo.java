/*
 * Device info reduced to an int id, with DEVICE_ID_NULL fixed at 0.
 */
package com.valnofen.local.device;

public interface IDeviceInfo {
	public static final int DEVICE_ID_NULL = 0;

	public int deviceId();
}
