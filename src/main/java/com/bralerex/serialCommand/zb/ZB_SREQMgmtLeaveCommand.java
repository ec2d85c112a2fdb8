/*
 * Builds a 13-byte leave request frame with type 0x25 and id 0x34 for a node given by its 16-bit
 * id and 64-bit address. setDstAddress allocates a fresh array and stores it in content, which
 * packCommandContent returns, so content is null before the first setDstAddress call. The frame
 * counts as local and waits for a response.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQMgmtLeaveCommand extends ZB_SOFSerialFrame {

	private static final byte COMMAND_TYPE = 0x25;
	private static final byte COMMAND_ID = 0x34;
	private byte[] content;

	public ZB_SREQMgmtLeaveCommand() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	public static final int COMMAND_TYPE_ID = ((int) COMMAND_TYPE) << 8
			| COMMAND_ID;

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return false;
	}

	@Override
	protected byte[] packCommandContent() {
		return content;
	}

	/**
	 * The public entry point always passes false for the remove-children flag, so the last byte is
	 * 0.
	 */
	public void setDstAddress(int nodeId, long IEEEAddress) {
		setDstAddress(nodeId, IEEEAddress, false);
	}

	private void setDstAddress(int nodeId, long IEEEAddress,
							   boolean removeChildren) {
		// 2 header bytes + 2 node id + 8 address + 1 flag = 13; the address goes low 32 bits
		// first, then high 32 bits.
		byte[] packages = new byte[1 + 1 + 2 + 4 + 4 + 1];
		int index = 0;
		packages[index++] = COMMAND_TYPE;
		packages[index++] = COMMAND_ID;

		byte[] data = ByteUtils.getBytes(nodeId);
		System.arraycopy(data, 0, packages, index, 2);
		index += 2;

		data = ByteUtils.getBytes((int) IEEEAddress);
		System.arraycopy(data, 0, packages, index, 4);
		index += 4;

		data = ByteUtils.getBytes((int) (IEEEAddress >> 32));
		System.arraycopy(data, 0, packages, index, 4);
		index += 4;

		packages[index++] = (byte) (removeChildren ? 1 : 0);

		content = packages;
	}

	@Override
	public boolean isLocalSerialFrame() {
		return true;
	}

	@Override
	protected boolean isWaitingResponse() {
		return true;
	}

}
