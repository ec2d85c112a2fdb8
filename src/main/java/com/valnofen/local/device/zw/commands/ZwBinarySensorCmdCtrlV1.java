/*
 * Sends a binary sensor get and keeps the first byte of the last report.
 */
package com.valnofen.local.device.zw.commands;

public class ZwBinarySensorCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = 0x30;
	public static final byte SENSOR_BINARY_VERSION = (byte) 0x01;
	public static final byte SENSOR_BINARY_GET = (byte) 0x02;
	public static final byte SENSOR_BINARY_REPORT = (byte) 0x03;

	private byte reportValue;

	public ZwBinarySensorCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	public void reqesutData()
	{
		setPacket(SENSOR_BINARY_GET);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		boolean result = false;
		switch (method)
		{
			case SENSOR_BINARY_REPORT:
				// No catch here: an empty report throws, and the base parserCommand turns that
				// into false.
				reportValue = data[0];
				result = true;
				break;

			default:
				break;
		}
		return result;
	}

	public byte getReportValue()
	{
		return reportValue;
	}
}
