/*
 * Base for device-list upload commands that builds a two-byte prefix: the set-device-list message
 * type, then a zero family byte for subclasses to overwrite.
 */
package com.valnofen.lyt.radiosecurity.commands.senddb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmd;

public abstract class RSCmdSendDB extends RSCmd {

	@Override
	protected byte[] getCmdFrame() {
		byte[] cmd = new byte[] {RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.RBUS_SET_DEV_LIST.getByteValue(),
				(byte) 0}; // device family, set by subclasses
		
		return cmd;
	}
	
	
}
