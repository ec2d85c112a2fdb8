/*
 * Builds a three-byte software reset command and sorts reply frames into results. A negative
 * acknowledgement marks the command failed and an init-done frame marks it succeeded. Every other
 * frame, including null or unrecognised ones, leaves the result as ignored.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

public class RSCmdResetSoftware extends RSCmd {
	
	final int timeout_ms = 3000;
	final int nretry = 3;
	
	static RSCmdResetSoftware instance = null;
	
	public RSCmdResetSoftware() {
		
	}
	
	static RSCmdResetSoftware getInstance() {
		if (instance == null)
			instance = new RSCmdResetSoftware();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame() {
		// The reset message type byte comes first, followed by two zero bytes.
		byte rVal[] = {
				RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.RF_RESET.getByteValue(),
				0x00,
				0x00
		};
		return rVal;
	}

	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		FrameHandleResult r = FrameHandleResult.frameIgnored();
		if (frame != null) {
			RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE type = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (type != null)
				switch (type) {
					case RF_NACK:
						r = FrameHandleResult.frameHandledError(frame);
						break;
					// Success is signalled by the init-done reply rather than by a plain ACK.
					case RF_INIT_DONE:
						r = FrameHandleResult.frameHandledOK(frame);
						break;
					default:
						break;
				}
		}
		return r;
	}

}
