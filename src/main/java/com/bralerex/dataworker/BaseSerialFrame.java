/*
 * Base for serial frames: it picks a frame class from a received buffer's first byte, and it turns
 * a subclass's command content into the bytes written to the port. pack builds the frame once into
 * mFrame, using the plain serial layout or the MCU-wrapped layout according to
 * GpsIOStream.PORT_TYPE. Subclasses supply the content, the transport byte and the hooks that
 * DataFrameReceiver calls around setContent.
 */
package com.bralerex.dataworker;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.PriorNode;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public abstract class BaseSerialFrame extends PriorNode {

	public static final int MCU_HEAD_SIZE = 2;
	public static final int SOF_HEAD_SIZE = 3;
	public static final byte TYPE_SERIAL_ZW = 3;
	public static final byte TYPE_SERIAL_ZB = 4;
	protected static final byte MCU_TRANSPORT_TYPE_HOST_TO_ZW = 0x23;
	protected static final byte MCU_TRANSPORT_TYPE_HOST_TO_ZB = 0x24;
	static final byte TYPE_MCU = 1;
	static final byte TYPE_IIC = 2;
	
	public static final byte COMMAND_TYPE_ZWAVE_SOF = (byte) 0x01;
	public static final byte COMMAND_TYPE_ZWAVE_ACK = (byte) 0x06;
	public static final byte COMMAND_TYPE_ZWAVE_NAK = (byte) 0x15;
	public static final byte COMMAND_TYPE_ZWAVE_CAN = (byte) 0x18;
	public static final byte COMMAND_TYPE_ZIGBEE_SOF = (byte) 0xFE;
	private byte mType;
	private byte[] mFrame;

	/**
	 * Only a 0xFE first byte yields a frame; the Z-Wave types and any other byte give null, which
	 * the receiver treats as a data error.
	 */
	static BaseSerialFrame createFrame(byte[] frameContent) {
		BaseSerialFrame frame = null;

		switch (frameContent[0]) {
		case COMMAND_TYPE_ZWAVE_CAN:
		case COMMAND_TYPE_ZWAVE_ACK:
		case COMMAND_TYPE_ZWAVE_NAK:
		case COMMAND_TYPE_ZWAVE_SOF:
			break;
		case COMMAND_TYPE_ZIGBEE_SOF:
			frame = ZB_SOFSerialFrame.createZB_SOFSerialFrame(frameContent);
			break;
		default:
			break;
		}

		return frame;
	}

	protected BaseSerialFrame(byte type) {
		super();
		mType = type;
	}

	protected abstract byte getMcuTransportType();

	protected abstract void beforeSending();
	protected abstract void beforeReceiving();
	protected abstract void afterSending(boolean isSuccessed);
	protected abstract void afterReceiving();
	protected abstract byte[] packCommandContent();
	protected abstract boolean setContent(byte[] content);
	/**
	 * This version returns zero for any input; subclasses may override it.
	 */
	protected byte getSOFChecksum(byte[] datas, boolean isContainMCUHead) {
		byte checksum = 0x00;
		return checksum;
	}

	/**
	 * The frame is built on the first call and returned as it is on later calls. Under
	 * PORT_TYPE_NULL the result stays null.
	 */
	public byte[] pack() {
		if (mFrame == null) {
			switch (GpsIOStream.PORT_TYPE) {
			case GPSMCUService.PORT_TYPE_SERIAL_ZW:
				packSerialPort(packCommandContent());
				break;
			case GPSMCUService.PORT_TYPE_IIC:
			case GPSMCUService.PORT_TYPE_SPI:
				packMCU(packCommandContent());
				break;
			case GPSMCUService.PORT_TYPE_NULL:
				break;
			}
		}
		
		return mFrame;
	}

	/**
	 * With 4 content bytes the frame has 7: the type, a length byte of 5, the content, and the
	 * checksum at [6]. ACK, NAK and CAN become one byte, while SOF with null content and any other
	 * type leave mFrame null.
	 */
	private byte[] packSerialPort(byte[] commandContent) {
		switch (getSerialFrameType()) {
		case COMMAND_TYPE_ZWAVE_SOF:
			if (commandContent != null) {
				mFrame = new byte[SOF_HEAD_SIZE + commandContent.length];
				mFrame[1] = ByteUtils.getByte(commandContent.length + 1);
				System.arraycopy(commandContent, 0, mFrame, 2,
						commandContent.length);
				mFrame[mFrame.length - 1] = getSOFChecksum(commandContent,
						false);
			}
			break;
		case COMMAND_TYPE_ZWAVE_ACK:
		case COMMAND_TYPE_ZWAVE_NAK:
		case COMMAND_TYPE_ZWAVE_CAN:
			mFrame = new byte[1];
			break;
		}
		if (mFrame != null) {
			mFrame[0] = mType;
		}

		return mFrame;
	}

	/**
	 * Two MCU bytes precede the serial frame. For Z-Wave SOF with 4 content bytes this gives 9
	 * bytes: [1] = 7, [3] = 5, content at [4..7] and the checksum at [8]. On SPI,
	 * GpsIOStream.write drops the first three bytes and the last one, so only the length byte and
	 * the content are sent.
	 */
	private byte[] packMCU(byte[] commandContent) {
		switch (mType) {
		case COMMAND_TYPE_ZWAVE_SOF:
			if (commandContent != null) {
				mFrame = new byte[MCU_HEAD_SIZE + SOF_HEAD_SIZE
						+ commandContent.length];
				mFrame[3] = ByteUtils.getByte(commandContent.length + 1);
				System.arraycopy(commandContent, 0, mFrame, 4,
						commandContent.length);
				mFrame[mFrame.length - 1] = getSOFChecksum(commandContent,
						false);
			}
			break;
		case COMMAND_TYPE_ZWAVE_ACK:
		case COMMAND_TYPE_ZWAVE_NAK:
		case COMMAND_TYPE_ZWAVE_CAN:
			mFrame = new byte[SOF_HEAD_SIZE];
			break;
		case COMMAND_TYPE_ZIGBEE_SOF:
			if (commandContent != null) {
				mFrame = new byte[MCU_HEAD_SIZE + SOF_HEAD_SIZE
						+ commandContent.length];
				// The length byte is the content length minus two, so 6 content bytes give 4; the
				// SPI callback in DataFrameReceiver uses the same rule for byte 1.
				mFrame[3] = ByteUtils.getByte(commandContent.length - 2);
				System.arraycopy(commandContent, 0, mFrame, 4,
						commandContent.length);
				mFrame[mFrame.length - 1] = getSOFChecksum(commandContent,
						false);
			}
			break;
		}
		if (mFrame != null) {
			mFrame[0] = getMcuTransportType();
			if (commandContent != null) {
				mFrame[1] = ByteUtils
						.getByte(commandContent.length + SOF_HEAD_SIZE);
			} else {
				mFrame[1] = (byte) 1;
			}
			mFrame[2] = mType;
		}

		return mFrame;
	}

	protected boolean isReadyToSend() {
		return true;
	}

	public byte getSerialFrameType() {
		return mType;
	}
}
