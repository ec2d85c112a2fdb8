/*
 * Singleton command that builds a five-byte work-mode frame selecting the regular work type. It
 * classifies replies, counting only an RF_ACK frame as handled and ignoring all others.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.commands.RSCmd;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.FrameHandleResult;

public class RSCmdStopLearning extends RSCmd {

	private static RSCmdStopLearning instance = null;
	
	private RSCmdStopLearning() {

	}
	
	/**
	 * Get the singleton instance of class 'RSCmdStopLearning'
	 * @return instance of class 'RSCmdStopLearning'
	 */
	public static synchronized RSCmdStopLearning getInstance() {
		// The synchronized modifier guards lazy creation, so concurrent first calls share one
		// instance.
		if (instance == null) instance = new RSCmdStopLearning();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame() {
		// A new array is built on each call: message type byte, work type byte, then three zero
		// bytes.
		byte[] cmd = new byte[] {RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.WORK_MODE.getByteValue(),
				RadioSecurityIncomingFrameHandler.RSWorkType.REGULAR.getByteValue(), 0, 0, 0};
		
		return cmd;
	}
	
	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		// Null frames, unrecognised types and non-ACK types all leave this default unchanged.
		FrameHandleResult result = FrameHandleResult.frameIgnored();
		
		if (frame != null) {
			RBUS_CTL_MSG_TYPE msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (msgtype != null) {
				switch (msgtype) {
				case RF_ACK:
					result = FrameHandleResult.frameHandledOK(frame);
					break;
				default:
					break;
				}
			}
		}
		return result;
	}
}
