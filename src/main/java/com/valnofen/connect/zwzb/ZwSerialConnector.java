/*
 * Drives a Z-Wave controller over a serial handle from the native layer that matches
 * AlytHardware.hwVersion, and routes every open, close, read and write to the 3G or 4G variant.
 * write() frames the payload with a start byte, a length and a checksum, sends it, and blocks up
 * to SleepTime ms until read(), running on another thread, sees an ACK, NAK or CAN and wakes it.
 * read() parses one incoming frame per call, answers it with ACK or CAN, and returns a clone of a
 * reused frame holder. serialId is -1 whenever no handle is held.
 */
package com.valnofen.connect.zwzb;

import android.os.Build;

import com.valnofen.MazeDomotics.AlytJni;
import com.valnofen.MazeDomotics.SerialDataTransmission;
import com.valnofen.connect.DataFrame;
import com.valnofen.connect.IConnector;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

import it.torrinor.hardware.AlytHardware;

public class ZwSerialConnector implements IConnector {

	/**
	 * Upper bound in ms for write() to wait for the controller's reply; if no ACK arrives in time,
	 * write() returns false.
	 */
	private static final long SleepTime = 3000;

	private int serialId;

	/**
	 * isSendingSucceed is set only by an incoming ACK; isholding tells holding() whether a reply
	 * is still pending and is cleared by wakeUp().
	 */
	private boolean isSendingSucceed, isholding;

	private byte[] sendingFrame;

	/**
	 * One-byte buffers reused on every read; mHeadType is also reused to send the ACK or CAN
	 * reply.
	 */
	private byte[] mHeadType = new byte[1];
	private byte[] mDataSize = new byte[1];
	private byte[] mCheckSum = new byte[1];
	private byte[] mDataBody;
	private DataFrame mFrame = new DataFrame(1);

	public ZwSerialConnector() {
		serialId = -1;
	}

	@Override
	public void create() {
		// Closes any handle left open, so the connector always starts with serialId -1.
		if (-1 < serialId)
			close();
		serialId = -1;
	}

	@Override
	public void recycle() {
		if (-1 < serialId)
			close();
		serialId = -1;
	}

