/*
 * Stand-in for the hub's radio-security chip, a TI CC1110 (868 MHz) with its firmware, and for the
 * board lines that reach it on the 4G hub:
 *  - power and reset through AlytJni.setGPIO (33/32 power on/off, 35/34 reset high/low, 37/39 ICP
 *    clock/data high);
 *  - the UART /dev/ttyMT2 through AlytJni.openSerial/serialSendData/serialReceiveData;
 *  - the debug (ICP) port through LytGpioControl pins 90 (clock), 89 (data), 88 (reset).
 *
 * Debug port: two clock edges while reset is low put the chip in debug mode; the host then clocks
 * in debug commands MSB first and, once the chip pulls data low, clocks out one answer byte.
 * DEBUG_INSTR (0x54 | n) runs the 8051 instruction that follows on the chip's accumulator, data
 * pointer and flash (MOV direct,#imm; MOV DPTR,#imm16; CLR A; MOVC A,@A+DPTR; INC DPTR; MOV A,#imm).
 * The last flash page holds the frequency settings (0x7C04, 8 bytes) and the firmware version
 * (0x7C10, 6 bytes).
 *
 * Firmware protocol on the UART, host -> chip: A5 L TYPE payload CRChi CRClo, where L counts every
 * byte before the CRC; chip -> host: A5 L TYPE payload CRChi CRClo, where L counts TYPE and
 * payload. The CRC makes the 16-bit sum of the frame zero. The chip answers RF_RESET (03) with
 * RF_INIT_DONE (04), RF_VERSION (05) with its version, TEST_CMD (14) FF (keep-alive) and frequency
 * writes (05 04) with RF_ACK, frequency reads (05 03) with RF_TEST (A2) 07 f1 f2, the device lists
 * RBUS_GET_DEV_LIST (0C) / RBUS_SET_DEV_LIST (0D) / RBUS_DELETE_DEV (0A), WORK_MODE (07) regular or
 * learning, RBUS_SET_OUTPUT (42) for sirens and SET_CONFIG_LIST (47). In learning mode a device
 * whose learn button is pressed is stored in the slot the host gave and reported with LEARN_DEV
 * (08); devices in its lists report their state with RF_DEV_STAT (41).
 */
package com.valnofen.stubs.radiosecurity;

import java.util.HashMap;
import java.util.LinkedList;

public class Cc1110Chip {

	// AlytJni.setGPIO codes
	static final int GPIO_POWER_OFF = 32;
	static final int GPIO_POWER_ON = 33;
	static final int GPIO_RESET_LOW = 34;
	static final int GPIO_RESET_HIGH = 35;
	static final int GPIO_ICP_CLK_HIGH = 37;
	static final int GPIO_ICP_DATA_HIGH = 39;
	// LytGpioControl pins of the 4G board
	static final int PIN_ICP_RESET = 88;
	static final int PIN_ICP_DATA = 89;
	static final int PIN_ICP_CLK = 90;

	// frame types
	static final int RF_ACK = 0x01;
	static final int RF_NACK = 0x02;
	static final int RF_RESET = 0x03;
	static final int RF_INIT_DONE = 0x04;
	static final int RF_VERSION = 0x05;
	static final int WORK_MODE = 0x07;
	static final int LEARN_DEV = 0x08;
	static final int RBUS_DELETE_DEV = 0x0A;
	static final int RBUS_GET_DEV_LIST = 0x0C;
	static final int RBUS_SET_DEV_LIST = 0x0D;
	static final int TEST_CMD = 0x14;
	static final int RF_DEV_STAT = 0x41;
	static final int RBUS_SET_OUTPUT = 0x42;
	static final int SET_CONFIG_LIST = 0x47;
	static final int RF_TEST = 0xA2;

	static final int WORK_REGULAR = 0x01;
	static final int WORK_LEARN_PIR = 0x03;
	static final int WORK_LEARN_SIR = 0x04;
	static final int WORK_LEARN_RMT = 0x05;

	// device families and the size of the chip's list for each
	public static final int FAMILY_PIR = 0x01;
	public static final int FAMILY_SIR = 0x02;
	public static final int FAMILY_RMT = 0x03;
	private static final int[] LIST_SIZE = { 0, 32, 16, 8 };

