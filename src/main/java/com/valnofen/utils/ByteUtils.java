package com.valnofen.utils;

/**
 * Byte helpers: unsigned, little-endian (the first byte given, or index 0, is the low byte), as
 * com.dratara.utils.ByteUtils, plus the bit helpers of the Z-Wave stack.
 */
public class ByteUtils extends com.dratara.utils.ByteUtils {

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
