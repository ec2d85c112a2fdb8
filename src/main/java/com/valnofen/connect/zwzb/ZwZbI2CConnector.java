/*
 * Talks to an MCU that carries both a Z-Wave and a ZigBee radio over one handle from the
 * hwVersion-specific native layer. Opening sends MCU commands that power both radios and change
 * the baud rate; closing sends the reverse commands before releasing the handle. read() fetches a
 * block of up to five 130-byte packets, scans each for ZigBee and Z-Wave frames, queues the
 * verified ones and returns them one per call. write() wraps a payload in an MCU transport header;
 * Z-Wave writes block until read() on another thread sees ACK, NAK or CAN, while ZigBee writes
 * return as soon as they are sent.
 */
package com.valnofen.connect.zwzb;

import com.syravia.mazezwave.SerialDataTransmission;
import com.valnofen.MazeDomotics.AlytJni;
import com.valnofen.connect.DataFrame;
import com.valnofen.connect.IConnector;
import com.valnofen.objects.ZbUtils;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

import it.torrinor.hardware.AlytHardware;

import java.util.LinkedList;
import java.util.Queue;

public class ZwZbI2CConnector implements IConnector {

	/**
	 * Prefix byte telling the MCU which radio the rest of the outgoing buffer is for.
	 */
	private static final byte MCU_TRANSPORT_TYPE_HOST_TO_ZW = 0x23;
	private static final byte MCU_TRANSPORT_TYPE_HOST_TO_ZB = 0x24;

	/* 对MCU的命令 */
	private static final byte[] MCU_CLOSE_ZB = {}; //关闭zigbee供电
	private static final byte[] MCU_CLOSE_ZW = {};//关闭Z－Wave供电
	private static final byte[] MCU_OPEN_ZW = {};//打开Z－Wave供电
	private static final byte[] MCU_OPEN_ZB = {};//打开zigbee供电
	private static final byte[] MCU_GET_BAUD_INFO = {}; //获取波特率
	private static final byte[] MCU_CHANGE_BAUT = {}; //通知MCU修改波特率

	/* 数据头长度 */
	private static final int DATA_ZIGBEE_HEAD_SIZE = 0x05;
	private static final int DATA_ZWAVE_HEAD_SIZE = 0x02;
	/**
	 * Room for five packets of 130 bytes, the layout getContentData() expects.
	 */
	private static final int DATA_BUFFER_SIZE = 650;

	private static final long SleepTime = 3000;

	/* 串口句柄 */
	private int serialId;

	private boolean isSendingSucceed;
	/* 是否等待数据返回 */
	private boolean isholding;
	/* 发送的内容，全局，防止多次本地申请内存 */
	private byte[] sendingFrame;
	/* 从串口接收的数据 ,用于处理 I2C*/
	private byte[] mDatas = new byte[DATA_BUFFER_SIZE];
	/* 保存从串口接收到的数据 ,用于处理 I2C*/
	private Queue<DataFrame> dataFrames = new LinkedList<DataFrame>();

	/* 串口类型 ZW */
	public static final byte TYPE_SERIAL_ZW = 0x03;
	/* 串口类型 ZB */
	public static final byte TYPE_SERIAL_ZB = 0x04;

	public ZwZbI2CConnector() {
		serialId = -1;
	}

	@Override
	public void create() {
		// Closing here also sends the power-off commands to the MCU before the handle is released.
		if (-1 != serialId)
			close();
		serialId = -1;
	}

