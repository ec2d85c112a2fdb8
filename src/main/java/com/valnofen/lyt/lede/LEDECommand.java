/*
 * Builds command frames that switch a device on or off, set brightness, colour temperature and
 * colour, and schedule alarms and timers, and decodes a two-byte status reply. Each public builder
 * stores an opcode in the static cmd field and passes a payload to getCmd. getCmd wraps that
 * payload in a header, a sequence byte, a checksum and a stop byte. Because cmd and sequence are
 * static, every frame from every caller shares one opcode slot and one counter.
 */
package com.valnofen.lyt.lede;

import java.util.Calendar;

public class LEDECommand {
	public static class Ble {
		public boolean isOn;
		public int bright = 0;
		public int cct = 0;

		public Ble(boolean isOn, int bright, int cct) {
			this.isOn = isOn;
			this.bright = bright;
			this.cct = cct;
		}
	}

	private final static byte[] ID = new byte[] { (byte) 0xfc, 0x3a,
			(byte) 0x86 };
	private final static byte HEAD = (byte) 0xaa;
	private final static byte TYPE = 0x0A;
	private final static byte CHECK_FLAG = 0X55;
	private final static byte CMD_MIN_LENGHT = 0x0B;
	private final static byte GROUP = 0X00;
	private final static byte OPEN = 0X01;
	private final static byte CLOSE = 0X00;
	private final static byte TIMER = 0X01;
	private final static byte WAKE_UP = 0X02;
	private final static byte TIME_ON = 0X01;
	private final static byte TIME_OFF = 0x02;
	private final static byte Ms = 5;
	/**
	 * Taken and incremented once per frame; as a byte it wraps from 127 to -128 and keeps
	 * counting.
	 */
	private static byte sequence = 0;
	/**
	 * Written by each builder right before getCmd, which copies it to index 6 of the frame.
	 */
	private static byte cmd;
	private final static byte CMD_ON_OFF = 0x0a;
	private final static byte CMD_RGB = 0x0b;
	private final static byte CMD_BRIGHT = 0X0C;
	private final static byte CMD_CONTROL = 0x0d;
	private final static byte CMD_CCT = 0x0e;
	private final static byte CMD_SCENE = 0X10;

	private final static byte MIN_BRIGHT = 0X02;
	private final static byte MAX_BRIGHT = 0X0B;
	private final static byte BRIGHT_MINUS = 0X00;
	private final static byte BRIGHT_ADD = 0X01;

	private final static byte MIN_CCT = 0X02;
	private final static byte MAX_CCT = 0X0B;
	private final static byte CCT_MINUS = 0X00;
	private final static byte CCT_ADD = 0X01;

	private final static byte RGB = 0x01;
	private final static byte STOP = 0X0D;
	private final static byte CW = 0X02;

	// =================rgb模式====================

	public final static byte RED = 0X01;
	public final static byte GREEN = 0X02;
	public final static byte BLUE = 0X03;
	public final static byte YELLOW = 0X04;
	public final static byte PINK = 0X05;
	public final static byte LIGHT_BLUE = 0X06;
	public final static byte WHITE = 0X07;
	public final static byte RGB_JUMP = 0X08;
	public final static byte SEVEN_JUMP = 0X09;
	public final static byte RGB_GRADIENT = 0x0A;
	public final static byte SEVEN_GRADIENT = 0X0B;
	public final static byte COLOR_GRADIENT = 0X0C;

	public static byte[] getOnOrOff(boolean isOn) {
		cmd = CMD_ON_OFF;
		return getCmd(new byte[] { isOn ? OPEN : CLOSE });
	}

	public static byte[] getRgbMode(byte mode) {
		cmd = CMD_RGB;
		return getCmd(new byte[] { mode });
	}

	public static byte[] getRed() {
		return getRgbMode(RED);
	}

	public static byte[] getGreen() {
		return getRgbMode(GREEN);
	}

	public static byte[] getBlue() {
		return getRgbMode(BLUE);
	}

	public static byte[] getYellow() {
		return getRgbMode(YELLOW);
	}

	public static byte[] getPink() {
		return getRgbMode(PINK);
	}

	/**
	 * Takes a zero-based level, adds MIN_BRIGHT and clamps the result to 2..11, so 0 sends 2, 9
	 * sends 11, and 20 or -3 send 11 or 2.
	 */
	public static byte[] getBright(int bright) {
		cmd = CMD_BRIGHT;
		bright = bright + MIN_BRIGHT;
		if (bright < MIN_BRIGHT) {
			bright = MIN_BRIGHT;
		} else if (bright > MAX_BRIGHT) {
			bright = MAX_BRIGHT;
		}
		return getCmd(new byte[] { (byte) bright });
	}

	/**
	 * Shares the opcode with getBright. Absolute levels are never below 2, so the payload values 1
	 * here and 0 in getMinusBright mark relative steps.
	 */
	public static byte[] getAddBright() {
		cmd = CMD_BRIGHT;
		return getCmd(new byte[] { BRIGHT_ADD });
	}

	public static byte[] getMinusBright() {
		cmd = CMD_BRIGHT;
		return getCmd(new byte[] { BRIGHT_MINUS });
	}

