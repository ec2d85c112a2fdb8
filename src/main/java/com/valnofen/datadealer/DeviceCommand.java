/*
 * Base for device commands. It holds a data frame type fixed at construction and a device command
 * type set afterwards through setDeviceCommandType. Both are read back through final getters, and
 * clone gives a field-by-field copy for subclasses.
 */
package com.valnofen.datadealer;

/**
 * 设备命令
 * 
 *
 */
public abstract class DeviceCommand implements Cloneable{

	/** 本地命令 **/
	public static final int DEVICE_COMMAND_TYPE_LOCAL = 1;
	/** 本地设备发送给远程设备的命令 **/
	public static final int DEVICE_COMMAND_TYPE_LOCAL_DEVICE = 2;
	/** 远程设备发送给本地的命令 **/
	public static final int DEVICE_COMMAND_TYPE_REMOTE_DEVICE = 3;
	
	/** 数据帧类型 **/
	private int dfType;
	/** 设备命令类型 **/
	private int dcType;
	
	/**
	 * 构造函数
	 * @param dataFrameType 数据帧类型
	 */
	public DeviceCommand(int dataFrameType){
		dfType = dataFrameType;
	}
	
	/**
	 * 设置设备命令类型
	 * @param devCmdType 设备命令类型
	 */
	public void setDeviceCommandType(int devCmdType){
		// Any int is accepted; the three DEVICE_COMMAND_TYPE constants are not enforced here.
		dcType = devCmdType;
	}
	
	/**
	 * 获取数据帧类型
	 * @return {@link int},返回数据帧类型
	 */
	public final int getDataFrameType(){
		return dfType;
	}
	
	/**
	 * 获取命令类型
	 * @return {@link int},返回类型类型
	 */
	public final int getDeviceCommandType(){
		return dcType;
	}
	
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Object.clone copies fields shallowly, so reference fields added by subclasses are
			// shared between original and copy.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(
				super.toString()).append(" dfType:").append(this.dfType).append(" dcType:").append(this.dcType);
		return builder.toString();
	}
}