	private static final int FLASH_SIZE = 32768;
	private static final int FREQ_ADDR = 0x7C04;
	private static final int VERSION_ADDR = 0x7C10;

	private enum CpuState { OFF, RESET, RUNNING, DEBUG }

	private static Cc1110Chip instance;

	public static synchronized Cc1110Chip getInstance() {
		if (instance == null) {
			instance = new Cc1110Chip();
		}
		return instance;
	}

	private final byte[] flash = new byte[FLASH_SIZE];

	// board lines
	private boolean power;
	private boolean jniResetLow;
	private boolean jniClkHigh;
	private final HashMap<Integer, Boolean> pinOut = new HashMap<Integer, Boolean>();
	private final HashMap<Integer, Boolean> pinVal = new HashMap<Integer, Boolean>();
	private boolean prevClk;

	private CpuState cpu = CpuState.OFF;
	private int edgesInReset;

	// debug interface
	private final HashMap<Integer, Integer> sfr = new HashMap<Integer, Integer>();
	private int acc;
	private int dptr;
	private final byte[] dbgCmd = new byte[4];
	private int dbgCmdLen;
	private int dbgBits;
	private int dbgByte;
	private int dbgOutByte;
	/** bits still to clock out, -1 when the chip is not answering */
	private int dbgOutBits = -1;
	private boolean dbgOutLevel;

	// UART
	private boolean uartOpen;
	private final LinkedList<Byte> toHost = new LinkedList<Byte>();
	private final byte[] rx = new byte[300];
	private int rxCount;

	// firmware RAM
	private int workMode = WORK_REGULAR;
	private int learnSlot;
	private final byte[][][] lists = new byte[4][][];
	private final boolean[] sirenOutput = new boolean[16];
	private byte[] config = new byte[0];

	private Cc1110Chip() {
		// the flash as shipped: 868.35 / 868.20 MHz settings and firmware 7.2.0 of 20/05/2015
		byte[] freq = { 0x21, 0x65, (byte) 0xFC, 0x00, 0x21, 0x64, (byte) 0x9A, 0x00 };
		System.arraycopy(freq, 0, flash, FREQ_ADDR, freq.length);
		byte[] version = { 7, 2, 0, 20, 5, 115 };
		System.arraycopy(version, 0, flash, VERSION_ADDR, version.length);
		initFirmware();
	}

	// ------------------------------------------------------------------ board lines

	public synchronized void setGpio(int code) {
		switch (code) {
		case GPIO_POWER_OFF:
			power = false;
			break;
		case GPIO_POWER_ON:
			power = true;
			break;
		case GPIO_RESET_LOW:
			jniResetLow = true;
			break;
		case GPIO_RESET_HIGH:
			jniResetLow = false;
			break;
		case GPIO_ICP_CLK_HIGH:
			jniClkHigh = true;
			break;
		default:
			break;
		}
		update();
	}

	public synchronized void setPinDirection(int pin, boolean output) {
		pinOut.put(pin, output);
		update();
	}

	public synchronized void setPinValue(int pin, boolean high) {
		pinVal.put(pin, high);
		update();
	}

	public synchronized int getPinValue(int pin) {
		if (pin == PIN_ICP_DATA && !isOut(pin)) {
			// the chip drives data while it answers; otherwise the line is pulled up
			return (cpu == CpuState.DEBUG && dbgOutBits != -1) ? (dbgOutLevel ? 1 : 0) : 1;
		}
		return val(pin) ? 1 : 0;
	}

	private boolean isOut(int pin) {
		Boolean b = pinOut.get(pin);
		return b != null && b;
	}

	private boolean val(int pin) {
		Boolean b = pinVal.get(pin);
		return b != null && b;
	}

	private boolean clkLine() {
		return isOut(PIN_ICP_CLK) ? val(PIN_ICP_CLK) : jniClkHigh;
	}

	/** the reset line is low when either driver pulls it low */
	private boolean resetLow() {
		return jniResetLow || (isOut(PIN_ICP_RESET) && !val(PIN_ICP_RESET));
	}

