package com.valnofen.datadealer.zw;

import com.valnofen.objects.IObject;

/**
 * 添加版本说明：用于规范 ZWDataFramePlug 里的串口命令插件；
 * 
 * 
 */
public interface IZwSerialCommandPlug extends IObject{

	/**
	 * 当前串口命令在添加命令插件时，需要提供一个唯一的命令插件标识，用于转包的处理；
	 *
	 * @return {@link byte},返回命令插件标识，<font color=red>插件标识不能为0和相同；</font>
	 */
	public byte serialCommandId();
	
	/**
	 * 初始化串口命令
	 */
	public void initSerialCommandPlug(final ZwDataFramePlug plug);
	
	/**
	 * 解析数据包，并生成 {@link ZwBaseDeviceCommand},
	 * @param cmdId 命令头
	 * @param serialCommand 待解析的数据包
	 * @return {@link ZwBaseDeviceCommand}
	 */
	public ZwBaseDeviceCommand parserDataFrame(final int cmdId, final byte[] serialCommand);
	
	/**
	 * 发送本地命令插件对应的数据包(命令)到底层。
	 * @param command 本地命令插件的数据接线员
	 * @return 返回是否对命令包处理成功
	 */
	public boolean sendZwDeviceCommand(final ZwBaseDeviceCommand command);
}
