/*
 * Base for zigbee serial frames. It fixes the frame family passed to SOFSerialFrame and hands
 * received bytes to ZB_SerialCommandFactory to build the concrete frame. Subclasses parse their
 * own content through parserCommandContent. It also computes an XOR checksum in two layouts, hands
 * out single-byte function ids from a shared static counter, and ties the send/response cycle to
 * the ZB_BaseFrameSender singleton.
 */
package com.bralerex.devicemanager;

import com.dratara.utils.ByteUtils;
import com.bralerex.serialCommand.zb.ZB_SerialCommandFactory;

public abstract class ZB_SOFSerialFrame extends SOFSerialFrame
{
	/**
	 * zigbee 指令头的长度 
	 */
	protected static final int COMMAND_HEAD_SIZE = 2;
	private int mCommandTypeId;
	/**
	 * Shared by every frame instance; only createFunId advances it.
	 */
	private static int mCurrentFunId = 1;
	
	/**
	 * 创建一个zigbee传输帧的实例
	 * @param frameContent 实例的组成部分
	 * @return 传输帧实例
	 */
	public static ZB_SOFSerialFrame createZB_SOFSerialFrame(byte[] frameContent)
	{
		return ZB_SerialCommandFactory.createZB_SOFSerialFrame(frameContent);
	}
	
	/**
	 * 创建模块传输功能标志位。功能标志位从1开始递增，内部保证值不为0。
	 * 标志位为单字节
	 * @return 标志位值
	 */
	public static byte createFunId()
	{
		byte result = ByteUtils.getByte(mCurrentFunId);
		// When the counter's byte comes out as 0, 1 is returned instead and the counter advances
		// two steps rather than one.
		if(result == 0)
		{
			result = 1;
			mCurrentFunId++;
		}
		mCurrentFunId ++;
		return result;
	}
	
	/**
	 * 创建zigbee传输帧　
	 * @param commandType 功能针对的模块
	 * @param commandId 传输指令ID
	 */
	protected ZB_SOFSerialFrame(byte commandType, byte commandId)
	{
		// Every frame of this family uses COMMAND_TYPE_ZIGBEE_SOF (-2) as its first constructor argument to SOFSerialFrame.
		super(COMMAND_TYPE_ZIGBEE_SOF, commandType, commandId);
		mCommandTypeId = ByteUtils.getInteger(commandId, commandType);
	}
	
	/**
	 * 获取指令ID<br>
	 * 指令ID由传送目标与指令id组合而成
	 * @return 指令ID
	 */
	public int getCommandTypeId()
	{
		return mCommandTypeId;
	}
	
	@Override
	protected byte getSOFChecksum(byte[] datas, boolean isContainMCUHead)
	{
		byte result = 0;
		// With the MCU head present, every byte is XORed except the first and the trailing
		// checksum slot, e.g. {FE,03,05,00} gives 03^05 = 06.
		if(isContainMCUHead)
		{
			int len = datas.length;
			// 跳过首字节与末尾的校验字节
			for(int i = 1; i < len - 1; i++)
			{
				result = (byte)(datas[i] ^result);
			}
		}
		else
		{
			// Without the head, the content length minus the two-byte command head is folded in
			// first, then every content byte.
			byte curByte = ByteUtils.getByte(datas.length - COMMAND_HEAD_SIZE);
			result = (byte)(result ^ curByte);

			for(byte byteUtile : datas)
			{         
				result = (byte)(result ^ byteUtile);
			}
		}
		
		return result;
	}

	@Override
	protected byte getMcuTransportType()
	{
		return 36;
	}
	
	@Override
	protected int getCommandTag()
	{
		return ByteUtils.getInteger(getCommandId(), getSerialFrameType());
	}
	
	@Override
	protected boolean parserContent(byte[] content)
	{
		return parserCommandContent(content);
	}

	/**
	 * 解析指令内容
	 * @param content 帧内容
	 * @return 解析指令是否成功
	 */
	protected abstract boolean parserCommandContent(byte[] content);
	
	@Override
	protected void beforeSending()
	{
		// Marking the sender as waiting before transmission pairs with onSetWattingResponseResult,
		// which reports the outcome back to the same sender.
		if(isWaitingResponse())
		{
			ZB_BaseFrameSender.getInstance().setWaitResponse();
		}
	}
	
	@Override
	protected void beforeReceiving()
	{
		
	}
	
	@Override
	protected void afterSending(boolean isSucceed)
	{

	}
	
	@Override
	protected void onSetWattingResponseResult(boolean isSucceed)
	{
		ZB_BaseFrameSender.getInstance().receivedResponse(isSucceed);
	}
}
