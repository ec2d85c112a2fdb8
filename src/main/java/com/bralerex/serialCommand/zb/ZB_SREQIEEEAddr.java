/*
 * Builds a six-byte request frame with type 0x25 and id 0x01 that carries a destination address,
 * an association flag and a start index. setPackage must run before packing, because
 * packCommandContent returns the shared content array, which is all zeros until then. The frame is
 * reported as not local.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQIEEEAddr extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x25;
	private static final byte COMMAND_ID = 0x01;
	
	private byte[] content = new byte[6];
	
	public static final int COMMAND_TYPE_ID = ((int) COMMAND_TYPE << 8) | COMMAND_ID;

	public ZB_SREQIEEEAddr() {
		super(COMMAND_TYPE, COMMAND_ID);
	}
	
	/**
	 * Uses a false association flag and a start index of 0.
	 */
	public void setPackage(int dstAddr){
		setPackage(dstAddr, false, (byte)0);
	}
	public void setPackage(int dstAddr, boolean isAssociate, byte startIndex){
		byte[] data = ByteUtils.getBytes(dstAddr);
		
		content[0] = getCommandType();
		content[1] = getCommandId();
		content[2] = data[0];
		content[3] = data[1];
		content[4] = (byte)(isAssociate ? 1 : 0);
		content[5] = startIndex;
	}

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return false;
	}

	@Override
	protected byte[] packCommandContent() {
		return content;
	}

	@Override
	public boolean isLocalSerialFrame() {
		return false;
	}

}
