/*
 * Requests and sets color component levels and keeps the last state report as one colorId/value
 * pair. That pair lives in a single inner object, which getColor returns. The same object is
 * reused, so a later report overwrites values that a caller already holding it will see.
 */
package com.valnofen.local.device.zw.commands;

public class ZwColorControlCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = (byte) 0x33;

	public static final byte CAPABILITY_GET = (byte) 0x01;
	public static final byte CAPABILITY_REPORT = (byte) 0x02;
	public static final byte STATE_GET = (byte) 0x03;
	public static final byte STATE_REPORT = (byte) 0x04;

	public static final byte STATE_SET = (byte) 0x05;

	public static final byte START_CAPABILITY_LEVEL_CHANGE = (byte) 0x06;
	public static final byte STOP_STATE_CHANGE = (byte) 0x07;

	public static final byte CAPABILITY_ID_WARM_WHITE = (byte) 0x00;
	public static final byte CAPABILITY_ID_COLD_WHITE = (byte) 0x01;
	public static final byte CAPABILITY_ID_RED = (byte) 0x02;
	public static final byte CAPABILITY_ID_GREEN = (byte) 0x03;
	public static final byte CAPABILITY_ID_BLUE = (byte) 0x04;
	public static final byte CAPABILITY_ID_AMBER = (byte) 0x05;
	public static final byte CAPABILITY_ID_CYAN = (byte) 0x06;
	public static final byte CAPABILITY_ID_PURPLE = (byte) 0x07;
	public static final byte CAPABILITY_ID_INDEXED_COLOR = (byte) 0x08;

	/**
	 * Created once per controller and never replaced, only mutated by the parser.
	 */
	ColorReportValue mColorReportValue = new ColorReportValue();

	public ZwColorControlCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	public ColorReportValue getColor()
	{
		return mColorReportValue;
	}

	/**
	 * Asks for one component, identified by one of the CAPABILITY_ID constants, for example 0x02
	 * for red.
	 */
	public void requestColor(byte colorId)
	{
		setPacket(STATE_GET, colorId);
	}

	public void setColor(byte warmWhite, byte coldWhite, byte red, byte green, byte blue)
	{
		// The first byte gives the component count 5, then comes component-id/value pairs for ids 0 to 4
		// (warm white, cold white, red, green, blue). That is 5 pairs, or 10 bytes.
		setPacket(STATE_SET, (byte) 5, (byte) 0, warmWhite, (byte) 1, coldWhite, (byte) 2, red, (byte) 3, green, (byte) 4, blue);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		switch (method)
		{
			case STATE_REPORT:
				// A report shorter than two bytes throws after colorId is set. The base catches
				// it, so colorId can change while value keeps its previous reading.
				mColorReportValue.colorId = data[0];
				mColorReportValue.value = data[1];
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * A non-static inner class whose fields are package-private. Only code in this package writes
	 * them; callers outside it get read-only getters.
	 */
	public class ColorReportValue
	{
		byte colorId;
		byte value;

		public byte getColorId()
		{
			return colorId;
		}

		public byte getValue()
		{
			return value;
		}
	}

}
