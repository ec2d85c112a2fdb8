package com.valnofen.utils;

/**
 * Byte helpers: unsigned, little-endian (the first byte given, or index 0, is the low byte).
 */
public class ByteUtils {

	/** Unsigned value of a byte, 0..255. */
	public static int getInteger(byte b) {
		return b & 0xFF;
	}

	public static int getInteger(byte low, byte high) {
		return getInteger(low) | (getInteger(high) << 8);
	}

	public static int getInteger(byte b0, byte b1, byte b2) {
		return getInteger(b0, b1) | (getInteger(b2) << 16);
	}

	public static int getInteger(byte b0, byte b1, byte b2, byte b3) {
		return getInteger(b0, b1, b2) | (getInteger(b3) << 24);
	}

	/** Little-endian value of up to four bytes (index 0 = low byte). */
	public static int getInteger(byte[] data) {
		int value = 0;
		for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
			value = (value << 8) | getInteger(data[i]);
		}
		return value;
	}

	/** Low byte of an int. */
	public static byte getByte(int value) {
		return (byte) value;
	}

	/** Four bytes of an int, index 0 = least significant byte. */
	public static byte[] getBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** Eight bytes of a long, index 0 = least significant byte. */
	public static byte[] getBytesFromLong(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	/** Bytes as upper-case hex pairs, each followed by a space. */
	public static String getHexString(byte... data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b & 0xFF));
		}
		return sb.toString();
	}

	public static boolean isEquals(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/** True when bit number bitIndex (0 = least significant) of value is set. */
	public static boolean isBitMask(int value, int bitIndex) {
		return ((value >> bitIndex) & 1) == 1;
	}

	/** Positions of the set bits of mask, lowest first: 0x05 gives {0, 2}. */
	public static int[] getBitIndexes(int mask) {
		int[] indexes = new int[Integer.bitCount(mask)];
		int n = 0;
		for (int i = 0; i < 32; i++) {
			if (isBitMask(mask, i)) {
				indexes[n++] = i;
			}
		}
		return indexes;
	}
}
