package com.valnofen.zigbeedemo;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.LocalDevice;

public class LytZigbeeHelper4G extends LytZigbeeHelper implements Runnable {
	private String tag = "zigbee";

	public static final int START_SCAN = 1;
	public static final int SCAN_CHANNEL_NUM = 2;
	public static final int FIND_LIGHTLINK_DEVICE = 3;
	public static final int DEVICE_IS_ALREADY_FACTORY_NEW = 4;
	public static final int RESET_DONE = 5;
	public static final int STOP_SCAN = 6;
	public static final int SEND_RESET_COMMAND = 7;
	public static final int SCAN_FINISH_BUT_CAN_NOT_FIND_ANY_DEVICE = 8;
	public static final int DAELING_TIME = 10;

	private static LytZigbeeHelper4G singInstance = new LytZigbeeHelper4G();

	// Interface that allows switching on/off the backdoor
	private static ZigbeeBackdoorControl sZbdc = new ZigbeeBackdoorControl() {
		@Override
		public void setMosiActive() {
		}

		@Override
		public void setBackdoorNotActive() {
		}
	};

	private static byte[] readDataLen = new byte[1];

	public static void setZigbeeBackdoorControl(ZigbeeBackdoorControl zbdc) {
		if (zbdc != null) sZbdc = zbdc;
	}

	public static LytZigbeeHelper4G getInstance() {
		return singInstance;
	}

	private boolean isNetworkStarted;
	private Thread readerThread;

