/*
 * Drives a Zigbee module over SPI with separate ready lines, as a single shared instance. init
 * powers the module up on a background thread, starts this object's run loop as the reader thread,
 * and sends fixed setup frames. It then waits for the reply frame 45 C0 09 and repeats the whole
 * power cycle if that frame never arrives. Every SPI exchange, whether a write or a poll, runs
 * under the lock on this object. Each reply goes to onReceviedData, which drops frames until that
 * start frame and afterwards routes them to the reset controllers or the listener.
 */
package com.valnofen.zigbeedemo;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.LocalDevice;

public class LytZigbeeHelper3G extends LytZigbeeHelper implements Runnable {

	public static final int SCAN_CHANNEL_NUM = 0x02;
	/**
	 * Minimum period of the reader loop in milliseconds; run waits out whatever part of it the
	 * poll did not use.
	 */
	public static final int DAELING_TIME = 50;
	public static final int START_SCAN = 0x01;
	public static final int FIND_LIGHTLINK_DEVICE = 3;
	public static final int STOP_SCAN = 0x06;
	public static final int DEVICE_IS_ALREADY_FACTORY_NEW = 4;
	public static final int RESET_DONE = 5;
	public static final int LOCAL_DEVICE_ADDING_STATE_BLOCKED = 6;

	public static final int SEND_RESET_COMMAND = 7;
	public static final int SCAN_FINISH_BUT_CAN_NOT_FIND_ANY_DEVICE = 8;


	private String tag = "zigbee";
	private static final int DATA_LENGTH = 256;

	private static LytZigbeeHelper3G singInstance = new LytZigbeeHelper3G();
	/**
	 * Receives the three bytes clocked in at the start of a poll in readData; nothing reads them
	 * afterwards.
	 */
	private byte[] readHeader = new byte[3];
	/**
	 * Transmit source while reading; readFrame clocks its bytes out only to drive the SPI clock.
	 */
	private static byte[] nullFrame = new byte[DATA_LENGTH];
	/**
	 * Shared one-byte length buffer; readData and writeDataOnly call readFrame only while holding
	 * the lock on this object.
	 */
	private static byte[] readDataLen = new byte[1];

	private boolean isOpened;
	/**
	 * False until onReceviedData sees the start frame; while false, writeData drops frames and
	 * incoming frames are not dispatched.
	 */
	private boolean isRealOpend;
	private Thread readerThread;

	byte[] writeHeader = new byte[3];
	/**
	 * Each setup frame is a length byte, two command bytes and that many payload bytes, so
	 * setcallback with 0x03 carries three; when editing, keep the first byte equal to the array
	 * length minus three.
	 */
	private static final byte[] chanlist = {0x06, 0x26, 0x05, (byte) 0x84, 0x04, 0x00, (byte) 0x88,
		0x10, 0x02};
	private static final byte[] setcallback = {0x03, 0x26, 0x05, (byte) 0x8F, 0x01, 0x01};
	private static final byte[] securityenablebuf = {0x03, 0x26, 0x05, 0x64, 0x01, 0x01};
	private static final byte[] defaultTCLK = {0x03, 0x26, 0x05, 0x6D, 0x01, 0x01};
	
	byte[] startupfromapp = { 0x02, 0x25, 0x40, 0x00, 0x00 };
	byte[] interPanRegBuf = {0x02,0x24,0x10,0x02,0x0B};
	
	private LytZigbeeHelper.OnHelperListener listener;

	public static LytZigbeeHelper getInstance() {
		return singInstance;
	}