	public static byte[] getColor(byte mode, byte r, byte g, byte b, byte c,
			byte w) {
		cmd = CMD_CONTROL;
		return getCmd(new byte[] { mode, r, g, b, c, w });
	}

	public static byte[] getCW(byte c, byte w) {
		return getColor(CW, (byte) 0x00, (byte) 0x00, (byte) 0x00, c, w);
	}

	/**
	 * Each shift keeps the low eight bits after the cast, so 0x12AB34 gives r 0x12, g 0xAB and b
	 * 0x34; bits above 23 are dropped.
	 */
	public static byte[] getRgb(int rgb) {
		return getRgb((byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb);
	}

	public static byte[] getRgb(byte r, byte g, byte b) {
		return getColor(RGB, r, g, b, (byte) 0x00, (byte) 0x00);
	}

	/**
	 * Same offset and clamp as getBright, so 0 sends 2 and anything above 9 sends 11.
	 */
	public static byte[] getCct(int cct) {
		cmd = CMD_CCT;
		cct = cct + MIN_CCT;
		if (cct < MIN_CCT) {
			cct = MIN_CCT;
		} else if (cct > MAX_CCT) {
			cct = MAX_CCT;
		}
		return getCmd(new byte[] { (byte) cct });
	}

	public static byte[] getAddCct() {
		cmd = CMD_CCT;
		return getCmd(new byte[] { CCT_ADD });
	}

	public static byte[] getMinusCct() {
		cmd = CMD_CCT;
		return getCmd(new byte[] { CCT_MINUS });
	}

	/**
	 * The payload holds the current second, minute and hour, then the target second plus Ms,
	 * minute and hour. A target second of 10 is sent as 15.
	 */
	public static byte[] getAlarm(byte hour, byte minute, byte second) {
		Calendar c = Calendar.getInstance();
		byte curH = (byte) c.get(Calendar.HOUR_OF_DAY);
		byte curM = (byte) c.get(Calendar.MINUTE);
		byte curS = (byte) c.get(Calendar.SECOND);

		cmd = CMD_SCENE;
		return getCmd(new byte[] { WAKE_UP, GROUP, TIME_ON, curS, curM, curH,
				(byte) (second + Ms), minute, hour });
	}

	public static byte[] getCloseAlarm() {
		cmd = CMD_SCENE;
		return getCmd(new byte[] { WAKE_UP, GROUP, TIME_OFF });
	}

	/**
	 * Unlike getAlarm, the current time goes hour first and has no seconds; the on and off times
	 * follow as hour then minute.
	 */
	public static byte[] getTimer(byte onHour, byte onMinute, byte offHour,
			byte offMinute) {
		Calendar c = Calendar.getInstance();
		byte curHour = (byte) c.get(Calendar.HOUR_OF_DAY);
		byte curMinute = (byte) c.get(Calendar.MINUTE);

		cmd = CMD_SCENE;
		return getCmd(new byte[] { TIMER, GROUP, TIME_ON, curHour, curMinute,
				onHour, onMinute, offHour, offMinute });
	}

	public static byte[] getCloseTimer() {
		cmd = CMD_SCENE;
		return getCmd(new byte[] { TIMER, GROUP, TIME_OFF });
	}

	// 获取校验和
	private static byte getCheckSum(byte[] cmds) {
		// Starts at CHECK_FLAG and adds bytes 1 through length-3 with byte wraparound. That range
		// skips the head, the checksum slot and the stop byte but includes the sequence byte.
		byte check = CHECK_FLAG;

		int length = cmds.length;
		for (int i = 1; i < length - 2; i++) {
			check += cmds[i];
		}
		return check;
	}

	// 封装指令
	private static byte[] getCmd(byte[] data) {
		// A null payload counts as length 0 and yields an 11-byte frame, which is eight header
		// bytes plus sequence, checksum and stop.
		byte length = (byte) (data != null ? data.length : 0);
		int len = CMD_MIN_LENGHT + length;

		byte[] cmds = new byte[len];

		cmds[0] = HEAD;
		cmds[1] = TYPE;
		cmds[2] = ID[0];
		cmds[3] = ID[1];
		cmds[4] = ID[2];
		cmds[5] = 0X00;
		cmds[6] = cmd;
		cmds[7] = length;

		if (data != null) {
			System.arraycopy(data, 0, cmds, 8, length);
		}

		// The sequence must be written before the checksum is taken, because the sum covers this
		// slot.
		cmds[len - 3] = sequence++;
		cmds[len - 2] = getCheckSum(cmds);

		cmds[len - 1] = STOP;

		return cmds;
	}

	// =====================解析操作============================

	public static Ble initValue(byte[] values) {
		Ble ble = null;
		boolean isOn = false;
		int cct = 0;
		int bright = 0;
		if (values != null && values.length >= 2) {
			isOn = ((values[0] & 0X01) == 1);

			// cct is the raw low nibble. bright is the high nibble minus MIN_BRIGHT, so 0x5X
			// yields 3.
			cct = values[1] & 0X0F;
			bright = ((values[1] & 0XF0) >> 4) - MIN_BRIGHT;

			ble = new Ble(isOn, bright, cct);
		}
		return ble;
	}
}
