package com.valnofen.zigbeedemo;

import android.util.Log;

import com.dratara.utils.ByteUtils;

import java.util.Random;

/**
 * ZLL touchlink over inter-PAN: scans the channels for light link lamps with scan requests and
 * sends a reset to factory new to each lamp that answers, so that it joins the open network.
 * Progress goes to the OnScanListener with the LytZigbeeHelper codes.
 */
public class HueResetController {
	private static final String TAG = "zigbee";

	private static final int ZLL_FIRST_CHANNEL = 11;
	private static final int ZLL_LAST_CHANNEL = 26;
	private static final int SCAN_TIME = 250;
	private static final int RESET_TIME = 500;

	private static final int ZLL_COMMISSIONING_CLUSTER = 0x1000;
	private static final byte CMD_SCAN_REQUEST = 0x00;
	private static final byte CMD_SCAN_RESPONSE = 0x01;
	private static final byte CMD_RESET_TO_FACTORY_NEW = 0x07;
	/** cluster specific, client to server, no default response */
	private static final byte ZLL_FRAME_CONTROL = 0x11;
	private static final byte ZIGBEE_INFO = 0x04;
	private static final byte ZLL_INFO = 0x12;

	private static final byte INTER_PAN_CLR = 0x00;
	private static final byte INTER_PAN_SET = 0x01;
	private static final byte INTER_PAN_ENDPOINT = (byte) 0xFE;
	/** endpoint registered for inter-PAN by interPanRegBuf */
	private static final byte LOCAL_ENDPOINT = 0x0B;
	private static final byte ADDR_MODE_16BIT = 0x02;
	private static final byte ADDR_MODE_64BIT = 0x03;

	private static HueResetController sInstance;

	private LytZigbeeHelper.OnScanListener mListener;
	private volatile boolean isScanning;
	private boolean isOnce;
	private int mTransactionId;
	private byte mSeqNum;
	private volatile long mFoundAddr;
	private volatile boolean isFactoryNew;

	public static synchronized HueResetController getInstance() {
		if (sInstance == null)
			sInstance = new HueResetController();
		return sInstance;
	}

	protected HueResetController() {
	}

	/**
	 * Scans from startChannel to channel 26 and resets every lamp found. A call while a scan runs
	 * is ignored.
	 */
	public void start(LytZigbeeHelper.OnScanListener listener, final int startChannel) {
		start(listener, startChannel, false);
	}

	protected synchronized void start(LytZigbeeHelper.OnScanListener listener, final int startChannel, boolean once) {
		if (isScanning)
			return;
		isScanning = true;
		isOnce = once;
		mListener = listener;
		new Thread() {
			public void run() {
				scan(startChannel < ZLL_FIRST_CHANNEL || startChannel > ZLL_LAST_CHANNEL ? ZLL_FIRST_CHANNEL : startChannel);
			}
		}.start();
	}

	private void scan(int startChannel) {
		boolean found = false;
		mTransactionId = new Random().nextInt();
		report(LytZigbeeHelper.START_SCAN, startChannel);
		for (int channel = startChannel; channel <= ZLL_LAST_CHANNEL; channel++) {
			report(LytZigbeeHelper.SCAN_CHANNEL_NUM, channel);
			mFoundAddr = 0;
			interPanCtl(INTER_PAN_SET, (byte) channel);
			sendZll(ADDR_MODE_16BIT, 0xFFFF, CMD_SCAN_REQUEST, ZIGBEE_INFO, ZLL_INFO);
			msleep(SCAN_TIME);
			if (mFoundAddr == 0)
				continue;
			found = true;
			report(LytZigbeeHelper.FIND_LIGHTLINK_DEVICE, channel);
			if (isFactoryNew) {
				// a factory new lamp is already in the reset state
				report(LytZigbeeHelper.DEVICE_IS_ALREADY_FACTORY_NEW, channel);
			} else {
				report(LytZigbeeHelper.SEND_RESET_COMMAND, channel);
				sendZll(ADDR_MODE_64BIT, mFoundAddr, CMD_RESET_TO_FACTORY_NEW);
				msleep(RESET_TIME);
			}
			report(LytZigbeeHelper.RESET_DONE, channel);
			if (isOnce)
				break;
		}
		interPanCtl(INTER_PAN_CLR);
		isScanning = false;
		report(found ? LytZigbeeHelper.STOP_SCAN : LytZigbeeHelper.SCAN_FINISH_BUT_CAN_NOT_FIND_ANY_DEVICE, 0);
	}

