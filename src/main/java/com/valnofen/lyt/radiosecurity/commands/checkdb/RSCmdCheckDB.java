/*
 * Builds the four-byte device-list request shared by the check-DB commands. The bytes are the
 * message type, a family byte left at 0 for subclasses to set, and two zero bytes.
 */
package com.valnofen.lyt.radiosecurity.commands.checkdb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.commands.RSCmd;

public abstract class RSCmdCheckDB extends RSCmd {

	@Override
	protected byte[] getCmdFrame() {
		// A new array is built on each call, so a subclass can overwrite a byte without affecting
		// other callers.
		byte[] cmd = new byte[]
				{
						RBUS_CTL_MSG_TYPE.RBUS_GET_DEV_LIST.getByteValue(),
						0, // device family, set by subclasses
						0,
						0
				};
		return cmd;
	}

}
