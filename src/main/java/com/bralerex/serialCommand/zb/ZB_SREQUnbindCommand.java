/*
 * Builds a 25-byte unbind request frame with type 0x25 and id 0x22, in the same layout as the bind
 * request: destination address, 64-bit source address, source endpoint, cluster, address mode,
 * 64-bit destination address and destination endpoint. setPacket fills the array that
 * packCommandContent returns, which is all zeros until then. The frame is reported as local.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQUnbindCommand extends ZB_SOFSerialFrame {
	
	private static final byte COMMAND_TYPE = 0x25;
	private static final byte COMMAND_ID = 0x22;
	
	public static final int COMMAND_TYPE_ID = ((int) COMMAND_TYPE) << 8 | COMMAND_ID;
	
	public static byte DSTMODE_ADDRESS_NOT_PRESENT = 0;
	public static byte DSTMODE_GROUP_ADDRESS = 1;
	public static byte DSTMODE_ADDRESS_16_BIT = 2;
	public static byte DSTMODE_ADDRESS_64_BIT = 3;
	public static byte DSTMODE_BROADCAST = (byte)0xFF;
	
	private byte[] content = new byte[25];

	public ZB_SREQUnbindCommand() {
		super(COMMAND_TYPE, COMMAND_ID);
	}
	
	/**
	 * Picks DSTMODE_ADDRESS_16_BIT as the address mode, while dstAddress is still written as a
	 * full 8 bytes.
	 */
	public void setPacket(int dstAddr, long srcAddress, byte srcEpId, long dstAddress, byte dstEpId, int clusterID) {
		setPacket(dstAddr, srcAddress, srcEpId, DSTMODE_ADDRESS_16_BIT, dstAddress, dstEpId, clusterID);
	}

	/**
	 * Offsets: 0-1 type and id, 2-3 dstAddr, 4-11 source address, 12 source endpoint, 13-14
	 * cluster, 15 mode, 16-23 destination address, 24 destination endpoint.
	 */
	public void setPacket(int dstAddr, long srcAddress, byte srcEpId, byte dstAddrMode, long dstAddress, byte dstEpId, int clusterID) {
		int index = 0;

		content[index++] = getCommandType();
		content[index++] = getCommandId();
		byte[] data = ByteUtils.getBytes(dstAddr);

		content[index++] = data[0];
		content[index++] = data[1];

		// source address
		data = ByteUtils.getBytes((int)srcAddress);
		content[index++] = data[0];
		content[index++] = data[1];
		content[index++] = data[2];
		content[index++] = data[3];

		// The high 32 bits follow the low 32 bits taken by the int cast above.
		data = ByteUtils.getBytes((int)(srcAddress >> 32));
		content[index++] = data[0];
		content[index++] = data[1];
		content[index++] = data[2];
		content[index++] = data[3];

		content[index++] = srcEpId;

		data = ByteUtils.getBytes(clusterID);
		content[index++] = data[0];
		content[index++] = data[1];

		content[index++] = dstAddrMode;

		data = ByteUtils.getBytes((int)dstAddress);
		content[index++] = data[0];
		content[index++] = data[1];
		content[index++] = data[2];
		content[index++] = data[3];

		data = ByteUtils.getBytes((int)(dstAddress >> 32));
		content[index++] = data[0];
		content[index++] = data[1];
		content[index++] = data[2];
		content[index++] = data[3];

		content[index++] = dstEpId;
	}

	@Override
	public boolean isLocalSerialFrame() {
		return true;
	}

	@Override
	protected boolean parserCommandContent(byte[] content) {
		return false;
	}

	@Override
	protected byte[] packCommandContent() {
		return content;
	}
}
