/*
 * Reads and writes device configuration parameters. A get or set records the parameter number it
 * targets. Each configuration report is copied into a map keyed by parameter number, which
 * findParameterValue reads back and recycle empties. Set packets carry the parameter number, then
 * a size byte (or the default flag when resetting), then 1, 2 or 4 value bytes. Equality adds the
 * last targeted parameter number to the base check, so controllers for the same node and method
 * but different parameters are unequal.
 */
package com.valnofen.local.device.zw.commands;

import android.util.Log;

import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

public class ZwConfigurationCmdCtrlV1 extends ZwBaseCmdControl
{
	public static final byte COMMAND_ID = (byte) 0x70;

	public static final byte CONFIGURATION_VERSION = (byte) 0x01;
	public static final byte CONFIGURATION_VERSION_V2 = (byte) 0x02;

	public static final byte CONFIGURATION_GET = (byte) 0x05;
	public static final byte CONFIGURATION_SET = (byte) 0x04;
	public static final byte CONFIGURATION_REPORT = (byte) 0x06;

	public static final byte CONFIGURATION_GET_V2 = (byte) 0x05;
	public static final byte CONFIGURATION_SET_V2 = (byte) 0x04;
	public static final byte CONFIGURATION_REPORT_V2 = (byte) 0x06;

	public static final byte CONFIGURATION_BULK_SET_V2 = (byte) 0x07;
	public static final byte CONFIGURATION_BULK_GET_V2 = (byte) 0x08;
	public static final byte CONFIGURATION_BULK_REPORT_V2 = (byte) 0x09;

	public static final byte CONFIGURATION_SET_LEVEL_SIZE_MASK = (byte) 0x07;
	public static final byte CONFIGURATION_SET_LEVEL_RESERVED_MASK = (byte) 0x78;
	public static final byte CONFIGURATION_SET_LEVEL_DEFAULT_BIT_MASK = (byte) 0x80;

	public static final byte CONFIGURATION_SET_LEVEL_SIZE_MASK_V2 = (byte) 0x07;
	public static final byte CONFIGURATION_SET_LEVEL_RESERVED_SHIFT_V2 = 0x03;
	public static final byte CONFIGURATION_SET_LEVEL_RESERVED_MASK_V2 = (byte) 0x78;
	public static final byte CONFIGURATION_SET_LEVEL_DEFAULT_BIT_MASK_V2 = (byte) 0x80;

	public static final byte CONFIGURATION_SET_LEVEL_RESERVED_SHIFT = 0x03;

	public static final byte CONFIGURATION_REPORT_LEVEL_SIZE_MASK = (byte) 0x07;
	public static final byte CONFIGURATION_REPORT_LEVEL_RESERVED_SHIFT = 0x03;
	public static final byte CONFIGURATION_REPORT_LEVEL_RESERVED_MASK = (byte) 0xf8;

	public static final byte CONFIGURATION_REPORT_LEVEL_SIZE_MASK_V2 = (byte) 0x07;
	public static final byte CONFIGURATION_REPORT_LEVEL_RESERVED_SHIFT_V2 = 0x03;
	public static final byte CONFIGURATION_REPORT_LEVEL_RESERVED_MASK_V2 = (byte) 0xf8;

	public static final byte CONFIGURATION_BULK_SET_PROPERTIES1_HANDSHAKE_BIT_MASK_V2 = (byte) 0x40;
	public static final byte CONFIGURATION_BULK_SET_PROPERTIES1_DEFAULT_BIT_MASK_V2 = (byte) 0x80;
	public static final byte CONFIGURATION_BULK_SET_PROPERTIES1_SIZE_MASK_V2 = (byte) 0x07;
	public static final byte CONFIGURATION_BULK_SET_PROPERTIES1_RESERVED_SHIFT_V2 = 0x03;
	public static final byte CONFIGURATION_BULK_SET_PROPERTIES1_RESERVED_MASK_V2 = (byte) 0x38;

	public static final byte CONFIGURATION_BULK_REPORT_PROPERTIES1_HANDSHAKE_BIT_MASK_V2 = (byte) 0x40;
	public static final byte CONFIGURATION_BULK_REPORT_PROPERTIES1_DEFAULT_BIT_MASK_V2 = (byte) 0x80;
	public static final byte CONFIGURATION_BULK_REPORT_PROPERTIES1_SIZE_MASK_V2 = (byte) 0x07;
	public static final byte CONFIGURATION_BULK_REPORT_PROPERTIES1_RESERVED_SHIFT_V2 = 0x03;
	public static final byte CONFIGURATION_BULK_REPORT_PROPERTIES1_RESERVED_MASK_V2 = (byte) 0x38;

