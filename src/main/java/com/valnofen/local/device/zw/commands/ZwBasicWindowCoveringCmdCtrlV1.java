/*
 * Builds the two outgoing window covering packets, start level change and stop level change. It
 * parses no replies, so the base hook returns false for everything.
 */
package com.valnofen.local.device.zw.commands;

public class ZwBasicWindowCoveringCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = 0x50;
	public static final byte BASIC_WINDOW_COVERING_VERSION = 1;
	public static final byte BASIC_WINDOW_COVERING_START_LEVEL_CHANGE = 1;
	public static final byte BASIC_WINDOW_COVERING_STOP_LEVEL_CHANGE = 2;
	public static final byte BASIC_WINDOW_COVERING_START_LEVEL_CHANGE_LEVEL_RESERVED_MASK = 0x3f;
	public static final byte BASIC_WINDOW_COVERING_START_LEVEL_CHANGE_LEVEL_OPEN_CLOSE_BIT_MASK = 0x40;
	public static final byte BASIC_WINDOW_COVERING_START_LEVEL_CHANGE_LEVEL_RESERVED_BIT_MASK = (byte) 0x80;

	public ZwBasicWindowCoveringCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	public void startOpen()
	{
		// Open sends 0, close sends 0x40, the open/close bit alone. startLevelChange passes its
		// byte through unmasked, so any other bits a caller sets reach the packet as given.
		startLevelChange((byte)0);
	}

	public void startClose()
	{
		startLevelChange(BASIC_WINDOW_COVERING_START_LEVEL_CHANGE_LEVEL_OPEN_CLOSE_BIT_MASK);
	}

	public void startLevelChange(byte state)
	{
		setPacket(BASIC_WINDOW_COVERING_START_LEVEL_CHANGE, state);
	}

	public void stopLevelChange()
	{
		setPacket(BASIC_WINDOW_COVERING_STOP_LEVEL_CHANGE);
	}
}
