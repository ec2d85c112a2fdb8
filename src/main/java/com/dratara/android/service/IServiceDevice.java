/*
 * Gives access to a service device's type, name and image ids, plus a setter for its enable state.
 */
package com.dratara.android.service;

public interface IServiceDevice {
	public int getServiceDeviceType();
	public void setServiceDeviceType(int serviceDeviceType);

	public String getDeviceName();
	public void setDeviceName(String deviceName);

	public int getServiceDeviceImageId();
	public int getServiceDeviceEnalbeImageId();
	public void setServiceDeviceEnable(boolean enable);
	public void setServiceDeviceImageId(int imageId);
}