	/**
	 * Keys are boxed Bytes. A later report for the same parameter replaces the earlier array.
	 */
	private HashMap<Byte, byte[]> mParameterData = new HashMap<Byte, byte[]>();

	private byte mCurParameterNum;
	/**
	 * mCurParameterNum is the number from the last report. mSetParameterNum is the number last
	 * requested or set, and only equals reads it.
	 */
	private byte mSetParameterNum;

	public ZwConfigurationCmdCtrlV1()
	{
		super(COMMAND_ID);
	}

	public void requestConfigurationCmd(byte parameterNumber)
	{
		mSetParameterNum = parameterNumber;
		setPacket(CONFIGURATION_GET, parameterNumber);
	}

	/**
	 * @param parameters
	 *        lenth is 1 or 2 or 4.
	 */
	public void setConfigurationCmd(boolean isReset, byte parameterNumber, byte... parameters)
	{
		mSetParameterNum = parameterNumber;
		// Sizes 2 and 3 both send two bytes, so {a,b,c} sends a,b with size 2. Four or more bytes
		// send the first four. An empty array takes the middle branch and throws on parameters[0]
		// to the caller.
		int size = parameters.length;
		if (size == 1)
		{
			setPacket(CONFIGURATION_SET, parameterNumber, getType(isReset, size),
					parameters[0]);
		}
		else if (size < 4)
		{
			size = 2;
			setPacket(CONFIGURATION_SET, parameterNumber, getType(isReset, size),
					parameters[0], parameters[1]);
		}
		else
		{
			size = 4;
			setPacket(CONFIGURATION_SET, parameterNumber, getType(isReset, size),
					parameters[0], parameters[1], parameters[2], parameters[3]);
		}
	}

	public void setConfigurationCmd(byte parameterNumber, byte... parameters)
	{
		setConfigurationCmd(false, parameterNumber, parameters);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		boolean result = true;
		switch (method)
		{
			case CONFIGURATION_REPORT:
				mCurParameterNum = data[0];
				// The whole second byte is used as the length. For example, data {0x0A, 0x02,
				// 0x01, 0xF4} stores {0x01, 0xF4} under parameter 10. If data is shorter than 2 +
				// size, arraycopy throws before put: the map is unchanged, mCurParameterNum is
				// already updated, and the base returns false.
				int size = ByteUtils.getInteger(data[1]);
				byte[] parameters = new byte[size];
				System.arraycopy(data, 2, parameters, 0, size);
				mParameterData.put(mCurParameterNum, parameters);
				// Only sizes 1, 2 and 4 are logged, though any size is stored. Bytes print as
				// signed decimals.
				if (size == 1)
				{
					Log.v("configure report ", "configure report p " + data[0] + " value "
							+ data[2]);
				}
				else if (size == 2)
				{
					Log.v("configure report ", "configure report p " + data[0] + " value "
							+ data[2] + " " + data[3]);
				}
				else if (size == 4)
				{
					Log.v("configure report ", "configure report p " + data[0] + " value "
							+ data[2] + " " + data[3] + " " + data[4] + " " + data[5]);
				}
				break;

			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * The argument is autoboxed to match the Byte keys. It returns null for a parameter that has
	 * never been reported.
	 */
	public byte[] findParameterValue(byte parmeterNumber)
	{
		return mParameterData.get(parmeterNumber);
	}

	/**
	 * A reset sends 0x80 alone with the size bits zero, while the value bytes are still appended.
	 * Otherwise the size itself, 1, 2 or 4, is the byte.
	 */
	private byte getType(boolean isReset, int size)
	{
		return isReset ? ZwConfigurationCmdCtrlV1.CONFIGURATION_SET_LEVEL_DEFAULT_BIT_MASK
				: ByteUtils.getByte(size);
	}
	@Override
	public void recycle() {
		// Clears only the stored reports; both parameter numbers keep their values.
		mParameterData.clear();
	}

	@Override
	public boolean equals(Object o){
		return o instanceof  ZwConfigurationCmdCtrlV1
				? mSetParameterNum == ((ZwConfigurationCmdCtrlV1)o).mSetParameterNum  && super.equals(o) : false;
	}
}
