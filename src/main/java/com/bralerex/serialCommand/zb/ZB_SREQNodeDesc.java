/*
 * Builds a six-byte node descriptor request frame, type 0x25 and id 0x02, addressed to one node.
 * The constructor writes type and id once; setCommand fills bytes 2 to 5 with the first two bytes
 * of each address and records dstAddr for getSourceDeviceNodeId. Before setCommand those bytes and
 * the node id are 0. The frame is not local and waits for a response.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQNodeDesc extends ZB_SOFSerialFrame {

	private static final byte COMMAND_TYPE = 0x25;
	private static final byte COMMAND_ID = 0x02;

	public static final int COMMAND_TYPE_ID = ((COMMAND_TYPE)<<8|COMMAND_ID);

	private byte[] datas = new byte[6];
	/**
	 * Set from the destination address in setCommand and reported by getSourceDeviceNodeId.
	 */
	private int mNodeId;

	public ZB_SREQNodeDesc() {
		super(COMMAND_TYPE, COMMAND_ID);
		datas[0] = getCommandType();
		datas[1] = getCommandId();
	}

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return false;
	}

	@Override
	protected byte[] packCommandContent() {
		return datas;
	}

	@Override
	public boolean isLocalSerialFrame() {
		return false;
	}

	public void setCommand(int dstAddr, int nwtAddr) {
		byte[] da = ByteUtils.getBytes(dstAddr);
		byte[] na = ByteUtils.getBytes(nwtAddr);
		datas[2] = da[0];
		datas[3] = da[1];
		datas[4] = na[0];
		datas[5] = na[1];
		mNodeId = dstAddr;
	}

	@Override
	public int getSourceDeviceNodeId() {
		return mNodeId;
	}

	@Override
	protected boolean isWaitingResponse() {
		return true;
	}

}
