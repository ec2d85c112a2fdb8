/*
 * Builds a fixed 25-byte bind request payload with command type 0x25 and id 0x21. A caller fills
 * it through setPacket, and packCommandContent then returns that same array, so the frame carries
 * whatever the latest setPacket call wrote, or all zeros before any call. The frame is reported as
 * local and waiting for a response, and parserCommandContent returns false for any data.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQBindCommand extends ZB_SOFSerialFrame {

	private static final byte COMMAND_TYPE = 0x25;
	private static final byte COMMAND_ID = 0x21;

	/**
	 * Packs type and id into one key, here (0x25 << 8) | 0x21 = 0x2521.
	 */
	public static final int COMMAND_TYPE_ID = ((int) COMMAND_TYPE) << 8
			| COMMAND_ID;
	
	/**
	 * Values for the address-mode byte written at offset 15; the six-argument setPacket picks
	 * DSTMODE_ADDRESS_64_BIT.
	 */
	public static byte DSTMODE_ADDRESS_NOT_PRESENT = 0;
	public static byte DSTMODE_GROUP_ADDRESS = 1;
	public static byte DSTMODE_ADDRESS_16_BIT = 2;
	public static byte DSTMODE_ADDRESS_64_BIT = 3;
	public static byte DSTMODE_BROADCAST = (byte)0xFF;

	/**
	 * Sized for the layout setPacket writes: 2 header + 2 address + 8 source + 1 endpoint + 2
	 * cluster + 1 mode + 8 destination + 1 endpoint = 25 bytes.
	 */
	private byte[] content = new byte[25];

	public ZB_SREQBindCommand() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	@Override
	protected byte[] packCommandContent() {
		return content;
	}

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return false;
	}

	@Override
	protected boolean isWaitingResponse() {
		return true;
	}

	public void setPacket(int dstAddr, long srcAddress, byte srcEpId, long dstAddress, byte dstEpId, int clusterID) {
		setPacket(dstAddr, srcAddress, srcEpId, DSTMODE_ADDRESS_64_BIT, dstAddress, dstEpId, clusterID);
	}
	
	/**
	 * Overwrites every byte of content in order; for dstAddr and clusterID only the first two
	 * bytes returned by ByteUtils.getBytes are kept.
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
}
