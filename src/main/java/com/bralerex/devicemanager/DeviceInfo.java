/*
 * Holds a device's display name, a status value and a manufacturer type. The manufacturer type
 * stays -1 until setManueType is called, and each call logs the new value at verbose level under
 * the tag "zigbee".
 */
package com.bralerex.devicemanager;

import android.util.Log;

public class DeviceInfo
{
    public static final int DEVICE_STATUS_READY = 0x00000001;
    
    private String deviceName;
    
    private int deviceStatus;
    
    private int mManuType = -1;
    
    public String getDeviceName()
    {
        return deviceName;
    }
    
    protected void setManueType(int manutype)
    {
        Log.v("zigbee", "DeviceInfo_setManuType type= "+manutype);
        this.mManuType = manutype;
    }
    
    public int getManueType()
    {
        return mManuType;
    }
    
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    
    public int getDeviceStatus()
    {
        return deviceStatus;
    }
    
    protected void setDeviceStatus(int deviceStatus)
    {
        this.deviceStatus = deviceStatus;
    }
    
}