	/**
	 * AF_INCOMING_MSG_EXT (44 82): a scan response to the running scan gives the lamp's IEEE address.
	 */
	public void interpanIncomingMessage(byte[] data) {
		if (!isScanning || data == null || data.length < 39)
			return;
		int cluster = ByteUtils.getInteger(data[4], data[5]);
		if (cluster != ZLL_COMMISSIONING_CLUSTER || data[6] != ADDR_MODE_64BIT || data[31] != CMD_SCAN_RESPONSE)
			return;
		int transactionId = ByteUtils.getInteger(data[32], data[33], data[34], data[35]);
		if (transactionId != mTransactionId)
			return;
		isFactoryNew = (data[38] & 0x01) != 0;
		mFoundAddr = ByteUtils.getLong(data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14]);
		Log.d(TAG, "touchlink: lamp " + Long.toHexString(mFoundAddr) + " factory new " + isFactoryNew);
	}

	/** AF_INTER_PAN_CTL (24 10) */
	private void interPanCtl(byte cmd, byte... data) {
		byte[] frame = new byte[4 + data.length];
		frame[0] = ByteUtils.getByte(1 + data.length);
		frame[1] = 0x24;
		frame[2] = 0x10;
		frame[3] = cmd;
		System.arraycopy(data, 0, frame, 4, data.length);
		LytZigbeeHelper.getInstance().writeData(frame);
	}

	/** AF_DATA_REQUEST_EXT (24 02) of a ZLL commissioning command to the inter-PAN endpoint */
	private void sendZll(byte addrMode, long addr, byte cmd, byte... info) {
		byte[] zcl = new byte[7 + info.length];
		zcl[0] = ZLL_FRAME_CONTROL;
		zcl[1] = mSeqNum++;
		zcl[2] = cmd;
		System.arraycopy(ByteUtils.getBytes(mTransactionId), 0, zcl, 3, 4);
		System.arraycopy(info, 0, zcl, 7, info.length);

		byte[] frame = new byte[3 + 20 + zcl.length];
		int i = 0;
		frame[i++] = ByteUtils.getByte(20 + zcl.length);
		frame[i++] = 0x24;
		frame[i++] = 0x02;
		frame[i++] = addrMode;
		System.arraycopy(ByteUtils.getBytesFromLong(addr), 0, frame, i, 8);
		i += 8;
		frame[i++] = INTER_PAN_ENDPOINT;
		frame[i++] = (byte) 0xFF; // destination PAN: any
		frame[i++] = (byte) 0xFF;
		frame[i++] = LOCAL_ENDPOINT;
		frame[i++] = ByteUtils.getByte(ZLL_COMMISSIONING_CLUSTER);
		frame[i++] = ByteUtils.getByte(ZLL_COMMISSIONING_CLUSTER >> 8);
		frame[i++] = zcl[1];
		frame[i++] = 0x00; // options
		frame[i++] = 0x01; // radius
		frame[i++] = ByteUtils.getByte(zcl.length);
		frame[i++] = 0x00;
		System.arraycopy(zcl, 0, frame, i, zcl.length);
		LytZigbeeHelper.getInstance().writeData(frame);
	}

	private void report(int what, int arg) {
		if (mListener != null)
			mListener.onReceivedScanResult(what, arg);
	}

	private void msleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}
}