	private void update() {
		boolean clk = clkLine();
		boolean rising = clk && !prevClk;
		prevClk = clk;
		if (!power) {
			cpu = CpuState.OFF;
			return;
		}
		if (resetLow()) {
			if (cpu != CpuState.RESET) {
				cpu = CpuState.RESET;
				edgesInReset = 0;
			} else if (rising) {
				edgesInReset++;
			}
			return;
		}
		if (cpu == CpuState.OFF || cpu == CpuState.RESET) {
			if (cpu == CpuState.RESET && edgesInReset >= 2) {
				cpu = CpuState.DEBUG;
				dbgCmdLen = 0;
				dbgBits = 0;
				dbgOutBits = -1;
			} else {
				cpu = CpuState.RUNNING;
				initFirmware();
			}
			return;
		}
		if (cpu == CpuState.DEBUG && rising) {
			debugClock();
		}
	}

	// ------------------------------------------------------------------ debug interface

	private void debugClock() {
		if (dbgOutBits > 0) {
			dbgOutBits--;
			dbgOutLevel = ((dbgOutByte >> dbgOutBits) & 1) != 0;
			if (dbgOutBits == 0) {
				dbgOutBits = -2; // last bit on the line until the host takes data back
			}
			return;
		}
		if (dbgOutBits == -2) {
			dbgOutBits = -1;
		}
		if (!isOut(PIN_ICP_DATA)) {
			return;
		}
		dbgByte = ((dbgByte << 1) | (val(PIN_ICP_DATA) ? 1 : 0)) & 0xFF;
		if (++dbgBits < 8) {
			return;
		}
		dbgBits = 0;
		dbgCmd[dbgCmdLen++] = (byte) dbgByte;
		int cmd = dbgCmd[0] & 0xFF;
		int expected = ((cmd & 0xF8) == 0x50) ? 1 + (cmd & 0x03) : 1;
		if (dbgCmdLen < expected && dbgCmdLen < dbgCmd.length) {
			return;
		}
		int answer = debugCommand(dbgCmd, dbgCmdLen);
		dbgCmdLen = 0;
		dbgOutByte = answer & 0xFF;
		dbgOutBits = 8;
		dbgOutLevel = false; // data low: answer ready
	}

	private int debugCommand(byte[] c, int len) {
		int cmd = c[0] & 0xFF;
		if ((cmd & 0xF8) == 0x50 && len >= 2) {
			instruction(c, len);
			return acc;
		}
		// other debug commands answer the status byte: debug locked no, CPU halted
		return 0x20;
	}

	private void instruction(byte[] c, int len) {
		int op = c[1] & 0xFF;
		switch (op) {
		case 0x75: // MOV direct,#data
			if (len >= 4) {
				sfr.put(c[2] & 0xFF, c[3] & 0xFF);
			}
			break;
		case 0x90: // MOV DPTR,#data16
			if (len >= 4) {
				dptr = ((c[2] & 0xFF) << 8) | (c[3] & 0xFF);
			}
			break;
		case 0x74: // MOV A,#data
			if (len >= 3) {
				acc = c[2] & 0xFF;
			}
			break;
		case 0xE4: // CLR A
			acc = 0;
			break;
		case 0x93: // MOVC A,@A+DPTR
			acc = flash[(acc + dptr) & (FLASH_SIZE - 1)] & 0xFF;
			break;
		case 0xA3: // INC DPTR
			dptr = (dptr + 1) & 0xFFFF;
			break;
		default:
			break;
		}
	}

	// ------------------------------------------------------------------ UART (AlytJni)

	public synchronized void uartOpen() {
		uartOpen = true;
		toHost.clear();
	}

	public synchronized void uartClose() {
		uartOpen = false;
		toHost.clear();
	}

	/** Host -> chip bytes; a chip that is not running does not read them. */
	public synchronized int uartWrite(byte[] buf, int size) {
		if (cpu == CpuState.RUNNING) {
			for (int i = 0; i < size; i++) {
				rxByte(buf[i]);
			}
		}
		return size;
	}

