/*
 * Builds Basic set and get packets and keeps the value carried by the last incoming set or report.
 */
package com.valnofen.local.device.zw.commands;

public class ZwBasicCmdCtrl extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = 0x20;
	public static final byte BASIC_VERSION = 1;
	public static final int BASIC_SET = 1;
	public static final int BASIC_GET = 2;
	public static final int BASIC_REPORT = 3;

	private byte setValue;
	private byte reportValue;

	public ZwBasicCmdCtrl()
	{
		super(COMMAND_ID);
	}

	public void set(byte level)
	{
		setPacket(BASIC_SET, level);
	}

	public void reqesutData()
	{
		setPacket(BASIC_GET);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		// Returns true for any set or report, even when data is empty, because the index exception
		// is caught here; the stored value then stays unchanged.
		try
		{
			switch (method)
			{
				case BASIC_SET:
					setValue = data[0];
					break;

				case BASIC_REPORT:
					reportValue = data[0];
					break;

				default:
					return false;
			}
		}
		catch (Exception e)
		{
			e.toString();
		}
		return true;
	}

	public byte getSetValue()
	{
		return setValue;
	}

	public byte getReportValue()
	{
		return reportValue;
	}
}
