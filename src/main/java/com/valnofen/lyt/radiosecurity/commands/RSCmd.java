/*
 * Base for radio-security commands: builds the outgoing frame and keeps the first decisive reply.
 * getCommandParams clears the reply state and hands the sender the frame, a 3 s timeout, 3 retries
 * and this object as both frame listener and status source. Incoming frames then reach
 * incomingFrameHandler, which asks the subclass's frameReceived to classify them, and callers poll
 * the status methods. All reply state is guarded by lock.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.utilities.LYT_Utilities;

public abstract class RSCmd extends RSCmdInterface implements RSCmdInterface.IncomingFrameListener,RSCmdInterface.CommandInterface{

    final byte RS_FIRST_BYTE = (byte)0xA5;
	final int timeout_ms = 3 * 1000;
	final int nretry = 3;
	
    Object lock = new Object();
    boolean frameResponseHandled = false;
    byte[] receivedFrame = null;
    boolean responseOk = false;
    
	@Override
	public boolean responseReceived() {
		synchronized (lock) {
			return frameResponseHandled;
		}
	}
	
	@Override
	public boolean isResponseOk() {
		synchronized (lock) {
			return responseOk; 
		}
	}

	@Override
	public byte[] getResponseFrame() {
		synchronized (lock) {
			return receivedFrame;
		}
	}	
	
	@Override
	public void resetCmdFlags() {
		synchronized (lock) {
			frameResponseHandled = false;
			responseOk = false;
			receivedFrame = null;
		}
	}	
	
	@Override
	public void incomingFrameHandler(byte[] frame) {
		synchronized (lock) {
			// already got response. return;
			if (frameResponseHandled) {
				return;
			}
			
			FrameHandleResult frameHandleResult = frameReceived(frame);
			if (frameHandleResult != null) {
				switch (frameHandleResult.getResult()) {
				case FRAME_IGNORED:
					RadioSecurityLogger.log("listener ignored frame");
					break;
					
				case FRAME_RECEIVED_OK:
					RadioSecurityLogger.log("listener frame handled.");
					frameResponseHandled = true;
					responseOk = true;
					receivedFrame = frameHandleResult.getFrame();
					break;
					
				case FRAME_RECEIVED_ERROR:
					RadioSecurityLogger.log("listener frame response error detected");
					frameResponseHandled = true;
					responseOk = false;
					receivedFrame = frameHandleResult.getFrame();
					break;
				}
			}
		}
	}	
	
	protected abstract FrameHandleResult frameReceived(byte[] frame);
	protected abstract byte[] getCmdFrame();
	byte[] getProtocolFrame() {
		byte[] protocolFrame = new byte[2];
		
		protocolFrame[0] = RS_FIRST_BYTE;
		
		byte[] cmdFrame = getCmdFrame();
		
		// The length counts only the command bytes: a 3-byte command gives A5 03 followed by those
		// 3 bytes. Lengths above 127 wrap into a negative byte.
		protocolFrame[1] = (byte) cmdFrame.length;
		
		return LYT_Utilities.concatenateByteArrays(protocolFrame, cmdFrame);
	}

	public RadioSecurityCommands.RadioCommandParam getCommandParams() {
		synchronized (lock) {
			// resetCmdFlags locks the same monitor again, which Java's reentrant monitors allow.
			resetCmdFlags();

			return new RadioSecurityCommands.RadioCommandParam(timeout_ms, nretry, getProtocolFrame(), this, this);
		}
	}

	
}
