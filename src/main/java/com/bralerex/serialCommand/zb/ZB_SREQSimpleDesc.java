/*
 * Builds a seven-byte simple descriptor request frame, type 0x25 and id 0x04, for one endpoint of
 * a node. setCommand writes the whole payload and records desAddr, which getSourceDeviceNodeId
 * returns. Before setCommand runs, every payload byte is 0.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQSimpleDesc extends ZB_SOFSerialFrame {


	private static final byte COMMAND_TYPE = 0x25;
	
	private static final byte COMMAND_ID = 0x04;
	
	public static final int COMMAND_TYPE_ID = ((int)COMMAND_TYPE<<8|COMMAND_ID);

	private byte[] datas = new byte[7];
	
	private int mNodeId;
	
	public ZB_SREQSimpleDesc() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	@Override
	protected byte[] packCommandContent() {
		return datas;
	}

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return false;
	}

	@Override
	public boolean isLocalSerialFrame() {
		// Local only when the destination node id is 0x0000, which also holds before setCommand
		// has run.
		return mNodeId == 0x0000;
	}

	public void setCommand(int desAddr, int nwtAddr,byte endPointId){
		mNodeId = desAddr;
		byte[] desAddrs = ByteUtils.getBytes(desAddr);
		byte[] nwtAddrs = ByteUtils.getBytes(nwtAddr);
		datas[0] = getCommandType();
		datas[1] = getCommandId();
		datas[2] = desAddrs[0];
		datas[3] = desAddrs[1];
		datas[4] = nwtAddrs[0];
		datas[5] = nwtAddrs[1];
		datas[6] = endPointId;
	}
	
	@Override
	public int getSourceDeviceNodeId() {
		return mNodeId;
	}
	
}
