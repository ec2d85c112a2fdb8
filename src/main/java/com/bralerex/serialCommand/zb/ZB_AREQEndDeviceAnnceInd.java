/*
 * Decodes the device-announce frame (type 0x45, ID 0xC1) into a node ID, a network address, a
 * 64-bit IEEE address and a capability byte. Unlike the other response frames here, it reports
 * itself as a local serial frame.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

/**
 * 命令类型:0x45，命令ID: 0xc1，因此命令类型ID为:0x45c1
 */
public class ZB_AREQEndDeviceAnnceInd extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x45;	//命令类型
	private static final byte COMMAND_ID = (byte)0xc1;	//命令ID
	private static final int COMMAND_CONTENT_SIZE = 15;	//指定命令成功数据字节长度
	
	public static final int COMMAND_TYPE_ID = 
			(COMMAND_TYPE&0x00FF) << 8
			| (COMMAND_ID&0x00FF);
	
	private int mNodeId;	//设备节点
	private int mNwkAddr;
	private long mIEEEAddr;
	private byte mCapabilites;

	protected ZB_AREQEndDeviceAnnceInd() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	@Override
	protected byte[] packCommandContent() {
		//内容为空
		return null;
	}

	/**
	 * Content shorter than 15 bytes fails without touching any field. Otherwise bytes 2–3, 4–5,
	 * 6–13 and 14 fill the four fields in that order, and ByteUtils decides the byte order of the
	 * combined values.
	 */
	@Override
	protected boolean parserCommandContent(byte[] content) {
		boolean isOK = true;
		
		try{
			if(content.length >= COMMAND_CONTENT_SIZE){
				mNodeId = ByteUtils.getInteger(content[2], content[3]);
				mNwkAddr = ByteUtils.getInteger(content[4], content[5]);
				
				mIEEEAddr = ByteUtils.getLong(content[6], content[7], content[8], content[9],
						content[10], content[11], content[12], content[13]);

				mCapabilites = content[14];
			}else{
				isOK = false;
			}
			
		}catch(Exception ex){
			isOK = false;
			Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + ex.toString());
		}
		return isOK;
	}
	
	@Override
	public boolean isLocalSerialFrame() {
		return true;
	}

	public int getNodeId() {
		return mNodeId;
	}

	public int getNwkAddr() {
		return mNwkAddr;
	}

	public long getIEEEAddr() {
		return mIEEEAddr;
	}

	public byte getCapabilites() {
		return mCapabilites;
	}
	
}
