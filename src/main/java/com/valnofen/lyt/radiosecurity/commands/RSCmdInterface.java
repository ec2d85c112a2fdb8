/*
 * Defines the types that commands and the frame receiver share: the three-way classification of an
 * incoming frame, the carrier for that result, and the listener and status interfaces that RSCmd
 * implements.
 */
package com.valnofen.lyt.radiosecurity.commands;

abstract public class RSCmdInterface {
	enum EFrameHandleResult {
		FRAME_IGNORED,
		FRAME_RECEIVED_OK,
		FRAME_RECEIVED_ERROR
	};
	
	public static class FrameHandleResult {
		EFrameHandleResult result;
		byte[] frame;
		
		public EFrameHandleResult getResult() {
			return result;
		}
		
		public byte[] getFrame() {
			return frame;
		}		

		/**
		 * The constructor is private, so results come only from the three factories; frameIgnored
		 * always carries a null frame.
		 */
		private FrameHandleResult(EFrameHandleResult result, byte[] frame) {
			this.result		= result;
			this.frame 		= frame;
		}
		
		public static FrameHandleResult frameHandledOK(byte[] responseFrame) {
			return new FrameHandleResult(EFrameHandleResult.FRAME_RECEIVED_OK, responseFrame);
		}
		
		public static FrameHandleResult frameHandledError(byte[] responseFrame) {
			return new FrameHandleResult(EFrameHandleResult.FRAME_RECEIVED_ERROR, responseFrame);
		}
		
		public static FrameHandleResult frameIgnored() {
			return new FrameHandleResult(EFrameHandleResult.FRAME_IGNORED, null);
		}
	}
	
	public interface IncomingFrameListener {
		void incomingFrameHandler (byte[] frame);
	}
	
	public interface CommandInterface {
		/**
		 * In RSCmd, responseReceived turns true once a frame is classified OK or error, and
		 * isResponseOk then tells which of the two it was.
		 */
		boolean responseReceived();		
		boolean isResponseOk();
		byte[] getResponseFrame();
		void resetCmdFlags();
	}
	
}
