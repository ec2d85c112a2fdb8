/*
 * Defines the version query frame with type 0x21 and id 0x02, whose payload is just those two
 * bytes, built as a new array on each packCommandContent call. It counts as local, waits for a
 * response, and parserCommandContent returns true for any data.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQGetVersionCommand extends ZB_SOFSerialFrame {

	private static final byte COMMAND_TYPE = 0x21;
	private static final byte COMMAND_ID = 0x02;
	
	public static final int COMMAND_TYPE_ID = ((int)COMMAND_TYPE)<<8|COMMAND_ID;

	public ZB_SREQGetVersionCommand() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	@Override
	protected byte[] packCommandContent() {
		return new byte[] { getCommandType(), getCommandId() };
	}

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return true;
	}

	@Override
	protected boolean isWaitingResponse() {
		return true;
	}

	@Override
	public boolean isLocalSerialFrame() {
		return true;
	}

}