	@Override
	public boolean open() {
		boolean flag = false;
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			flag = this.open3G();
			break;
		case HUB_4G:
			flag = this.open4G();
			break;
		default:
			break;
		}
		return flag;
	}

	@Override
	public boolean close() {
		boolean flag = false;
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			flag = this.close3G();
			break;
		case HUB_4G:
			flag = this.close4G();
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * 打开串口设备。
	 */
	public boolean open4G() {
		// Opens only when no handle is held; an already open connector returns true without
		// reopening.
		if (serialId < 0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				serialId = AlytJni.openSerial("");
			} else {
				serialId = AlytJni.openSerial("");
			}
		}
		return (-1 < serialId);
	}

	/**
	 * 打开串口设备。
	 */
	public boolean open3G() {
		if (serialId < 0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				serialId = SerialDataTransmission.openSerial("");
			} else {
				serialId = SerialDataTransmission.openSerial("");
			}
		}
		return (-1 < serialId);
	}

	/**
	 * 关闭串口设备
	 */
	public boolean close3G() {
		if (serialId > -1)
			SerialDataTransmission.closeSerial(serialId);
		serialId = -1;
		return true;
	}

	/**
	 * 关闭串口设备
	 */
	public boolean close4G() {
		if (serialId > -1)
			AlytJni.closeSerial(serialId);
		serialId = -1;
		return true;
	}

	@Override
	public DataFrame read() {
		byte[] dataBody = null;
		// Reads a single byte; a count of zero or less means nothing arrived and the call returns
		// null.
		int readCount = readFromSerial(mHeadType);

		if (readCount > 0) {
			readCount = mHeadType[0];
			switch (readCount) {
			case ZwUtils.FRAME_TYPE_ZWAVE_SOF:
				readFromSerial(mDataSize);
				// The length byte counts the body plus the checksum, so the body is one byte
				// shorter; e.g. length 4 gives a 3-byte body, then 1 checksum byte. A length of 0
				// or 1 reads nothing more and sends no reply.
				readCount = ByteUtils.getInteger(mDataSize[0]) - 1;
				if (readCount > 0) {
					mDataBody = new byte[readCount];
					readFromSerial(mDataBody);
					readFromSerial(mCheckSum);
					/* 接收数据校验 */
					if (ZwUtils.getSOFChecksum(mDataBody, false) == mCheckSum[0]) {
						// 发送 ACK
						mHeadType[0] = ZwUtils.FRAME_TYPE_ZWAVE_ACK;
						dataBody = mDataBody;
					} else {
						// 校验失败
						mHeadType[0] = ZwUtils.FRAME_TYPE_ZWAVE_CAN;
					}
					// A reply goes out for both outcomes, but only a body whose checksum matched
					// is returned.
					writeToSerial(mHeadType);
				}
				mDataBody = null;
				break;
			case ZwUtils.FRAME_TYPE_ZWAVE_ACK:
				// Falls through, so ACK, NAK and CAN all release a waiting write(); only ACK marks
				// the send as successful.
				isSendingSucceed = true;
			case ZwUtils.FRAME_TYPE_ZWAVE_NAK:
			case ZwUtils.FRAME_TYPE_ZWAVE_CAN:
				if (null != sendingFrame)
					wakeUp();
				break;
			}
		}

		if (null != dataBody)
			try {
				mFrame.data = dataBody;
				// The caller gets a clone rather than mFrame itself, which the next read reuses.
				return (DataFrame) mFrame.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

		return null;
	}

	/**
	 * 指示当前使用的硬件版本，做相应的数据接收
	 */
	private int readFromSerial(byte[] data) {
		int flag = 0;
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			flag = readFromSerial3G(data);
			break;
		case HUB_4G:
			flag = readFromSerial4G(data);
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * 指示当前使用的硬件版本，做相应的数据发送
	 */
	private boolean writeToSerial(byte[] data) {
		boolean flag = false;
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			flag = writeToSerial3G(data);
			break;
		case HUB_4G:
			flag = writeToSerial4G(data);
			break;
		default:
			break;
		}
		return flag;
	}

	private int readFromSerial4G(byte[] data) {
		return AlytJni.serialReceiveData(serialId, data, data.length);
	}

	private boolean writeToSerial4G(byte[] data) {
		return (AlytJni.serialSendData(serialId, data, data.length) > 0);
	}

	private int readFromSerial3G(byte[] data) {
		return ByteUtils.getInteger(SerialDataTransmission.serialReceiveData(serialId,
				data, data.length));
	}

	private boolean writeToSerial3G(byte[] data) {
		return (SerialDataTransmission.serialSendData(serialId, data,
				data.length) > 0);
	}

	private void holding(long time) {
		// Waits on the frame array, the same monitor wakeUp() notifies; if the reply already came
		// in, isholding is false and no wait happens.
		synchronized (sendingFrame) {
			if (isholding)
				try {
					sendingFrame.wait(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}

	private void wakeUp() {
		// write() clears sendingFrame when its wait times out, so the field is read once here.
		byte[] frame = sendingFrame;
		if (null != frame)
			synchronized (frame) {
				isholding = false;
				frame.notify();
			}
	}

	@Override
	public boolean write(DataFrame frame) {
		byte[] data = frame.data;

		// Layout is SOF, length, payload, checksum; e.g. a 3-byte payload yields 6 bytes with
		// length byte 4, the same length-minus-one rule read() applies.
		sendingFrame = new byte[data.length + 3];
		System.arraycopy(data, 0, sendingFrame, 2, data.length);
		sendingFrame[0] = ZwUtils.FRAME_TYPE_ZWAVE_SOF;
		sendingFrame[1] = ByteUtils.getByte(data.length + 1);
		sendingFrame[sendingFrame.length - 1] = ZwUtils.getSOFChecksum(data,
				false);

		isSendingSucceed = false;

		// Set before sending, so a reply that arrives before holding() runs clears it and the wait
		// is skipped.
		isholding = true;
		if (writeToSerial(sendingFrame)) {
			holding(SleepTime);
		}

		// Cleared after the wait, so read() no longer wakes a sender once write() has returned.
		sendingFrame = null;

		return isSendingSucceed;
	}

}
