/*
 * Parses the bind response frame (type 0x45, ID 0xA1) into the responding node ID and the bind
 * result; packing is not supported.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

/**
 * 设备绑定响应 命令类型:0x45，命令ID:0xA1，因此命令类型ID为:0x45A1
 */
public class ZB_AREQDeviceBind extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x045;	//命令类型
	private static final byte COMMAND_ID = (byte)0xA1;	//命令ID
	
	public static final int COMMAND_TYPE_ID = 
			(COMMAND_TYPE&0x00FF) << 8
			| (COMMAND_ID&0x00FF);

	private boolean isSucceed;
	private int srcAddr;

	protected ZB_AREQDeviceBind() {
		super(COMMAND_TYPE, COMMAND_ID);
	}
	
	/**
	 * The return value only says whether bytes 2–4 could be read. The bind outcome, where status
	 * byte 0 means success, is exposed through isBindSucceed, so a refused bind still parses as
	 * true.
	 */
	@Override
	protected boolean parserCommandContent(byte[] content) {
		boolean isOK = true;
		try{
			//索引2/3:gateway node id
			srcAddr = ByteUtils.getInteger(content[2], content[3]);
			//索引4：bind cluster status
			isSucceed = (content[4] == 0);
		}catch( Exception e ){
			Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
			isOK = false;
		}
		return isOK;
	}

	@Override
	protected byte[] packCommandContent() {
		//无效
		return null;
	}

	
	@Override
	public boolean isLocalSerialFrame() {
		//非主动事件
		return false;
	}

	/**
	 * 返回绑定结果
	 * @return
	 */
	public boolean isBindSucceed(){
		return isSucceed;
	}
	
	@Override
	public int getSourceDeviceNodeId() {
		return srcAddr;
	}

}
