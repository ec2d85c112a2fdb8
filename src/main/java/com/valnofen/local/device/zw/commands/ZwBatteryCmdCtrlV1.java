/*
 * Sends a battery get and keeps the first byte of the last battery report.
 */
package com.valnofen.local.device.zw.commands;

public class ZwBatteryCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = (byte) 0x80;

	public static final byte BATTERY_VERSION = 1;

	public static final byte BATTERY_GET = 2;
	public static final byte BATTERY_REPORT = 3;

	public byte batteryStatus;

	public ZwBatteryCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	public void requestBatteryStatus()
	{
		setPacket(BATTERY_GET);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		boolean result = false;
		switch (method)
		{
			case BATTERY_REPORT:
				// With empty data the index exception is caught before result is set, so
				// batteryStatus stays unchanged and false is returned.
				try
				{
					batteryStatus = data[0];
					result = true;
				}
				catch (Exception e)
				{

				}
				break;

			default:
				break;
		}
		return result;
	}

	public byte getBatteryStatus()
	{
		return batteryStatus;
	}
}
