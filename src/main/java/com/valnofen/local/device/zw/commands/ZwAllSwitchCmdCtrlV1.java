package com.valnofen.local.device.zw.commands;

/**
 * Control for the switch-all command class 0x27; holds the mode from the last report.
 */
public class ZwAllSwitchCmdCtrlV1 extends ZwBaseCmdControl {

	public final static byte COMMAND_ID = 0x27;

	public final static byte SWITCH_ALL_VERSION = 1;
	public final static byte SWITCH_ALL_SET = 0x01;
	public final static byte SWITCH_ALL_GET = 0x02;
	public final static byte SWITCH_ALL_REPORT = 0x03;
	public final static byte SWITCH_ALL_ON = 0x04;
	public final static byte SWITCH_ALL_OFF = 0x05;

	/**
	 * Mode values for SWITCH_ALL_SET; the REPORT constants below use the same numbers.
	 */
	public final static byte SWITCH_ALL_SET_EXCLUDED_FROM_THE_ALL_ON_ALL_OFF_FUNCTIONALITY = 0x00;// Excluded
																									// from
																									// the
																									// all
																									// on/all
																									// off
																									// functionality
	public final static byte SWITCH_ALL_SET_EXCLUDED_FROM_THE_ALL_ON_FUNCTIONALITY_BUT_NOT_ALL_OFF = 0x01;// Excluded
																											// from
																											// the
																											// all
																											// on
																											// but,
																											// not
																											// the
																											// all
																											// off
																											// functionality
	public final static byte SWITCH_ALL_SET_EXCLUDED_FROM_THE_ALL_OFF_FUNCTIONALITY_BUT_NOT_ALL_ON = 0x02;// Excluded
																											// from
																											// the
																											// all
																											// off,
																											// but
																											// not
																											// the
																											// all
																											// on
																											// functionality
	public final static byte SWITCH_ALL_SET_INCLUDED_IN_THE_ALL_ON_ALL_OFF_FUNCTIONALITY = (byte) 0xFF; // Included
																											// to
																											// the
																											// all
																											// on/all
																											// off
																											// functionality

	public final static byte SWITCH_ALL_REPORT_EXCLUDED_FROM_THE_ALL_ON_ALL_OFF_FUNCTIONALITY = 0x00;// Excluded
																										// from
																										// the
																										// all
																										// on/all
																										// off
																										// functionality
	public final static byte SWITCH_ALL_REPORT_EXCLUDED_FROM_THE_ALL_ON_FUNCTIONALITY_BUT_NOT_ALL_OFF = 0x01;// Excluded
																												// from
																												// the
																												// all
																												// on
																												// but,
																												// not
																												// the
																												// all
																												// off
																												// functionality
	public final static byte SWITCH_ALL_REPORT_EXCLUDED_FROM_THE_ALL_OFF_FUNCTIONALITY_BUT_NOT_ALL_ON = 0x02;// Excluded
																												// from
																												// the
																												// all
																												// off,
																												// but
																												// not
																												// the
																												// all
																												// on
																												// functionality
	public final static byte SWITCH_ALL_REPORT_INCLUDED_IN_THE_ALL_ON_ALL_OFF_FUNCTIONALITY = (byte) 0xFF; // Included
																												// to
																												// the
																												// all
																												// on/all
																												// off
																												// functionality

	protected byte mCurMode;

	public ZwAllSwitchCmdCtrlV1() {
		super(COMMAND_ID);
	}

	public void requestStatus() {
		// The answer is parsed into mCurMode by onParserCommand.
		setPacket(SWITCH_ALL_GET);
	}

	/**
	 * set filter mode
	 * 
	 * @param mode
	 */
	public void allSwitchSet(byte mode) {
		// mode should be one of the SWITCH_ALL_SET constants; it is sent as is.
		setPacket(SWITCH_ALL_SET, mode);
	}

	/**
	 * set all switch on
	 */
	public void switchAllOn() {
		// Carries no payload, so it affects every device that includes itself in all-on.
		setPacket(SWITCH_ALL_ON);
	}

	/**
	 * set all switch off
	 */
	public void switchAllOff() {
		setPacket(SWITCH_ALL_OFF);
	}

	/**
	 * Holds 0 until a report has been parsed.
	 */
	public byte getCurMode() {
		return mCurMode;
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		// Only REPORT is handled; any other method returns false and leaves mCurMode as it was.
		boolean ret = SWITCH_ALL_REPORT == method;
		if (ret) {
			int index = 0;
			// Only the first byte is read; an empty payload throws here.
			mCurMode = (data[index++]);
		}
		return ret;
	}

}
