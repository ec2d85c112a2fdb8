/*
 * Extends the meter decoder to the later report layout, which may append a delta time and a
 * previous value after the current value. It also adds the supported-types get and a
 * scale-specific get. Its own MeterNode and mCurrentNode shadow the parent's. Its onParserCommand
 * replaces the parent's parsing while reusing the parent's bit helpers and storeMeterNode.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwMeterCmdCtrlV2 extends ZwMeterCmdCtrlV1 {

	/**
	 * Keeps the raw first payload byte in meterType. getMeterType masks out the rate bits, while
	 * getMeterAndRateType returns the byte whole. The inherited getMeterScale still packs the raw
	 * byte, so nodes with different rate types get separate map keys.
	 */
	public class MeterNode extends ZwMeterCmdCtrlV1.MeterNode {

		private int deltaTime;
		private float preValue;

		protected MeterNode() {
			super();
		}

		protected MeterNode(byte meterType, int precision, int scale, int size,
				float value, int deltaTime, float preValue) {
			super(meterType, precision, scale, size, value);
			this.deltaTime = deltaTime;
			this.preValue = preValue;
		}

		public int getRateType() {
			return ZwMeterCmdCtrlV2.this.getRateType(this.meterType);
		}

		public int getDeltaTime() {
			return deltaTime;
		}

		public float getPreValue() {
			return preValue;
		}

		@Override
		public byte getMeterType() {
			return ZwMeterCmdCtrlV2.this.getMeterType(this.meterType);
		}
		
		public byte getMeterAndRateType() {
			return this.meterType;
		}
		
	}

	private MeterNode mCurrentNode = new MeterNode();
	
	protected int mSetScaleType;

	public ZwMeterCmdCtrlV2() {
		super();
	}

	/**
	 * Shifting by 3 moves the scale into bits 3 and up of the get payload; scale 2 becomes 0x10.
	 * The value is also remembered for equals.
	 */
	public void requestMeterInfoV2(int scaleType) {
		this.mSetScaleType = scaleType;
		setPacket(METER_GET_V3, ByteUtils.getByte(scaleType << 3));
	}

	public void requestMeterSupportType() {
		setPacket(METER_SUPPORTED_GET_V3);
	}
	
	protected int meterSptType;
	
	public int getMeterSupportType() {
		return this.meterSptType;
	}
	
	@Override
	public MeterNode findCurrentMeterNode() {
		return mCurrentNode;
	}
	
	@Override
	public MeterNode findMeterNode(int meterScale) {
		// Nodes stored by this class's parser are of the nested MeterNode type, so the cast holds
		// for them; an absent key gives null.
		return (MeterNode) super.findMeterNode(meterScale);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		boolean isHandled = true;
		
		if (METER_REPORT_V3 == method) {

			int precision = getPrecision(data[1]);
			int scale = getScale(data[1]);
			int size = getSize(data[1]);
			float value = 0;
			int deltaTime = 0;
			float preValue = 0;
			float p = (float) Math.pow(10, precision);
			int index = data.length;
			byte bt[] = null;
			switch (size) {
			case 1:

				if (6 == index) {
					preValue = ByteUtils.getInteger(data[--index]) / p;
				}

				bt = new byte[2];
				bt[0] = data[--index];
				bt[1] = data[--index];
				deltaTime = ByteUtils.getInteger(bt);

				value = ByteUtils.getInteger(data[--index]) / p;
				break;
			case 2:
				if (8 == index) {
					bt = new byte[2];
					bt[0] = data[--index];
					bt[1] = data[--index];
					preValue = ByteUtils.getInteger(bt) / p;
				}
				bt = new byte[2];
				bt[0] = data[--index];
				bt[1] = data[--index];
				deltaTime = ByteUtils.getInteger(bt);

				bt = new byte[2];
				bt[0] = data[--index];
				bt[1] = data[--index];
				value = ByteUtils.getInteger(bt) / p;
				break;
			case 4:
				if (12 == index) {
					bt = new byte[4];
					bt[0] = data[--index];
					bt[1] = data[--index];
					bt[2] = data[--index];
					bt[3] = data[--index];
					preValue = ByteUtils.getInteger(bt) / p;
				}
				bt = new byte[2];
				bt[0] = data[--index];
				bt[1] = data[--index];
				deltaTime = ByteUtils.getInteger(bt);

				bt = new byte[4];
				bt[0] = data[--index];
				bt[1] = data[--index];
				bt[2] = data[--index];
				bt[3] = data[--index];
				value = ByteUtils.getInteger(bt) / p;
				break;
			}
			mCurrentNode = new MeterNode(data[0], precision, scale, size, value,
					deltaTime, preValue);
			storeMeterNode(mCurrentNode);
		}
		else if (METER_SUPPORTED_REPORT_V3 == method) {
			// The byte is sign-extended into the int, so a first byte of 0x85 is stored as -123.
			this.meterSptType = data[0];
		}
		else {
			isHandled = false;
		}
		return isHandled;
	}

	@Override
	public void create() {
		setVersion(METER_VERSION_V2);
		super.create();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ZwMeterCmdCtrlV2) {
			return ((ZwMeterCmdCtrlV2) o).mSetScaleType == this.mSetScaleType && super.equals(o);
		}
		return false;
	}
}