	/** Chip -> host bytes, waiting a little like a serial read with a timeout. */
	public synchronized int uartRead(byte[] buf, int size) {
		if (toHost.isEmpty()) {
			try {
				wait(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int n = 0;
		while (n < size && !toHost.isEmpty()) {
			buf[n++] = toHost.removeFirst();
		}
		return n;
	}

	private void send(int type, byte... payload) {
		if (!uartOpen) {
			return;
		}
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xA5;
		f[1] = (byte) (payload.length + 1);
		f[2] = (byte) type;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int sum = 0;
		for (int i = 0; i < f.length - 2; i++) {
			sum += f[i] & 0xFF;
		}
		int crc = (0x10000 - (sum & 0xFFFF)) & 0xFFFF;
		f[f.length - 2] = (byte) (crc >> 8);
		f[f.length - 1] = (byte) crc;
		for (byte b : f) {
			toHost.addLast(b);
		}
		notifyAll();
	}

	private void rxByte(byte b) {
		if (rxCount == 0 && b != (byte) 0xA5) {
			return;
		}
		rx[rxCount++] = b;
		if (rxCount < 2) {
			return;
		}
		int l = rx[1] & 0xFF;
		if (l < 3) {
			rxCount = 0;
			return;
		}
		if (rxCount < l + 2) {
			return;
		}
		int sum = 0;
		for (int i = 0; i < l; i++) {
			sum += rx[i] & 0xFF;
		}
		sum += ((rx[l] & 0xFF) << 8) | (rx[l + 1] & 0xFF);
		byte[] frame = new byte[l];
		System.arraycopy(rx, 0, frame, 0, l);
		rxCount = 0;
		if ((sum & 0xFFFF) != 0) {
			send(RF_NACK);
			return;
		}
		command(frame[2] & 0xFF, java.util.Arrays.copyOfRange(frame, 3, l));
	}

	// ------------------------------------------------------------------ firmware

	private void initFirmware() {
		workMode = WORK_REGULAR;
		for (int f = FAMILY_PIR; f <= FAMILY_RMT; f++) {
			lists[f] = new byte[LIST_SIZE[f]][];
			for (int i = 0; i < LIST_SIZE[f]; i++) {
				lists[f][i] = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
			}
		}
		for (int i = 0; i < sirenOutput.length; i++) {
			sirenOutput[i] = false;
		}
		config = new byte[0];
		rxCount = 0;
	}

	private static boolean validFamily(int family) {
		return family >= FAMILY_PIR && family <= FAMILY_RMT;
	}

	private void command(int type, byte[] p) {
		switch (type) {
		case RF_ACK:
		case RF_NACK:
			// the host's answers to LEARN_DEV and RF_DEV_STAT
			break;
		case RF_RESET:
			initFirmware();
			send(RF_INIT_DONE);
			break;
		case RF_VERSION:
			send(RF_VERSION, flash[VERSION_ADDR], flash[VERSION_ADDR + 1], flash[VERSION_ADDR + 2]);
			break;
		case TEST_CMD:
			testCommand(p);
			break;
		case WORK_MODE:
			if (p.length >= 1) {
				int mode = p[0] & 0xFF;
				if (mode == WORK_LEARN_PIR || mode == WORK_LEARN_SIR || mode == WORK_LEARN_RMT) {
					int family = (mode == WORK_LEARN_PIR) ? FAMILY_PIR : (mode == WORK_LEARN_SIR) ? FAMILY_SIR : FAMILY_RMT;
					int slot = (p.length >= 2) ? (p[1] & 0xFF) : 0;
					if (slot >= LIST_SIZE[family]) {
						send(RF_NACK);
						break;
					}
					learnSlot = slot;
				}
				workMode = mode;
				send(RF_ACK);
			} else {
				send(RF_NACK);
			}
			break;
		case RBUS_DELETE_DEV:
			if (p.length >= 2 && validFamily(p[1] & 0xFF)) {
				int family = p[1] & 0xFF;
				int id = p[0] & 0xFF;
				for (int i = 0; i < LIST_SIZE[family]; i++) {
					if (id == 0xFF || id == i) {
						lists[family][i] = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
					}
				}
				send(RF_ACK);
			} else {
				send(RF_NACK);
			}
			break;
		case RBUS_GET_DEV_LIST:
			if (p.length >= 1 && validFamily(p[0] & 0xFF)) {
				int family = p[0] & 0xFF;
				byte[] r = new byte[LIST_SIZE[family] * 3];
				for (int i = 0; i < LIST_SIZE[family]; i++) {
					System.arraycopy(lists[family][i], 0, r, i * 3, 3);
				}
				send(RBUS_GET_DEV_LIST, r);
			} else {
				send(RF_NACK);
			}
			break;
		case RBUS_SET_DEV_LIST:
			if (p.length >= 1 && validFamily(p[0] & 0xFF)) {
				int family = p[0] & 0xFF;
				for (int i = 0; i < LIST_SIZE[family] && 1 + i * 4 + 4 <= p.length; i++) {
					lists[family][i] = java.util.Arrays.copyOfRange(p, 1 + i * 4, 1 + i * 4 + 4);
				}
				send(RF_ACK);
			} else {
				send(RF_NACK);
			}
			break;
		case RBUS_SET_OUTPUT:
			if (p.length >= 2) {
				int id = p[0] & 0xFF;
				boolean ok = id < LIST_SIZE[FAMILY_SIR] && isStored(lists[FAMILY_SIR][id]);
				if (ok) {
					sirenOutput[id] = p[1] != 0;
				}
				send(RBUS_SET_OUTPUT, (byte) (ok ? 0x00 : 0x01));
			} else {
				send(RF_NACK);
			}
			break;
		case SET_CONFIG_LIST:
			config = p.clone();
			send(RF_ACK);
			break;
		default:
			send(RF_NACK);
			break;
		}
	}

	private void testCommand(byte[] p) {
		if (p.length >= 1 && (p[0] & 0xFF) == 0xFF) {
			send(RF_ACK); // keep-alive
		} else if (p.length >= 2 && p[0] == 0x05 && p[1] == 0x03) {
			send(RF_TEST, (byte) 0x07,
					flash[FREQ_ADDR], flash[FREQ_ADDR + 1], flash[FREQ_ADDR + 2],
					flash[FREQ_ADDR + 4], flash[FREQ_ADDR + 5], flash[FREQ_ADDR + 6]);
		} else if (p.length >= 10 && p[0] == 0x05 && p[1] == 0x04) {
			System.arraycopy(p, 2, flash, FREQ_ADDR, 8);
			send(RF_ACK);
		} else {
			send(RF_NACK);
		}
	}

	private static boolean isStored(byte[] rec) {
		return (rec[0] & rec[1] & rec[2] & 0xFF) != 0xFF;
	}

	private int slotOf(int family, byte[] mac) {
		for (int i = 0; i < LIST_SIZE[family]; i++) {
			byte[] rec = lists[family][i];
			if (rec[0] == mac[0] && rec[1] == mac[1] && rec[2] == mac[2]) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ radio side

	/** A device sent its learn telegram. */
	synchronized void learnTelegram(Cc1110RadioDevice dev) {
		if (cpu != CpuState.RUNNING) {
			return;
		}
		int family = dev.getFamily();
		int learnFamily = (workMode == WORK_LEARN_PIR) ? FAMILY_PIR : (workMode == WORK_LEARN_SIR) ? FAMILY_SIR
				: (workMode == WORK_LEARN_RMT) ? FAMILY_RMT : 0;
		if (learnFamily != family) {
			return;
		}
		byte[] mac = dev.getAddress();
		int slot = slotOf(family, mac);
		if (slot < 0) {
			slot = learnSlot;
			lists[family][slot] = new byte[] { mac[0], mac[1], mac[2], (byte) dev.getType() };
		}
		send(LEARN_DEV, mac[0], mac[1], mac[2], (byte) slot, (byte) dev.getType());
	}

	/** A device sent its status telegram (status bits are active low). */
	synchronized void statusTelegram(Cc1110RadioDevice dev, int status) {
		if (cpu != CpuState.RUNNING) {
			return;
		}
		int slot = slotOf(dev.getFamily(), dev.getAddress());
		if (slot < 0) {
			// devices that are not in the chip's lists are not reported
			return;
		}
		send(RF_DEV_STAT, (byte) slot, (byte) dev.getFamily(), (byte) dev.getType(), (byte) status);
	}

	synchronized boolean sirenOutput(Cc1110RadioDevice dev) {
		int slot = slotOf(FAMILY_SIR, dev.getAddress());
		return slot >= 0 && sirenOutput[slot];
	}
}
