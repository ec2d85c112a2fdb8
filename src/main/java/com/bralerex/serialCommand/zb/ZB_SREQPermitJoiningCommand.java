/*
 * Builds a six-byte permit-joining frame with type 0x25 and id 0x36, where bytes 2 and 3 hold the
 * target set by setAllowedControlPoint and byte 4 holds the join setting. allowed, unallowed and
 * setAllowedTime all write byte 4, so whichever runs last decides what is packed. Byte 5 is never
 * written and stays 0.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQPermitJoiningCommand extends ZB_SOFSerialFrame {

	private static final byte COMMAND_TYPE = 0x25;
	private static final byte COMMAND_ID = 0x36;

	public static final int COMMAND_TYPE_ID = ((int) COMMAND_TYPE) << 8
			| COMMAND_ID;

	private byte[] mModel;

	public ZB_SREQPermitJoiningCommand() {
		super(COMMAND_TYPE, COMMAND_ID);
		byte[] models = new byte[1 + 1 + 2 + 1 + 1];
		models[0] = getCommandType();
		models[1] = getCommandId();
		mModel = models;
	}

	public void allowed() {
		mModel[4] = (byte) (0xff);
	}

	public void unallowed() {
		mModel[4] = (byte) (0x00);
	}

	public void setAllowedControlPoint(byte dest1, byte dest2) {
		mModel[2] = dest1;
		mModel[3] = dest2;
	}

	public void setAllowedTime(byte time) {
		mModel[4] = time;
	}

	@Override
	protected boolean parserCommandContent(byte[] data) {
		return true;
	}

	@Override
	protected byte[] packCommandContent() {
		return mModel;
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
