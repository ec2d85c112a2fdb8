/*
 * Decodes meter reports into MeterNode values and keeps the latest node for each meter and scale
 * combination. requestMeterInfo sends a get, and the reply arrives at onParserCommand. The parser
 * pulls precision, scale and size out of the second payload byte with the protected bit helpers,
 * then reads the value from the tail of the payload and divides it by a power of ten. Each node
 * becomes mCurrentNode and is stored in mValues under the key from getMeterScale, so a later
 * report with the same key replaces the earlier one. The helpers, the map and storeMeterNode are
 * protected so a subclass parser can reuse them.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZwMeterCmdCtrlV1 extends ZwBaseCmdControl {

	public static final byte COMMAND_ID = 0x32;
	
	public static final int METER_TYPE_ELECTRIC = 0x01;
	public static final int METER_TYPE_GAS = 0x02;
	public static final int METER_TYPE_WATER = 0x03;
	
	/**
	 * Holds one decoded report: the raw meter type byte, the three fields of the properties byte,
	 * and the value already divided by its precision.
	 */
	public class MeterNode {
		
		protected byte meterType;
		protected int precision;
		protected int scale;
		protected int size;
		protected float value;
		
		/**
		 * Node with every field zero, used as the current node before any report arrives.
		 */
		protected MeterNode() {

		}
		
		protected MeterNode(byte meterType,
				int precision,
				int scale,
				int size,
				float value) {
			
			this.meterType = meterType;
			this.precision = precision;
			this.scale = scale;
			this.size = size;
			this.value = value;
		}
		
		public byte getMeterType() {
			return meterType;
		}
		
		public int getPrecision() {
			return precision;
		}
		
		public int getScale() {
			return scale;
		}
		
		public int getSize() {
			return size;
		}
		
		public float getValue() {
			return this.value;
		}

		/**
		 * Joins the value with the numeric scale code, not the unit name; value 12.5 with scale 0
		 * gives "12.5 0". getScaleString gives the unit text.
		 */
		public String getScaleValueString() {
			return getValue() + " " + getScale();
		}
		
		/**
		 * Maps the meter type and scale code to a unit name. An unknown type, or a scale code
		 * outside the listed cases, yields an empty string. Gas and water share codes 0 and 1, and
		 * water alone adds code 2.
		 */
		public String getScaleString() {
			switch (meterType) {
			case METER_TYPE_ELECTRIC:
				switch (this.scale) {
				case 0:
					return "kWh";
				case 1:
					return "kVAh";
				case 2:
					return "W";
				default:
					return "";
				}
			case METER_TYPE_GAS:
				switch (this.scale) {
				case 0:
					return "Cubic meters";
				case 1:
					return "Cubic feet";
				default:
					return "";
				}
				
			case METER_TYPE_WATER:
				switch (this.scale) {
				case 0:
					return "Cubic meters";
				case 1:
					return "Cubic feet";
				case 2:
					return "US gallons";
				default:
					return "";
				}
	
			default:
				break;
			}
			return "";
		}
		
		/**
		 * Packs the scale into bits 8 to 15 and the meter byte into bits 0 to 7. Each is masked
		 * with 0xFF so a negative byte does not spread sign bits; meter 0x01 with scale 2 gives
		 * 0x0201, which is 513.
		 */
		protected int getMeterScale(byte meter, byte scale) {
			int metScale = 0;
			metScale = scale&0xFF;
			metScale <<= 8;
			metScale |= meter&0xFF;
			return metScale;
		}
		
		public int getMeterScale() {
			return getMeterScale(meterType, (byte)scale);
		}
	}
	
	protected HashMap<Integer, MeterNode> mValues = new HashMap<Integer, MeterNode>();
	
	/**
	 * Starts as an empty node, so findCurrentMeterNode never returns null, even before the first
	 * report.
	 */
	private MeterNode mCurrentNode = new MeterNode();
	
	public static final byte METER_GET_PROPERTIES1_RESERVED2_MASK_V3 = (byte) 0xC0;
	public static final byte METER_GET_PROPERTIES1_RESERVED2_SHIFT_V3 = 0x06;
	public static final byte METER_GET_PROPERTIES1_SCALE_MASK_V3 = 0x38;
	public static final byte METER_GET_PROPERTIES1_SCALE_SHIFT_V3 = 0x03;
	public static final byte METER_GET_PROPERTIES1_RESERVED_MASK_V3 = 0x07;
	
	public static final byte METER_GET_PROPERTIES1_RESERVED2_MASK_V2 = (byte) 0xE0;
	public static final byte METER_GET_PROPERTIES1_RESERVED2_SHIFT_V2 = 0x05;
	public static final byte METER_GET_PROPERTIES1_SCALE_MASK_V2 = 0x18;
	public static final byte METER_GET_PROPERTIES1_SCALE_SHIFT_V2 = 0x03;
	public static final byte METER_GET_PROPERTIES1_RESERVED_MASK_V2 = 0x07;
	
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_METER_TYPE_MASK_V3 = 0x1F;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_RESERVED_MASK_V3 = 0x60;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_RESERVED_SHIFT_V3 = 0x05;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_METER_RESET_BIT_MASK_V3 = (byte) 0x80;
	
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_METER_TYPE_MASK_V2 = 0x1F;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_RESERVED_MASK_V2 = 0x60;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_RESERVED_SHIFT_V2 = 0x05;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES1_METER_RESET_BIT_MASK_V2 = (byte) 0x80;
	
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES2_RESERVED_MASK_V2 = (byte) 0xF0;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES2_RESERVED_SHIFT_V2 = 0x04;
	public static final byte METER_SUPPORTED_REPORT_PROPERTIES2_SCALE_SUPPORTED_MASK_V2 = 0x0f;
	
	public static final byte METER_REPORT_PROPERTIES1_RATE_TYPE_MASK_V3 = 0x60;
	public static final byte METER_REPORT_PROPERTIES1_RATE_TYPE_SHIFT_V3 = 0x05;
	public static final byte METER_REPORT_PROPERTIES1_METER_TYPE_MASK_V3 = 0x1f;
	public static final byte METER_REPORT_PROPERTIES1_SCALE2_BIT_MASK_V3 = (byte) 0x80;
	public static final byte METER_REPORT_PROPERTIES1_PRECISION_MASK = (byte) 0xE0;
	public static final byte METER_REPORT_PROPERTIES1_PRECISION_SHIFT = 0x05;
	public static final byte METER_REPORT_PROPERTIES1_SCALE_MASK = 0x18;
	public static final byte METER_REPORT_PROPERTIES1_SCALE_SHIFT = 0x03;
	public static final byte METER_REPORT_PROPERTIES1_SIZE_MASK = 0x07;
	
	public static final byte METER_REPORT_PROPERTIES1_RATE_TYPE_MASK_V2 = 0x60;
	public static final byte METER_REPORT_PROPERTIES1_RATE_TYPE_SHIFT_V2 = 0x05;
	public static final byte METER_REPORT_PROPERTIES1_METER_TYPE_MASK_V2 = 0x1f;
	public static final byte METER_REPORT_PROPERTIES1_RESERVED_BIT_MASK_V2 = (byte) 0x80;
	
	

	public static final byte METER_REPORT_PROPERTIES2_PRECISION_MASK_V3 = (byte) 0xE0;
	public static final byte METER_REPORT_PROPERTIES2_PRECISION_SHIFT_V3 = 0x05;
	public static final byte METER_REPORT_PROPERTIES2_SCALE_MASK_V3 = 0x18;
	public static final byte METER_REPORT_PROPERTIES2_SCALE_SHIFT_V3 = 0x03;
	public static final byte METER_REPORT_PROPERTIES2_SIZE_MASK_V3 = 0x07;
	
	public static final byte METER_REPORT_PROPERTIES2_PRECISION_MASK_V2 = (byte) 0xE0;
	public static final byte METER_REPORT_PROPERTIES2_PRECISION_SHIFT_V2 = 0x05;
	public static final byte METER_REPORT_PROPERTIES2_SCALE_MASK_V2 = 0x18;
	public static final byte METER_REPORT_PROPERTIES2_SCALE_SHIFT_V2 = 0x03;
	public static final byte METER_REPORT_PROPERTIES2_SIZE_MASK_V2 = 0x07;
	
	
	public static final byte METER_VERSION_V3 = 0x03;
	public static final byte METER_GET_V3 = 0x01;
	public static final byte METER_REPORT_V3 = 0x02;
	public static final byte METER_SUPPORTED_GET_V3 = 0x03;
	public static final byte METER_SUPPORTED_REPORT_V3 = 0x04;
	public static final byte METER_RESET_V3 = 0x05;
	
	public static final byte METER_VERSION_V2 = 0x02;
	public static final byte METER_GET_V2 = 0x01;
	public static final byte METER_REPORT_V2 = 0x02;
	public static final byte METER_SUPPORTED_GET_V2 = 0x03;
	public static final byte METER_SUPPORTED_REPORT_V2 = 0x04;
	public static final byte METER_RESET_V2 = 0x05;
	
	public static final byte METER_VERSION = 0x01;
	public static final byte METER_GET = 0x01;
	public static final byte METER_REPORT = 0x02;
	
	public static final byte METER_REPORT_ELECTRIC_METER = 0x01;
	public static final byte METER_REPORT_GAS_METER = 0x02;
	public static final byte METER_REPORT_WATER_METER = 0x03;

	public ZwMeterCmdCtrlV1() {
		super(COMMAND_ID);
	}
	
	public void requestMeterInfo() {
		setPacket(METER_GET);
	}
	
	protected void storeMeterNode(MeterNode node) {
		mValues.put(node.getMeterScale(), node);
	}
	
	/**
	 * Takes bits 5 to 7 of the properties byte. The right shift on a byte sign-extends, so the
	 * mask is what keeps the result in 0 to 7; 0xE2 shifts to -1 and masks to 7.
	 */
	protected int getPrecision(byte data) {
		
		int precision = data>>5;
		precision &= 0x07;
		return precision;
	}
	
	/**
	 * Takes bits 3 and 4, giving 0 to 3; for 0x4A the shift yields 9 and the mask leaves scale 1.
	 */
	protected int getScale(byte data) {
		int scale = (data>>3);
		scale &= 0x03;
		return scale;
	}
	
	protected int getSize(byte data) {
		return data&0x07;
	}
	
	protected byte getMeterType(byte data) {
		return ByteUtils.getByte(data&0x1f);
	}
	
	/**
	 * The shift binds tighter than &, so this takes bits 5 and 6 of the byte.
	 */
	protected byte getRateType(byte data) {
		return ByteUtils.getByte(data>>5&0x03);
	}


	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		boolean isHandled = true;
		if (METER_REPORT == method) {
			
			float value = 0;
			int precision = getPrecision(data[1]);
			int scale = getScale(data[1]);
			int size = getSize(data[1]);
			
			// Divisor for the decimal precision; a raw integer 1234 with precision 2 becomes
			// 12.34.
			float p = (float) Math.pow(10, precision);
			byte[] bt;
			int index = data.length;
			// The value bytes are copied in reverse, last packet byte first, before
			// ByteUtils.getInteger combines them. A size other than 1, 2 or 4 matches no case and
			// leaves the value at 0.
			switch (size) {
			case 1:
				value = ByteUtils.getInteger(data[--index])/p;
				break;
			case 2:
				bt = new byte[2];
				bt[0] = data[--index];
				bt[1] = data[--index];
				value = ByteUtils.getInteger(bt)/p;
				break;
			case 4:
				bt = new byte[4];
				bt[0] = data[--index];
				bt[1] = data[--index];
				bt[2] = data[--index];
				bt[3] = data[--index];
				value = ByteUtils.getInteger(bt)/p;
				break;
			}
			mCurrentNode = new MeterNode(
					data[0],
					precision,
					scale,
					size,
					value
					);
			
			
			storeMeterNode(mCurrentNode);
		}
		else {
			isHandled = false;
		}
		return isHandled;
	}
	
	public MeterNode findCurrentMeterNode() {
		return mCurrentNode;
	}
	
	/**
	 * Returns null when no report with that packed key has been parsed.
	 */
	public MeterNode findMeterNode(int meterScale) {
		return mValues.get(meterScale);
	}
	
	/**
	 * Returns a new list, so adding or removing entries in it does not change the stored map.
	 */
	public List<MeterNode> findAllMeterNode() {
		return new ArrayList<MeterNode>(mValues.values());
	}
	
}
