/*
 * Packs and unpacks clock commands. The first payload byte holds the weekday in its top three bits
 * and the hour in its low five bits, and the minute follows as a second byte. setClock builds that
 * byte with getMode, and a clock report is split back with getWeekDay and getHour.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwClockCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = (byte)0x81;

	public static final byte CLOCK_VERSION = (byte)0x01;

	public static final byte CLOCK_SET = (byte)0x04;
	public static final byte CLOCK_GET = (byte)0x05;
	public static final byte CLOCK_REPORT = (byte)0x06;

	public static final int CLOCK_SET_LEVEL_HOUR_MASK = 0x1f;
	public static final int CLOCK_SET_LEVEL_WEEKDAY_MASK = 0xe0;
	public static final int CLOCK_SET_LEVEL_WEEKDAY_SHIFT = 0x05;
	public static final int CLOCK_REPORT_LEVEL_HOUR_MASK = 0x1f;
	public static final int CLOCK_REPORT_LEVEL_WEEKDAY_MASK = 0xe0;
	public static final int CLOCK_REPORT_LEVEL_WEEKDAY_SHIFT = 0x05;

	private int hour;
	private int minute;
	private int weekDay;

	public ZwClockCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	protected int getWeekDay(byte mode)
	{
		// Masking before shifting removes byte sign extension. For example, 0xE5 gives (0xFFFFFFE5
		// & 0xe0) >> 5 = 7, and 0x6C gives weekday 3.
		return ((mode & CLOCK_REPORT_LEVEL_WEEKDAY_MASK) >> CLOCK_REPORT_LEVEL_WEEKDAY_SHIFT);
	}

	protected byte getMode(int weekDay, int hour)
	{
		// Example: weekDay 3 and hour 12 give (3 << 5) | 12 = 0x6C. Bits beyond each field are
		// dropped, so hour 33 packs as 1.
		return (byte) ((((weekDay << CLOCK_SET_LEVEL_WEEKDAY_SHIFT) & CLOCK_SET_LEVEL_WEEKDAY_MASK) | (hour & CLOCK_SET_LEVEL_HOUR_MASK)));
	}

	protected int getHour(byte mode)
	{
		return (mode & CLOCK_REPORT_LEVEL_HOUR_MASK);
	}

	public void requestClock()
	{
		setPacket(CLOCK_GET);
	}

	public void setClock(int weekDay, int hour, int minute)
	{
		setPacket(CLOCK_SET, getMode(weekDay, hour), ByteUtils.getByte(minute));
	}

	public int getWeekDay()
	{
		return weekDay;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		boolean result = true;
		switch (method)
		{
			case CLOCK_REPORT:
				// weekDay and hour are assigned before data[1] is read. A one-byte report
				// therefore updates them, then throws, and parserCommand returns false.
				weekDay = getWeekDay(data[0]);
				hour = getHour(data[0]);
				minute = ByteUtils.getInteger(data[1]);
				break;

			default:
				result = false;
				break;
		}
		return result;
	}

}
