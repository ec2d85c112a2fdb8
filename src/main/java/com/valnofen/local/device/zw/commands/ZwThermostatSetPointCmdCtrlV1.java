package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwThermostatSetPointCmdCtrlV1 extends ZwBaseCmdControl {

	/**
	 * Passed to the base constructor, so every instance is bound to this command id.
	 */
	public final static byte COMMAND_ID = 67;

	public final static byte THERMOSTAT_SETPOINT_VERSION = 1;

	public final static byte THERMOSTAT_SETPOINT_SET = 1;
	public final static byte THERMOSTAT_SETPOINT_GET = 2;
	public final static byte THERMOSTAT_SETPOINT_REPORT = 3;
	public final static byte THERMOSTAT_SETPOINT_SUPPORTED_GET = 4;
	public final static byte THERMOSTAT_SETPOINT_SUPPORTED_REPORT = 5;

	/**
	 * Header layout: the level byte keeps the setpoint type in bits 3-0; the level2 byte holds
	 * precision in bits 7-5, scale in bits 4-3 and size in bits 2-0.
	 */
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL_SETPOINT_TYPE_MASK = 0x0F;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL_RESERVED_MASK = (byte) 0xF0;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL_RESERVED_SHIFT = 4;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_PRECISION_MASK = (byte) 0xE0;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_PRECISION_SHIFT = (byte) 5;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_SCALE_MASK = 0x18;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_SCALE_SHIFT = 3;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_SIZE_MASK = 0x07;

	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL_SETPOINT_TYPE_MASK = 0x0F;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL_RESERVED_MASK = (byte) 0xF0;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL_RESERVED_SHIFT = 4;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_PRECISION_MASK = (byte) 0xE0;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_PRECISION_SHIFT = (byte) 5;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_SCALE_MASK = 0x18;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_SCALE_SHIFT = 3;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_SIZE_MASK = 0x07;

	/**
	 * Setpoint type codes 3 to 6 are absent, and the GET and REPORT lists repeat the same numbers.
	 */
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_NOT_SUPPORTED = 0x00;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_HEATING_1 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_COOLING_1 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_FURNACE = 0x07;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_DRY_AIR = 0x08;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_MOIST_AIR = 0x09;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_AUTO_CHANGEOVER = 0x0A;

	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_NOT_SUPPORTED = 0x00;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_HEATING_1 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_COOLING_1 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_FURNACE = 0x07;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_DRY_AIR = 0x08;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_MOIST_AIR = 0x09;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_AUTO_CHANGEOVER = 0x0A;

	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_NOT_SUPPORTED = 0x00;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_HEATING_1 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_COOLING_1 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_FURNACE = 0x07;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_DRY_AIR = 0x08;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_MOIST_AIR = 0x09;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_AUTO_CHANGEOVER = 0x0A;

	/**
	 * The V2 ids and masks equal the unsuffixed ones and add types 0x0B to 0x0D; no method here
	 * references the suffixed names.
	 */
	public final static byte THERMOSTAT_SETPOINT_VERSION_V2 = 2;

	public final static byte THERMOSTAT_SETPOINT_SET_V2 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_GET_V2 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_REPORT_V2 = 0x03;
	public final static byte THERMOSTAT_SETPOINT_SUPPORTED_GET_V2 = 0x04;
	public final static byte THERMOSTAT_SETPOINT_SUPPORTED_REPORT_V2 = 0x05;

	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL_SETPOINT_TYPE_MASK_V2 = 0x0F;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL_RESERVED_MASK_V2 = (byte) 0xF0;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL_RESERVED_SHIFT_V2 = 4;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_PRECISION_MASK_V2 = (byte) 0xE0;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_PRECISION_SHIFT_V2 = (byte) 5;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_SCALE_MASK_V2 = 0x18;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_SCALE_SHIFT_V2 = 3;
	public final static byte THERMOSTAT_SETPOINT_SET_LEVEL2_SIZE_MASK_V2 = 0x07;

	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL_SETPOINT_TYPE_MASK_V2 = 0x0F;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL_RESERVED_MASK_V2 = (byte) 0xF0;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL_RESERVED_SHIFT_V2 = 4;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_PRECISION_MASK_V2 = (byte) 0xE0;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_PRECISION_SHIFT_V2 = (byte) 5;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_SCALE_MASK_V2 = 0x18;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_SCALE_SHIFT_V2 = 3;
	public final static byte THERMOSTAT_SETPOINT_REPORT_LEVEL2_SIZE_MASK_V2 = 0x07;

	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_NOT_SUPPORTED_V2 = 0x00;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_HEATING_1_V2 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_COOLING_1_V2 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_FURNACE_V2 = 0x07;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_DRY_AIR_V2 = 0x08;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_MOIST_AIR_V2 = 0x09;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_AUTO_CHANGEOVER_V2 = 0x0A;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_ENERGY_SAVE_HEATING_V2 = 0xB;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_ENERGY_SAVE_COOLING_V2 = 0xC;
	public final static byte THERMOSTAT_SETPOINT_SET_SETPOINT_TYPE_AWAY_HEATING_V2 = 0xD;

	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_NOT_SUPPORTED_V2 = 0x00;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_HEATING_1_V2 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_COOLING_1_V2 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_FURNACE_V2 = 0x07;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_DRY_AIR_V2 = 0x08;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_MOIST_AIR_V2 = 0x09;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_AUTO_CHANGEOVER_V2 = 0x0A;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_ENERGY_SAVE_HEATING_V2 = 0x0B;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_ENERGY_SAVE_COOLING_V2 = 0xC;
	public final static byte THERMOSTAT_SETPOINT_GET_SETPOINT_TYPE_AWAY_HEATING_V2 = 0xD;

	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_NOT_SUPPORTED_V2 = 0x00;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_HEATING_1_V2 = 0x01;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_COOLING_1_V2 = 0x02;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_FURNACE_V2 = 0x07;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_DRY_AIR_V2 = 0x08;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_MOIST_AIR_V2 = 0x09;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_AUTO_CHANGEOVER_V2 = 0x0A;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_ENERGY_SAVE_HEATING_V2 = 0xB;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_ENERGY_SAVE_COOLING_V2 = 0xC;
	public final static byte THERMOSTAT_SETPOINT_REPORT_SETPOINT_TYPE_AWAY_HEATING_V2 = 0xD;
	/**
	 * Stays 0 until a report with size 1, 2 or 4 is parsed; a report that is too short or has
	 * another size keeps the previous value.
	 */
	private float setPoint;

	

	public ZwThermostatSetPointCmdCtrlV1() {
		super(COMMAND_ID);
	}

	/**
	 * value must already be scaled: for 21.5 at precision 1 pass 215. With precision 1, scale 0
	 * and size 2, para is 0x20 | 0x00 | 0x02 = 0x22 and 215 goes out as 0x00, 0xD7. Only the low
	 * size bytes of value are sent.
	 */
	public void setSetPoint(byte setPointType, byte precision, byte scale,
			byte size, int value) {
		byte para;

		// A precision byte with bit 7 set is sign-extended in this OR, but the cast back to byte
		// drops the extra bits.
		para = (byte) (setPrecision(precision) | setScale(scale) | setSize(size));

		// Any size other than 1, 2 or 4 makes no setPacket call at all.
		if (size == 1)
			this.setPacket(THERMOSTAT_SETPOINT_SET, setSetPointType(setPointType),
					para, (byte) (value));
		else if (size == 2)
			this.setPacket(THERMOSTAT_SETPOINT_SET, setSetPointType(setPointType),
					para, (byte) (value >> 8), (byte) (value));
		else if (size == 4)
			this.setPacket(THERMOSTAT_SETPOINT_SET, setSetPointType(setPointType),
					para, (byte) (value >> 24), (byte) (value >> 16),
					(byte) (value >> 8), (byte) (value));
	}

	/**
	 * The type is masked to 4 bits, so 0x11 is sent as 0x01.
	 */
	public void requestThermostatSetPoint(byte setPointType) {
		this.setPacket(THERMOSTAT_SETPOINT_GET, setSetPointType(setPointType));
	}
	
	/**
	 * Returns the cached value; it changes only when onParserCommand handles a report.
	 */
	public float getThermostatSetPoint(){
		return this.setPoint;
	}

	protected byte setPrecision(byte data) {
		byte result;

		// Shift binds tighter than &, and the mask sign-extends to 0xFFFFFFE0, so the byte cast
		// keeps bits 7-5: precision 2 gives 0x40, precision 8 gives 0.
		result = (byte) ((data) << THERMOSTAT_SETPOINT_SET_LEVEL2_PRECISION_SHIFT & THERMOSTAT_SETPOINT_SET_LEVEL2_PRECISION_MASK);

		return result;
	}

	protected int setScale(byte data) {
		int result;

		// Keeps two bits: scale 1 gives 0x08, while scale 4 gives 0 because 0x20 is outside 0x18.
		result = ((data) << THERMOSTAT_SETPOINT_SET_LEVEL2_SCALE_SHIFT & THERMOSTAT_SETPOINT_SET_LEVEL2_SCALE_MASK);

		return result;
	}

	protected int setSize(byte data) {
		int result;

		result = (data & THERMOSTAT_SETPOINT_SET_LEVEL2_SIZE_MASK);

		return result;
	}

	protected byte setSetPointType(byte data) {
		byte result;

		result = ByteUtils.getByte((data) & THERMOSTAT_SETPOINT_SET_LEVEL_SETPOINT_TYPE_MASK);

		return result;
	}

	protected byte getPrecision(byte data) {
		byte result;

		// The byte is sign-extended before the shift, and & 0x07 strips the copied sign bits, so
		// 0xE2 gives 7 rather than -1.
		result = (byte) ((data) >> THERMOSTAT_SETPOINT_REPORT_LEVEL2_PRECISION_SHIFT & 0x07);

		return result;
	}

	protected int getScale(byte data) {
		int result;

		// Example: 0x4A >> 3 is 9, and & 3 leaves scale 1.
		result = ((data) >> THERMOSTAT_SETPOINT_REPORT_LEVEL2_SCALE_SHIFT & 0x03);

		return result;
	}

	protected int getSize(byte data) {
		int result;

		result = (data & THERMOSTAT_SETPOINT_REPORT_LEVEL2_SIZE_MASK);

		return result;
	}

	protected byte getSetPointType(byte data) {
		byte result;

		result = ByteUtils.getByte((data) & THERMOSTAT_SETPOINT_REPORT_LEVEL_SETPOINT_TYPE_MASK);

		return result;
	}

	/**
	 * Returns true for a setpoint report even when nothing is decoded; any other method yields
	 * false.
	 */
	@Override
	protected boolean onParserCommand(int vf, byte method, byte incomingCmd[]) {
		boolean result = true;
		int precision, scale, size;
		float divisor;
		byte[] temp;
		int index;
		
		switch (method) {
		case THERMOSTAT_SETPOINT_REPORT:
			// Index 1 is the level2 byte, so two bytes are needed before decoding; the type at
			// index 0 is not read.
			if (incomingCmd == null || incomingCmd.length < 2)
				break;
			precision = getPrecision(incomingCmd[1]);
			scale = getScale(incomingCmd[1]);
			size = getSize(incomingCmd[1]);
			// The message must hold size value bytes after the header; size 4 needs length 6.
			if (incomingCmd.length < 2 + size)
				break;
			// Precision 2 gives divisor 100, so a raw 2150 becomes 21.5.
			divisor = (float) Math.pow(10.0, precision);
			// Because reading starts at the end, a message longer than 2 + size yields its last
			// size bytes, not the bytes right after the header.
			index = incomingCmd.length;
			
			// the value bytes are read backwards from the end of the report
			switch (size) {
			case 1:
				this.setPoint = (float) ByteUtils.getInteger(incomingCmd[--index])/ divisor;
				break;

			case 2:
				// temp holds the value bytes in reverse of their message order, with the last byte
				// in temp[0]; ByteUtils.getInteger decides how that order maps to the number.
				temp = new byte[2];
				temp[0] = (incomingCmd[--index]);
				temp[1] = (incomingCmd[--index]);
				this.setPoint = (float) ByteUtils.getInteger(temp)/ divisor;
				break;
			case 4:
				temp = new byte[4];
				temp[0] = incomingCmd[--index];
				temp[1] = incomingCmd[--index];
				temp[2] = incomingCmd[--index];
				temp[3] = incomingCmd[--index];
				this.setPoint = (float) ByteUtils.getInteger(temp)/ divisor;
				break;
			}
			// A size of 0, 3 or 5 to 7 matches no case, so setPoint is unchanged and the result
			// stays true.
			break;

		default:
			// Any other method, such as a supported report, is returned as not handled.
			result = false;
		}

		return result;
	}

}