	public void init() {
		if (isOpened) {
			return;
		}
		// init returns at once; readiness is announced by sendZigbeeReady at the end of this
		// thread.
		new Thread() {
			public void run() {
				Log.e(tag, "zigbee test start for cc2538--------------");
				myinit();
				ZigbeeSharedPrefs zsh = null;
				// A failure to get the preferences is swallowed and only skips the network reset
				// below.
				try {
					zsh  = ZigbeeSharedPrefs.getInstance();
				} catch (Exception e2) {
				}
				// With the stored flag set, the module is told to leave its network and the flag
				// is cleared so this runs once. The module is then brought up again from scratch.
				if (null != zsh && zsh.getInitFlag()) {
					Log.d(tag, "RESETTING ZIGBEE NETWORK...");
					Log.d(tag, "RESETTING ZIGBEE NETWORK...");
					Log.d(tag, "RESETTING ZIGBEE NETWORK...");
					
					LocalDevice.getInstance().sendLeaveNetworkFrame(0, 0L);
					
					msleep(5000);
					zsh.setInitFlag(false);
					isRealOpend = false;
					myinit();
				}
				// Retries until LocalDevice accepts starting device adding, then stopping it,
				// before the local IEEE address is requested.
				while (!LocalDevice.getInstance().startAddZBDevice()) {
					msleep(500);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				while (!LocalDevice.getInstance().stopAddZBDevice()) {
					msleep(500);
				}
				//重新获取本地设备的IEEE
				msleep(500);
				LocalDevice.getInstance().sendIEEEREQ(0, true, (byte) 0);
				ZigbeeLocalMessagesController.getInstance().sendZigbeeReady();
			};

			private void myinit() {
				boolean initFailed = false;
				do {
					LytZigbee.zigbeePowerOff();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LytZigbee.zigbeePowerOn();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LytZigbee.openSpi();
					LytZigbee.openSrdy();
					// isOpened must be true before the reader thread starts, or its loop would
					// exit at once. A retry reuses the reader thread while it is still running.
					isOpened = true;
					isRealOpend = false;
					if (readerThread == null || !readerThread.isAlive()) {
						readerThread = new Thread(LytZigbeeHelper3G.this);
						readerThread.start();
					}
					msleep(200);
					// Each write is a full request and reply exchange whose reply passes through
					// onReceviedData; startupfromapp goes out last, after the endpoint
					// registrations.
					writeDataInner(setcallback);
					writeDataInner(chanlist);
					writeDataInner(securityenablebuf);
					writeDataInner(defaultTCLK);
					writeDataInner(afRegisterHABuf);
					writeDataInner(afRegisterLLEpBuf);
					writeDataInner(endpoint1);
					writeDataInner(interPanRegBuf);
					writeDataInner(startupfromapp);
					initFailed = false;
					int tout = 0;
					// wait for the coordinator to report it has started, else power-cycle and retry
					while (!isRealOpend) {
						Log.d(tag, "wait coordinator...");
						if (tout > 10) {
							Log.d(tag, "coordinator tout");
							initFailed = true;
							break;
						}
						tout++;
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
					}
				} while (initFailed);
				msleep(200);
			}
		}.start();

	}

	@Override
	protected boolean isSrdyLow() {
		// A reading of 0 counts as low; readData treats low as a frame waiting to be read.
		if (LytZigbee.readSrdy() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * MRDY is driven through the SPI chip-select line.
	 */
	private static void setMrdyLow(boolean isLow) {
		if (isLow) {
			LytZigbee.setSpiCsLow();
		} else {
			LytZigbee.setSpiCsHigh();
		}
	}

	private boolean waitSrdyHigh() {
		// wait needs the monitor of the object waited on, so the current thread serves as a
		// private lock. Up to 300 checks 10 ms apart give about 3 s before false; an interrupt
		// also returns false.
		Thread t = Thread.currentThread();
		synchronized (t) {
			for (int i = 0; i < 300; i++) {
				try {
					if (isSrdyLow()) {
						t.wait(10);
					} else {
						return true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return false;
	}

	private boolean waitSrdyLow() {
		// Same pattern as waitSrdyHigh, returning true once SRDY reads low.
		Thread t = Thread.currentThread();
		synchronized (t) {
			for (int i = 0; i < 300; i++) {
				try {
					if (!isSrdyLow()) {
						t.wait(10);
					} else {
						return true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return false;
	}

	protected void writeDataInner(byte[] buf) {
		Log.d(tag, "write:" + ByteUtils.getHexString(buf));
		byte[] rsp = null;
		// The lock keeps writes and the reader thread's polls from interleaving on the bus;
		// dispatch comes after release, so listener code runs without it.
		synchronized (this) {
			rsp = writeDataOnly(buf);
		}
		onReceviedData(rsp);
	}

	public void writeData(byte[] buf) {
		if (isRealOpend) {
			writeDataInner(buf);
		}
	}

	private byte[] writeDataOnly(byte[] buf) {
		byte[] rsp = null;
		// Handshake order: assert MRDY, wait for SRDY low, clock out the frame, wait for SRDY
		// high, read the reply. If either wait times out the reply is null; MRDY is released on
		// every path.
		setMrdyLow(true);
		if (waitSrdyLow()) {
			LytZigbee.spiWriteRead(buf, new byte[DATA_LENGTH], buf.length);
			if (waitSrdyHigh()) {
				rsp = readFrame();
			}
		}
		setMrdyLow(false);
		return rsp;
	}

	protected byte[] readFrame() {
		LytZigbee.spiWriteRead(nullFrame, readDataLen, 1);
		// The first byte is the payload length and two command bytes precede the payload. A length
		// of 1 yields a 3-byte frame such as 45 C0 09, and 255 gives 257 bytes.
		byte[] ret = new byte[(readDataLen[0] & 0xFF) + 2];
		LytZigbee.spiWriteRead(nullFrame, ret, ret.length);
		return ret;
	}

	public byte[] readData() {
		byte[] rsp = null;
		synchronized (this) {
			// Touches the bus only when SRDY is already low; otherwise returns null at once.
			if (isSrdyLow()) {
				setMrdyLow(true);
				LytZigbee.spiWriteRead(nullFrame, readHeader, 3);
				if (waitSrdyHigh()) {
					rsp = readFrame();
				}
				setMrdyLow(false);
			}
		}
		return rsp;
	}

	public void restart() {
		// Power-cycles and resends a shorter setup ending with permitjoin, on the caller's thread;
		// isRealOpend and the reader thread are left as they are.
		LytZigbee.zigbeePowerOff();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LytZigbee.zigbeePowerOn();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LytZigbee.openSpi();
		LytZigbee.openSrdy();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		writeDataInner(setcallback);
		writeDataInner(afRegisterHABuf);
		writeDataInner(startupfromapp);
		writeDataInner(permitjoin);
	}

	public void recycle() {
		// Clearing isOpened also ends the loop in run at its next check.
		if (isOpened) {
			LytZigbee.closeSpi();
			isOpened = false;
		}
	}

	protected boolean equalsByte(int b, int d) {
		return (b & 0xff) == (d & 0xff);
	}

	protected void showLog(byte[] data) {
		// Matches on the first two bytes only; for 45 C1, bytes 2 and 3 are kept in nodeID.
		if (equalsByte(0x45, data[0]) && equalsByte(0xC1, data[1])) {
			Log.d(tag, "45C1 ZDO_END_DEVICE_ANNCE_IND");
			nodeID[0] = data[2];
			nodeID[1] = data[3];
		}
		if (equalsByte(0x45, data[0]) && equalsByte(0x82, data[1])) {
			Log.d(tag, "4582 ZDO_NODE_DESC_RSP");
		}
		if (equalsByte(0x45, data[0]) && equalsByte(0x85, data[1])) {
			Log.d(tag, "4585 ZDO_ACTIVE_EP_RSP ");
		}
		if (equalsByte(0x45, data[0]) && equalsByte(0x84, data[1])) {
			Log.d(tag, "4584 ZDO_SIMPLE_DESC_RSP");
		}
		if (equalsByte(0x44, data[0]) && equalsByte(0x81, data[1])) {
			Log.d(tag, "4481 AF_INCOMING_MSG");
		}
	}

	protected void onReceviedData(byte[] data) {
		if (data != null) {
			Log.i(tag, "<-" + ByteUtils.getHexString(data));
			showLog(data);
			// Before start, every frame except the 3-byte 45 C0 09 is logged and discarded.
			if (!isRealOpend) {
				if (data.length == 3 && equalsByte(0x45, data[0])
						&& equalsByte(0xC0, data[1]) && equalsByte(0x09, data[2])) {
					isRealOpend = true;
				}
			} else {
				// Frames starting 44 82 go to both reset controllers and never reach the listener.
				if (equalsByte(0x44, data[0]) && equalsByte(0x82, data[1])) {
					HueResetController.getInstance().interpanIncomingMessage(data);
					HueResetOnceController.getInstance().interpanIncomingMessage(data);
				} else {
					if (listener != null) {
						listener.onReceivedFrame(data);
					}
				}
			}
		}
	}

	@Override
	protected void setSpiMrdy(boolean isLow) {

	}

	@Override
	public void setOnHelperListener(
			OnHelperListener listener) {
		this.listener = listener;
	}

	@Override
	public void setScanListener(
	        OnScanListener ll) {
		this.scanListener = ll;
	}

	@Override
	public void startScanDevice(int startChannel) {
		// Scanning is handed to HueResetController with the current scan listener, which is a
		// ZBScanResult until setScanListener replaces it.
		HueResetController.getInstance().start(scanListener, startChannel);
	}

	@Override
	public void stopScanDevice() {
	}

	@Override
	protected void printHexString(byte[] d, int len) {
		String s = "";
		for (int i = 0; i < len; i++) {
			s += " " + Integer.toHexString(d[i] & 0xff);
		}
	}

	byte[] afRegisterHABuf = { 0x2D, 0x24, 0x00, 0x10, 0x04, 0x01, 0x01, 0x01,
            0x01, 0x00, 0x09, 0x02, 0x07, 0x00, 0x05, 0x06, 0x00, 0x04, 0x00, 
            0x05, 0x00, 0x00, 0x03, 0x08, 0x00, 0x00, 0x00, 0x02, 0x04, 0x09, 
            0x02, 0x07, 0x00, 0x05, 0x06, 0x00, 0x04, 0x00, 0x05, 0x00, 0x00, 
            0x03, 0x01, 0x00, 0x00, 0x00, 0x02, 0x04 };
 
    byte[] endpoint1 = { 0x0D, 0x24, 0x00, 0x01, 0x04, 0x01, 0x01, 0x01, 
            0x01, 0x00, 0x01, 0x01, 0x00, 0x01, 0x01, 0x00 };
    
    byte[] afRegisterLLEpBuf = { 0x11, 0x24, 0x00, 0x0B, 0x5E, (byte) 0xC0,
        0x01, 0x01, 0x01, 0x00, 0x02, 0x06, 0x00, 0x03, 0x00, 0x02, 0x06,
        0x00, 0x03, 0x00 };
    
    byte[] getDeviceInfoBuf = { 0x01, 0x26, 0x06, 0x05 };
    
    byte[] nodeID = new byte[2];
    byte[] permitjoin = { 0x04, 0x25, 0x36, 0x00, 0x00, 0x3C, 0x00 };
    
    private OnScanListener scanListener = new ZBScanResult();

	@Override
	protected boolean waitSrdy(boolean state) {
		return false;
	}

	@Override
	protected byte[] sendSreqCommand(byte[] buf) {
		return null;
	}

	@Override
	public void sendAreqCommand(byte[] buf) {
		
	}

	@Override
	protected void setSpiCs(boolean isLow) {
		
	}

	@Override
	public byte[] sendPollCommand() {
		return null;
	}

	public void run() {
		long time;
		// Each pass polls once and then waits out the rest of DAELING_TIME. A 20 ms poll is
		// followed by a 30 ms wait; a poll longer than 50 ms starts the next one at once.
		while (isOpened) {
			time = System.currentTimeMillis();
			byte[] rsp = readData();
			onReceviedData(rsp);
			long timeout;
			if ((timeout = DAELING_TIME + time - System.currentTimeMillis()) > 0) {
				Thread t = Thread.currentThread();
				try {
					synchronized (t) {
						t.wait(timeout);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		recycle();
	}

	@Override
	public void msleep(int time) {
		
	}
}
