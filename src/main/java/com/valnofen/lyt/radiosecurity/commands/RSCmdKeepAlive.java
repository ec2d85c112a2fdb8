package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.FrameHandleResult;

/**
 * 
 * Keep alive command for the RF chip
 *
 *
 */
public class RSCmdKeepAlive extends RSCmd {

	private static RSCmdKeepAlive instance = null;

	private RSCmdKeepAlive() {
		super();
	}

	/**
	 * Thread safe singleton
	 * 
	 * @return
	 */
	public static synchronized  RSCmdKeepAlive getInstance(){
		if (instance == null) {
			instance = new RSCmdKeepAlive();
		}

		return instance;
	}

	/**
	 * Get the command to send to the RF chip
	 */
	@Override
	protected byte[] getCmdFrame() {

		// Six bytes long; only the first two are set, so bytes 2 to 5 keep Java's default 0x00.
		byte[] cmd = new byte[6];

		cmd[0] = RBUS_CTL_MSG_TYPE.TEST_CMD.getByteValue();

		// FF
		cmd[1] = (byte)0xFF;

		// remaining bytes stay 00

		return cmd;
	}

	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		FrameHandleResult result = FrameHandleResult.frameIgnored();

		if(frame!=null){

			RBUS_CTL_MSG_TYPE msgtype = RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);

			if(msgtype != null){
				switch (msgtype) {
				// Only an RF_ACK completes this command; a null frame, an unknown type or any
				// other type leaves the result as ignored.
				case RF_ACK:
					result = FrameHandleResult.frameHandledOK(frame);
					break;
				default:
					// Message ignored
					break;
				}
			}
		}

		return result;
	}
}
