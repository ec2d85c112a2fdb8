/*
 * Parses the end-device bind frame (type 0x25, ID 0x25) into the source node ID and endpoint.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

/**
 * Zigbee 设备绑定请求 命令类型:0x25, 命令ID:0x25
 */
public class ZB_AREQEndDeviceBind extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x25;	//命令类型
	private static final byte COMMAND_ID = (byte)0x25;	//命令ID

	public static final int COMMAND_TYPE_ID = 
			(COMMAND_TYPE&0x00FF) << 8
			| (COMMAND_ID&0x00FF);

	private int srcAddr;
	private byte epId;
	private int clusterId;

	protected ZB_AREQEndDeviceBind() {
		super(COMMAND_TYPE, COMMAND_ID);
	}
	
	/**
	 * Java evaluates arguments left to right, so the two index++ reads take bytes 2 and 3 in that
	 * order, and the endpoint then comes from byte 4. Content under 5 bytes throws, which is
	 * logged and returns false, possibly with srcAddr already set.
	 */
	@Override
	protected boolean parserCommandContent(byte[] content) {
		boolean isOK = true;
		try{
			int index = 2;
			//索引2/3:node id
			srcAddr = ByteUtils.getInteger(content[index++], content[index++]);
			//索引4：ep id
			epId = content[index++];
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
	
	public byte getEndpointId(){
		return epId;
	}
	
	public int getBindClusterId(){
		return clusterId;
	}
	
	@Override
	public boolean isLocalSerialFrame() {
		//非主动事件
		return false;
	}

	@Override
	public int getSourceDeviceNodeId() {
		return srcAddr;
	}

}
