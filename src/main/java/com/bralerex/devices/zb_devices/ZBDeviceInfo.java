package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.bralerex.devicemanager.DeviceInfo;

public class ZBDeviceInfo extends DeviceInfo
{

	private int nwkAddr;
	private long IEEEAddr;
	private String release;
	
	public ZBDeviceInfo()
	{
		// Every new instance starts with the unknown manufacturer type until a real type is set.
		Log.v("zigbee", "ZBDeviceInfo type: " + ZBManuDevice.ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType);
		setManueType(ZBManuDevice.ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType);
	}
	/**
	 * 获取网络地址
	 * @return the nwkAddr
	 */
	public int getNwkAddr()
	{
		return nwkAddr;
	}
	
	/**
	 * Overridden only to keep the call in the constructor pointing at the parent logic; it adds no
	 * behaviour.
	 */
	@Override
	protected void setManueType(int type)
	{
		super.setManueType(type);
	}

	/**
	 * 设置网络地址
	 * @param nwkAddr the nwkAddr to set
	 */
	public void setNwkAddr(int nwkAddr)
	{
		this.nwkAddr = nwkAddr;
	}

	/**
	 * 获取备用地址
	 * @return the iEEEAddr
	 */
	public long getIEEEAddr()
	{
		return IEEEAddr;
	}
	
	public void setRelease(String realease)
	{
		this.release = realease;
	}
	
	public String getRelease()
	{
		return release;
	}

	/**
	 * 设置备用地址
	 * @param iEEEAddr the iEEEAddr to set
	 */
	public void setIEEEAddr(long iEEEAddr)
	{
		IEEEAddr = iEEEAddr;
	}

	/**
	 * Manufacturer code defaults to 0, the same value as UNKNOW_MANU_CODE, until set.
	 */
	private int manuCode;
	public static final int UNKNOW_MANU_CODE = 0;
	/**
	 * 设置商家编号  
	 * @param manuCode 商家编号
	 */
	public void setManuCode(int manuCode)
	{
		this.manuCode = manuCode;
	}
	
	public int getManuCode()
	{
		return manuCode;
	}
}
