/*
 * Base for Z-Wave device commands. It fixes the data frame type to 1, holds an 8-bit command id
 * and method, and builds outgoing frames by cloning a lazily created template and writing a serial
 * command head ahead of the payload. Subclasses supply packToDataFrame and serialCmdId.
 * serialCmdId sets the id byte in the head and selects the serial command plug that sends the
 * command. After a send, the callback field forwards the result to onSendedCallback.
 */
package com.valnofen.datadealer.zw;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.DeviceCommand;
import com.valnofen.objects.ZwUtils;

import java.util.HashMap;

/**
 * 添加版本说明：zwave 设备命令基类，用来实现 DeviceCommand
 * <p></p>
 * 
 */
public abstract class ZwBaseDeviceCommand extends DeviceCommand{
	
	/**
	 * 发送成功回调
	 */
	interface ISendedCallback{
		void onSended(boolean succeed);
	}
	
	/**
	 * Static, so one counter is shared by every command instance.
	 */
	private static byte funId;

	private HashMap<String, Object> extraInfo;
	private DataFrame zwDataFrame;
	/**
	 * Package-private so the plug's send queue can report the send result; it forwards to the
	 * overridable onSendedCallback.
	 */
	ISendedCallback callback= new ISendedCallback() {
		
		@Override
		public void onSended(boolean succeed) {
			onSendedCallback(succeed);
		}
	};
	private int cmdId,cmdMth;
	
	/**
	 * 为当前设备命令追加扩展信息。
	 * @param extraInfo
	 */
	public void setExtraInfo(final HashMap<String, Object> extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	/**
	 * 获取当前设备命令的扩展信息
	 */
	public HashMap<String, Object> getExtrtaInfo(){
		return extraInfo;
	}
	/**
	 * 构造函数
	 * @param deviceCommandType 命令类型
	 */
	public ZwBaseDeviceCommand(int deviceCommandType) {
		// Type 1 is the same value ZwDataFramePlug.dataFramePlugType returns.
		super(1);
		setDeviceCommandType(deviceCommandType);
	}

	/**
	 * 为命令添加服务标识
	 * @param commandId
	 */
	protected void setCommandHeadId(int commandId){
		// Masking keeps the low 8 bits: 0x1A3 becomes 0xA3 (163), and -1 becomes 255.
		cmdId = commandId & 0xFF;
	}
	
	/**
	 * 生成数据帧
	 * @return 返回生成的数据帧
	 */
	protected DataFrame createDataFrame(){
		if(zwDataFrame == null){
			zwDataFrame = new DataFrame(1);
		}
		DataFrame result = null;
		try {
			// Each frame is a clone, so callers filling in data never alter the template; if
			// cloning fails, null is returned.
			result = (DataFrame) zwDataFrame.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected void setCommandHeadMth(int cmdHeadMth){
		cmdMth = cmdHeadMth & 0xFF;
	}
	
	/**
	 * 转换成zw数据包
	 * @return 返回转换成 {@link DataFrame}数据通讯包
	 */
	public abstract DataFrame packToDataFrame();
	
	/**
	 * 获取命令标识
	 * @return {@link int},返回命令标识
	 */
	public int commandId(){
		return cmdId;
	}
	
	public int getCommandMethod(){
		return cmdMth;
	}
	
	protected DataFrame packReqDataFrame(final byte... serialCmdData){
		return packDataFrame(ZwUtils.COMMAND_HEAD_TYPE_REQ, serialCmdData);
	}
	
	protected DataFrame packResDataFrame(final byte... serialCmdData){
		return packDataFrame(ZwUtils.COMMAND_HEAD_TYPE_RES, serialCmdData);
	}
	
	protected DataFrame packDataFrame(final byte cmdHead, final byte... serialCmdData){
		
		DataFrame dataFrame = createDataFrame();
		if(dataFrame != null){
			if(serialCmdData != null){
				// With a head of H bytes and a 3-byte payload, the array is H+3 long and the
				// payload starts at index H; a null payload leaves only the head.
				dataFrame.data = new byte[serialCmdData.length + ZwUtils.SERIAL_COMMAND_HEAD_SIZE];
				System.arraycopy(serialCmdData, 0, dataFrame.data, ZwUtils.SERIAL_COMMAND_HEAD_SIZE, serialCmdData.length);
			}else{
				dataFrame.data = new byte[ZwUtils.SERIAL_COMMAND_HEAD_SIZE];
			}
		}
		dataFrame.data[ZwUtils.SERIAL_COMMAND_COMMAND_TYPE_INDEX] = cmdHead;
		dataFrame.data[ZwUtils.SERIAL_COMMAND_COMMAND_ID_INDEX] = serialCmdId();
		return dataFrame;
	}
	
	/**
	 * 生成fun id
	 * @return 返回fun id {@link byte}
	 */
	public static byte createFunId(){
		
		// Byte arithmetic wraps 127 to -128, and reaching 0 resets the counter to 1, so 0 is never
		// returned.
		funId += 1;
		if(0xFF == funId || funId == 0){
			funId = 1;
		}
		return funId; 
	}
	/**
	 * zwave 命令标识，用来区分当前命令插件的类型；
	 * @return {@link byte}
	 */
	public abstract byte serialCmdId();
	
	/**
	 * 当前对象已经被发送到底层
	 * @param isSucceed 是否发送成功
	 */
	protected void onSendedCallback(boolean isSucceed){}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(
				super.toString()).append(" cmdId:").append(this.cmdId).append(" cmdMth:").append(this.cmdMth);
		return builder.toString();
	}
}