	@Override
	public void recycle() {
		if (-1 != serialId)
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
	 * 4GHub 打开串口设备
	 */
	public boolean open4G() {
		// Returns false when a handle is already open, unlike ZwSerialConnector, which returns
		// true; the MCU commands go out only right after a fresh open.
		if (serialId < 0) {
			serialId = AlytJni.openSerial("");
			if (serialId > -1) {
				writeToI2C(MCU_OPEN_ZB);
				writeToI2C(MCU_OPEN_ZW);
				// Each MCU command takes at least 80 ms, because the write helpers sleep after
				// every send.
				writeToI2C(MCU_CHANGE_BAUT);
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	/**
	 * 4GHub 关闭串口设备
	 */
	public boolean close4G() {
		if (serialId > -1) {
			// The MCU commands need a valid serialId, so they must be sent before the handle is
			// closed.
			writeToI2C(MCU_GET_BAUD_INFO);
			writeToI2C(MCU_CLOSE_ZB);
			writeToI2C(MCU_CLOSE_ZW);
			AlytJni.closeSerial(serialId);
			serialId = -1;

		}
		return true;
	}

	/**
	 * 3GHub 打开串口设备
	 */
	public boolean open3G() {
		if (serialId < 0) {
			serialId = SerialDataTransmission.openSerial();
			if (serialId > -1) {
				writeToI2C(MCU_OPEN_ZB);
				writeToI2C(MCU_OPEN_ZW);
				writeToI2C(MCU_CHANGE_BAUT);
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	/**
	 * 关闭串口设备
	 */
	public boolean close3G() {
		if (serialId > -1) {
			writeToI2C(MCU_GET_BAUD_INFO);
			writeToI2C(MCU_CLOSE_ZB);
			writeToI2C(MCU_CLOSE_ZW);
			SerialDataTransmission.closeSerial(serialId);
			serialId = -1;
		}
		return true;
	}

	@Override
	public DataFrame read() {
		/* 解析接收到的命令 */
		if (dataFrames.size() <= 0) {
			int len = readFromI2C(mDatas);

			// The return value is used as a packet count for getContentData(); 0xFF is treated as
			// five, which spans the whole 650-byte buffer.
			if (len == 0xFF) {
				len = 5;
			}

			if (len > 0) {
				byte[] fContent;
				DataFrame frame;
				for (int j = 0; j < len; j++) {
					// Packets with length zero or a length that runs past the buffer come back
					// null and are skipped.
					fContent = getContentData(mDatas, j);
					if (fContent != null) {
						int readCount = fContent.length;

						for (int sof = 0; sof < readCount; sof++) {

							switch (fContent[sof]) {
							case -2:
								if (sof + 1 >= readCount)
									break;
								// ZigBee frame: marker, length byte L, L+2 data bytes, then the
								// checksum; e.g. L = 3 gives data at sof+2..sof+6, the checksum at
								// sof+7, and scanning resumes at sof+8.
								int dataSize = ByteUtils.getInteger(fContent[sof + 1]) + DATA_ZIGBEE_HEAD_SIZE;
								/* 当前抽取的数据包的大小 */
								int dataLen = sof + dataSize;
								/* 实际硬管的数据大小,ZigBee out don`t have END BYTE */
								int realSize = dataSize - 3;
								// Frames that run past the packet end or fail the checksum are
								// dropped without a reply.
								if (realSize > 0 && dataLen <= readCount) {
									frame = new DataFrame(-2);
									frame.data = new byte[realSize];
									System.arraycopy(fContent, sof + 2, frame.data, 0, realSize);
									if (ZbUtils.getSOFChecksum(frame.data) == fContent[sof + realSize
											+ 2]) {
										dataFrames.add(frame);
									}
								}
								// Skips past the frame whether it was accepted or not; a truncated
								// frame pushes sof past readCount and ends the scan of this
								// packet.
								sof = dataLen - 1;
								break;
							case ZwUtils.FRAME_TYPE_ZWAVE_SOF:
								if (sof + 1 >= readCount)
									break;
								// Z-Wave frame: length byte L counts data plus checksum, so L = 4
								// gives 3 data bytes at sof+2..sof+4, the checksum at sof+5, and
								// the next scan at sof+6.
								dataSize = ByteUtils.getInteger(fContent[sof + 1]) + DATA_ZWAVE_HEAD_SIZE;
								/* 当前抽取的数据包的大小 */
								dataLen = sof + dataSize;
								/* 实际硬管的数据大小 */
								realSize = dataSize - 3;
								if (realSize > 0 && dataLen <= readCount) {
									frame = new DataFrame(1);
									frame.data = new byte[realSize];
									System.arraycopy(fContent, sof + 2,
											frame.data, 0, realSize);
									if (ZwUtils.getSOFChecksum(frame.data,
											false) == fContent[sof + realSize
											+ 2]) {
										dataFrames.add(frame);
										// A reply is written to the MCU for both a matching and a
										// failing checksum.
										writeToI2C(new byte[] {});
									} else
										writeToI2C(new byte[] {});
								}
								sof = dataLen - 1;
								break;
							case ZwUtils.FRAME_TYPE_ZWAVE_ACK:
								// Falls through, so ACK, NAK and CAN all release a waiting Z-Wave
								// write(); only ACK counts as success.
								isSendingSucceed = true;
							case ZwUtils.FRAME_TYPE_ZWAVE_NAK:
							case ZwUtils.FRAME_TYPE_ZWAVE_CAN:
								if (null != sendingFrame)
									wakeUp();
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
		// Returns null when nothing is queued.
		return dataFrames.poll();
	}

	/**
	 * 整理I2C接收到的数据包
	 */
	private byte[] getContentData(byte[] datas, int num) {
		/* 1.1 获取数据包：每包占130字节，偏移1处为包长度 */
		int preIndex = num * 130 + 1, len = 0;
		if (num < 0 || preIndex < 0 || preIndex >= datas.length)
			return null;
		len = ByteUtils.getInteger(datas[preIndex++]);
		byte[] fContent = null;
		// Example: packet 4 has its length byte at 521 and its content from 522, so at most 128
		// content bytes fit in the 650-byte buffer.
		if (len > 0 && len <= datas.length - preIndex) {
			fContent = new byte[len];
			System.arraycopy(datas, preIndex, fContent, 0, len);
		}
		return fContent;
	}

	/**
	 * 指示当前使用的硬件版本，做相应的数据接收
	 */
	private int readFromI2C(byte[] data) {
		int flag = 0;
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			flag = readFromI2C3G(data);
			break;
		case HUB_4G:
			flag = readFromI2C4G(data);
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * 指示当前使用的硬件版本，做相应的数据发送
	 */
	private boolean writeToI2C(byte[] data) {
		boolean flag = false;
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			flag = writeToI2C3G(data);
			break;
		case HUB_4G:
			flag = writeToI2C4G(data);
			break;
		default:
			break;
		}
		return flag;
	}

	private int readFromI2C4G(byte[] data) {
		return AlytJni.serialReceiveData(serialId, data, data.length);
	}

	private boolean writeToI2C4G(byte[] data) {
		int length = AlytJni.serialSendData(serialId, data, data.length);
		try {
			// Sleeps 80 ms after every send, including the replies written from read(), which
			// spaces out traffic to the MCU.
			Thread.sleep(80);
		} catch (InterruptedException e) {
		}
		return (length > 0);

	}

	private int readFromI2C3G(byte[] data) {
		return ByteUtils.getInteger(SerialDataTransmission.serialReceiveData(serialId,
				data, data.length));
	}

	private boolean writeToI2C3G(byte[] data) {
		int length = SerialDataTransmission.serialSendData(serialId, data, data.length);

		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
		}
		return (length > 0);
	}

	private void holding(long time) {
		// Waits on the frame array, the monitor wakeUp() notifies; a reply that arrived first has
		// already cleared isholding, so no wait happens.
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
		/* 具体的命令 */
		byte[] data = frame.data;
		// Four header bytes plus a trailing checksum; e.g. a 3-byte Z-Wave payload gives 8 bytes:
		// type, 6 (the bytes after the first two), SOF, 4, payload, checksum.
		sendingFrame = new byte[data.length + 5];
		System.arraycopy(data, 0, sendingFrame, 4, data.length);

		if (1 == frame.type) {
			sendingFrame[0] = MCU_TRANSPORT_TYPE_HOST_TO_ZW;
			sendingFrame[1] = ByteUtils.getByte(sendingFrame.length - 2); // 表示有多少Byte
			sendingFrame[2] = ZwUtils.FRAME_TYPE_ZWAVE_SOF;
			sendingFrame[3] = ByteUtils.getByte(data.length + 1); // 包长度
			sendingFrame[sendingFrame.length - 1] = ZwUtils.getSOFChecksum(data, false);

			isSendingSucceed = false;
			isholding = true;

			/* 发送数据 */
			if (writeToI2C(sendingFrame))
				holding(SleepTime);
		} else if (-2 == frame.type) {
			sendingFrame[0] = MCU_TRANSPORT_TYPE_HOST_TO_ZB;
			sendingFrame[1] = ByteUtils.getByte(sendingFrame.length - 2); // 表示有多少Byte
			sendingFrame[2] = -2;
			// The ZigBee length byte is the payload length minus 2, the inverse of read() taking
			// L+2 data bytes.
			sendingFrame[3] = ByteUtils.getByte(data.length - 2); // 包长度
			sendingFrame[sendingFrame.length - 1] = ZbUtils.getSOFChecksum(data);

			// ZigBee writes do not wait for a reply; success only means the send went through.
			isSendingSucceed = writeToI2C(sendingFrame);
		}

		// Cleared so read() no longer wakes a sender after write() returns.
		sendingFrame = null;
		return isSendingSucceed;
	}

}
