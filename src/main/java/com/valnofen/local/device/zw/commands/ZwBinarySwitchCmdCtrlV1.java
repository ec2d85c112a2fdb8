/*
 * Sends binary switch set and get packets and keeps the level from the last report. open and close
 * are fixed-level shortcuts for setLevel.
 */
package com.valnofen.local.device.zw.commands;

public class ZwBinarySwitchCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = (byte) 0x25;

	public static final byte SWITCH_BINARY_VERSION = (byte) 0x01;

	public static final byte SWITCH_BINARY_SET = (byte) 0x01;
	public static final byte SWITCH_BINARY_GET = (byte) 0x02;
	public static final byte SWITCH_BINARY_REPORT = (byte) 0x03;

	/**
	 * These are the bytes open and close send. setLevel passes any other byte through unchanged.
	 */
	public static final byte SWITCH_LEVEL_OPEN = (byte) 0xff;
	public static final byte SWITCH_LEVEL_CLOSE = (byte) 0x00;

	/**
	 * Protected, so subclasses can read and write it. It stays 0 until a report arrives.
	 */
	protected byte level;

	public ZwBinarySwitchCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	public byte getCurLevel()
	{
		return level;
	}

	public void requestStatus()
	{
		setPacket(SWITCH_BINARY_GET);
	}

	public void open()
	{
		setLevel(SWITCH_LEVEL_OPEN);
	}

	public void close()
	{
		setLevel(SWITCH_LEVEL_CLOSE);
	}

	public void setLevel(byte level)
	{
		setPacket(SWITCH_BINARY_SET, level);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		boolean result = false;
		switch (method)
		{
			case SWITCH_BINARY_REPORT:
				// An empty report throws here, and the base turns that into false with level
				// unchanged.
				level = data[0];
				result = true;
				break;

			default:
				break;
		}
		return result;
	}
}