	@Override
	public void init() {
		if (isNetworkStarted) {
			return;
		}
		new Thread() {
			private void myinit() {
				boolean error;
				do {
					error = false;
					LytZigbee.setSpiResetLow();
					LytZigbee.zigbeePowerOff();

					LytZigbee.openSpi();
					LytZigbee.openSrdy();

					sZbdc.setBackdoorNotActive();

					msleep(500);
					setSpiCs(high);
					setSpiMrdy(high);

					LytZigbee.zigbeePowerOn();

					LytZigbee.setSpiResetHigh();
					msleep(10);

					sZbdc.setMosiActive();

					Log.e(tag, "waitlow " + waitSrdy(low));
					isNetworkStarted = true;
					isCoordinator = false;
					if (readerThread == null || !readerThread.isAlive()) {
						readerThread = new Thread(LytZigbeeHelper4G.this);
						readerThread.start();
					}

					msleep(200);
					writeDataInner(setcallback);
					writeDataInner(panid);
					writeDataInner(chanlist);
					writeDataInner(securityenablebuf);
					writeDataInner(defaultTCLK);
					writeDataInner(afRegisterHABuf);
					writeDataInner(afRegisterLLEpBuf);
					writeDataInner(endpoint1);
					writeDataInner(interPanRegBuf);
					writeDataInner(startupfromapp);
					int tout = 0;
					while (!isCoordinator) {
						Log.d("zigbee", "wait coordinator...");
						if (tout > 10) {
							Log.d("zigbee", "coordinator tout");
							error = true;
							break;
						}
						tout++;
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							/* ignore */}
					}
				} while (error);
				msleep(200);
			}

			public void run() {
				Log.e(tag, "zigbee test start for cc2538--------------");
				myinit();
				ZigbeeSharedPrefs zsh = null;
				try {
					zsh = ZigbeeSharedPrefs.getInstance();
				} catch (Exception e) {
				}
				if (zsh != null && zsh.getInitFlag()) {
					Log.d("zigbee", "RESETTING ZIGBEE NETWORK...");
					Log.d("zigbee", "RESETTING ZIGBEE NETWORK...");
					Log.d("zigbee", "RESETTING ZIGBEE NETWORK...");

					LocalDevice.getInstance().sendLeaveNetworkFrame(0, 0);
					msleep(5000);
					zsh.setInitFlag(false);
					isCoordinator = false;

					myinit();
				}

				while (!LocalDevice.getInstance().startAddZBDevice()) {
					msleep(500);				
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					/* ignore */}
				while (!LocalDevice.getInstance().stopAddZBDevice()) {
					msleep(500);
				}
				msleep(500);
				LocalDevice.getInstance().sendIEEEREQ(0, true, (byte) 0);

				// Send Zigbee ready intent
				ZigbeeLocalMessagesController.getInstance().sendZigbeeReady();
			}
		}.start();
	}

	@Override
	protected boolean isSrdyLow() {
		return (LytZigbee.readSrdy() == 0);
	}

	@Override
	protected void setSpiMrdy(boolean isLow) {
		if (isLow) {
			LytZigbee.setSpiMrdyLow();
			LytZigbee.setSpiCsLow();
		} else {
			LytZigbee.setSpiCsHigh();
			LytZigbee.setSpiMrdyHigh();
		}
	}

	protected void setSpiCs(boolean isLow) {
		
	}

	protected boolean waitSrdy(boolean state) {
		final int MAX_RETRY_NUM = 200;

		Object lock = Thread.currentThread();
		synchronized (lock) {
			for (int i = 0; i < MAX_RETRY_NUM; i++) {
				try {
					if (isSrdyLow() != state) {
						lock.wait(20L);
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

	@Override
	public void run() {
		int fast_cycles = 0;
		while (isNetworkStarted) {
			long time = System.currentTimeMillis();
			byte[] data = sendPollCommand();
			onReceviedData(data);
			long sleepTime;

			if (data == null && fast_cycles <= 0)
				sleepTime = 10 + time - System.currentTimeMillis();
			else {
				if (data != null)
					fast_cycles = 80;
				else
					fast_cycles--;
				sleepTime = 2 + time - System.currentTimeMillis();
			}

			if (sleepTime < 1) {
				Log.d("zigbee_sleep", "time: " + sleepTime);
			}
			if (sleepTime > 0) {
				Object lock = Thread.currentThread();
				try {
					synchronized (lock) {
						lock.wait(sleepTime);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		recycle();
	}

	public void writeData(final byte[] data) {
		if (isCoordinator) {
			writeDataInner(data);
		}
	}

	@Override
	protected void writeDataInner(byte[] data) {
		synchronized (this) {
			if ((data[1] >> 5) == 1) {
				data = sendSreqCommand(data);
			} else if ((data[1] >> 5) == 2) {
				Log.d(tag, "areq");
				sendAreqCommand(data);
			}

		}
		onReceviedData(data);
	}

	public byte[] getVersionCmd() {
		byte[] packet = new byte[3];
		byte[] ver = new byte[3];

		LytZigbee.openSpi();
		LytZigbee.openSrdy();

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		msleep(500);
		setSpiCs(high);
		setSpiMrdy(high);

		packet[0] = 0x00;
		packet[1] = 33;
		packet[2] = 2;

		byte[] res = sendSreqCommand(packet);

		if(res != null && res.length >= 7){
			if((res[0] == (packet[1]+64)) && (res[1] == packet[2]) && (res[2] == 2) && (res[3] == 0)){
				System.arraycopy(res, 4, ver, 0, 3);
			}
		}
		return ver;
	}

	protected byte[] sendSreqCommand(byte[] data) {
		byte[] srsp = null;
		setSpiMrdy(low);

		if (waitSrdy(low)) {
			setSpiCs(low);
			Log.d(tag, "->:" + ByteUtils.getHexString(data));
			LytZigbee.spiWriteRead(data, readBuf, data.length);
			setSpiCs(high);
			if (waitSrdy(high)) {
				srsp = readFrame();
			}
		}
		setSpiMrdy(high);
		return srsp;
	}

	public byte[] getFrequencyCmd() {
		byte[] packet = new byte[6];
		byte[] freq = new byte[4];

		LytZigbee.openSpi();
		LytZigbee.openSrdy();

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		msleep(500);
		setSpiCs(high);
		setSpiMrdy(high);

		packet[0] = 0x03; // length
		packet[1] = 33;
		packet[2] = 8;
		packet[3] = (byte) 0xBB;
		packet[4] = 0x0B;
		packet[5] = 0;

		byte[] res;
		try {
			res = sendSreqCommand(packet);
		} catch (Exception e) {
			res = new byte[0];
		}
		/* debug bytes */
		int i = 0;
		if (res != null) {
			for (byte a : res) {
				Log.d("CC2538 Update", "byte " + i++ + ": " + a);
			}
		} else {
			return freq;
		}

		if(res.length == 8){
			System.arraycopy(res, 4, freq, 0, 4);
		}		

		return freq;
	}

	public void setFrequencyCmd(byte[] freq) {
		byte[] packet = new byte[11];

		packet[0] = 0x08; // length
		packet[1] = 33;
		packet[2] = 9;
		packet[3] = (byte) 0xBB;
		packet[4] = 0x0B;
		packet[5] = 0;
		packet[6] = 4;
		packet[7] = freq[0];
		packet[8] = freq[1];
		packet[9] = freq[2];
		packet[10] = freq[3];

		byte[] res = sendSreqCommand(packet);

		/* debug bytes */
		int i = 0;
		if (res != null) {
			for (byte a : res) {
				Log.d("CC2538 Update", "byte " + i++ + ": " + a);
			}
		}
	}

	/**
	 * Read a data frame from Zigbee RF
	 */
	protected byte[] readFrame() {
		synchronized (this) {
			byte[] data = new byte[253];
			LytZigbee.spiWriteRead(poll, data, data.length);
			byte[] rVal = new byte[(data[0] & 0xff) + 2];
			try {
				System.arraycopy(data, 1, rVal, 0, rVal.length);
			} catch (Exception e) {
			}
			return rVal;
		}
	}

	public void sendAreqCommand(byte[] cmd) {
		int cmdLen = cmd.length;
		if (waitSrdy(high)) {
			setSpiMrdy(low);
			if (waitSrdy(low)) {
				setSpiCs(low);
				LytZigbee.spiWriteRead(cmd, readBuf, cmdLen);
				setSpiCs(high);
			}
			if (waitSrdy(high)) {
				setSpiMrdy(high);
			}
		}
	}

	byte[] poll = new byte[256];
	byte[] readBuf = new byte[256];
	byte[] endpoint1 = { 0x0D, 0x24, 0x00, 0x01, 0x04, 0x01, 0x01,
			0x01, 0x01, 0x00, 0x01, 0x01, 0x00, 0x01, 0x01, 0x00 };
	byte[] afRegisterHABuf = {0x2D, 0x24, 0x00, 0x10, 0x04, 0x01, 0x01, 0x01, 0x01, 
		0x00, 0x09, 0x02, 0x07, 0x00, 0x05, 0x06, 0x00, 0x04, 0x00, 0x05, 0x00, 0x00,
		0x03, 0x08, 0x00, 0x00, 0x00, 0x02, 0x04, 0x09, 0x02, 0x07, 0x00, 
		0x05, 0x06, 0x00, 0x04, 0x00, 0x05, 0x00, 0x00, 0x03, 0x01, 0x00, 0x00, 
		0x00, 0x02, 0x04};
	byte[] afRegisterLLEpBuf = {0x11, 0x24, 0x00, 0x0B, 0x5E, (byte) 0xC0, 0x01, 0x01, 0x01,
		0x00, 0x02, 0x06, 0x00, 0x03, 0x00, 0x02, 0x06, 0x00, 0x03, 0x00};
	private static final byte[] panid = { 0x04, 0x26, 0x05, (byte) 0x84, 0x03, (byte) 0xFF,
			0x33 };
	private static final byte[] chanlist = { 0x06, 0x26, 0x05, (byte) 0x84, 0x04, 0x00,
			(byte) 0x88, 0x10, 0x02 };
	byte[] startupfromapp = {0x02, 0x25, 0x40, 0x00, 0x00};
	byte[] interPanRegBuf = {0x02, 0x24, 0x10, 0x02, 0x0B};
	long maxtime = 0, over20 = 0, times = 0;
	long entry = 0;
	long exit = 0;
	private boolean isCoordinator;
	byte[] getDeviceInfoBuf = { 0x01, 0x26, 0x06, 0x05 };
	private static final byte[] setcallback = { 0x03, 0x26, 0x05, (byte) 0x8F,
			0x01, 0x01 };
	private static final byte[] securityenablebuf = { 0x03, 0x26, 0x05,
			(byte) 0x64, 0x01, 0x01 };
	private static final byte[] defaultTCLK = { 0x03, 0x26, 0x05, (byte) 0x6D,
			0x01, 0x01 };
	boolean high = false, low = true;

	@Override
	public byte[] sendPollCommand() {
		byte[] data = null;
		synchronized (this) {
			if (isSrdyLow()) {

				// Set isntantly to highest priority
				int original_priority = Thread.currentThread().getPriority();
				Log.d("DEXSPI", "original priority: " + original_priority + ", setting to 10");
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				data = readFramePoll();
				// Restore to old priority
				Thread.currentThread().setPriority(original_priority);

				Log.d("DEXSPI", "ENTRY : " + entry);
				maxtime = maxtime > exit - entry ? maxtime : exit - entry;
				if (exit - entry > 20) {
					over20++;
				}
				Log.d("DEXSPI", "EXIT time: " + (exit - entry) + ", MAXTIME: " + maxtime + ", OVER 20ms: " + over20 + " on "+ ++times);
				setSpiMrdy(high);
			}
			return data;
		}
	}

	private byte[] readFramePoll() {
		synchronized (this) {
			byte[] data = new byte[253];
			entry = System.currentTimeMillis();
			LytZigbee.spiWriteRead(poll, data, -data.length);
			exit = System.currentTimeMillis();
			byte[] rVal = new byte[(data[0] & 0xff) + 2];
			try {
				System.arraycopy(data, 1, rVal, 0, rVal.length);
			} catch (Exception e) {
			}
			return rVal;
		}
	}

	@Override
	public void recycle() {
		if (isNetworkStarted) {
			LytZigbee.closeSpi();
			isNetworkStarted = false;
		}
	}

	protected boolean equalsByte(int b, int d) {
		return (((b) & 0xFF) == ((d) & 0xFF));
	}

	@Override
	protected void showLog(byte[] data) {
		if (equalsByte(0x45, data[0]) && equalsByte(0xC1, data[1])) {
			Log.d(tag, "45C1 ZDO_END_DEVICE_ANNCE_IND");
			ZigbeeLocalMessagesController.getInstance().sendZigbee45C1();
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
		if (equalsByte(0x44, data[0]) && equalsByte(0x80, data[1])) {
			Log.d(tag, "4480 RECEIVED");

			// Send Zigbee cartridge data received intent
			ZigbeeLocalMessagesController.getInstance().sendZigbee4480();
		}
	}

	@Override
	protected void onReceviedData(byte[] data) {
		if (data != null) {

			Log.i(tag, "<-" + ByteUtils.getHexString(data));

			showLog(data);
			if (!isCoordinator) {
				if (data.length == 3 && equalsByte(0x45, data[0]) && equalsByte(0xC0, data[1]) && equalsByte(9, data[2])) {
					isCoordinator = true;
					Log.e(tag, "coordinator " + isCoordinator);
				}
			} else if(equalsByte(0x44, data[0]) && equalsByte(0x82, data[1])) {
				HueResetController.getInstance().interpanIncomingMessage(data);
				HueResetOnceController.getInstance().interpanIncomingMessage(data);
			} else if (listener != null) {
				listener.onReceivedFrame(data);
			}
		}
	}

	public void msleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private OnHelperListener listener;

	public void setOnHelperListener(OnHelperListener listener) {
		this.listener = listener;
	}

	public interface ZigbeeBackdoorControl {
		public void setMosiActive();
		public void setBackdoorNotActive();
	}

	private OnScanListener scanListener = new ZBScanResult();

	public void setScanListener(OnScanListener listener) {
		this.scanListener = listener;
	}

	@Override
	public void startScanDevice(int startChannel) {
		HueResetController.getInstance().start(scanListener, startChannel);
	}

	@Override
	public void stopScanDevice() {
	}

	protected void printHexString(byte[] d, int len) {
		String s = "";
		for (int i = 0; i < len; i++) {
			int a = d[i] & 0xff;
			s = s + " " + Integer.toHexString(a);
		}
	}
}
