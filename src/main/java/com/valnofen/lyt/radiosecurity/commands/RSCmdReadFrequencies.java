/*
 * Builds the request that asks the RF chip for its two frequencies, and parses the chip's reply
 * into an RSFrequecies holder. getCmdFrame produces the request. frameReceived is fed incoming
 * frames and ignores everything except an RF_TEST reply whose subtype is FREQ_GET. On a match it
 * replaces the stored frequencies and reports the frame as handled. Until a reply arrives, the
 * holder keeps 0xFF in every byte.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RF_TEST_TYPE;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.FrameHandleResult;

/**
 * Command to read the frequencies from the RF chip
 *
 */
public class RSCmdReadFrequencies extends RSCmd {

	private static RSCmdReadFrequencies instance = null;
	final int nretry = 3;
	final int timeout_ms = 1000 * 3;
	/**
	 * Both values are null here, so this holder keeps its 0xFF defaults until a reply is parsed.
	 */
	RSFrequecies frequencies = new RSFrequecies(null,null);

	public RSCmdReadFrequencies(){
		super();
	}

	/**
	 * Singleton access
	 * @return
	 */
	static RSCmdReadFrequencies getInstance(){
		if(instance == null){
			instance = new RSCmdReadFrequencies();
		}
		return instance;
	}

	@Override
	protected byte[] getCmdFrame() {
		// The frame is nine bytes: the message type, then 0x05 and 0x03, and zeros after that. A
		// new Java array already starts zeroed.
		byte[] rVal = new byte[9];
		int i;

		for(i=6;i<rVal.length;i++){
			rVal[i] = (byte)0x00;
		}

		rVal[0] = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.TEST_CMD.getByteValue();
		rVal[1] = (byte)0x05;
		rVal[2] = (byte)0x03;

		return rVal;
	}

	/**
	 * Wait for a response from the chip
	 */
	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {

		FrameHandleResult result = FrameHandleResult.frameIgnored();

		if(frame!=null){

			RBUS_CTL_MSG_TYPE msgtype = RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);

			if(msgtype != null){
				switch (msgtype) {
				case RF_TEST:
					// Indexes 3 through 9 are read, so a frame shorter than ten bytes is
					// ignored.
					RF_TEST_TYPE subcmd = frame.length >= 10 ? RF_TEST_TYPE.getRfTestType(frame[3]) : null;
					if(subcmd !=null && subcmd == RF_TEST_TYPE.FREQ_GET){
						// Yes I have seen a frequency reply frame
						byte[] f1 = new byte[3];
						byte[] f2 = new byte[3];
						// Bytes 4 to 6 of the reply form the first frequency and bytes 7 to 9 form
						// the second, three bytes each.
						f1[0] = frame[4];
						f1[1] = frame[5];
						f1[2] = frame[6];

						f2[0] = frame[7];
						f2[1] = frame[8];
						f2[2] = frame[9];

						frequencies = new RSFrequecies(f1,f2);
						// Masking with 0xFF stops negative bytes from printing sign-extended, so
						// (byte)0x9A prints as 9a, not ffffff9a.
						RadioSecurityLogger.log("Freq1 0x"+Integer.toHexString((f1[0] & 0xFF))+" 0x"+Integer.toHexString((f1[1] & 0xFF))+" 0x"+Integer.toHexString((f1[2] & 0xFF))+" Freq2 0x"+Integer.toHexString((f2[0] & 0xFF))+" 0x"+Integer.toHexString((f2[1] & 0xFF))+" 0x"+Integer.toHexString((f2[2] & 0xFF)));

						result = FrameHandleResult.frameHandledOK(frame);
					}
					break;
				default:
					// Message ignored 
					break;
				}
			}
		}

		return result;
	}

	class RSFrequecies {

		byte[] frequency1 = new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF};
		byte[]  frequency2 = new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF};

		/**
		 * A value replaces its default only when both arrays are non-null and that array has
		 * exactly three bytes. The given array is stored as is, not copied.
		 */
		RSFrequecies(byte[] f1, byte[] f2){

			if(f1 != null && f2 != null){

				if(f1.length == 3){
					frequency1 = f1;
				}

				if(f2.length == 3){
					frequency2 = f2;
				}
			}
		}

		public byte[] getFrequency1(){
			return frequency1;
		}

		public byte[] getFrequency2(){
			return frequency2;
		}
	}
}
