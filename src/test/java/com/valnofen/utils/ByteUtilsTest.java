package com.valnofen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Z-Wave side: the bit rules of the door lock report (byte order: com.dratara.utils.ByteUtilsTest). */
public class ByteUtilsTest {

	@Test
	public void bitRules() {
		// door status 0x05: bit 0 and bit 2 set, bit 1 clear
		assertTrue(ByteUtils.isBitMask((byte) 0x05, 0));
		assertFalse(ByteUtils.isBitMask(0x05, 1));
		assertTrue(ByteUtils.isBitMask(0x05, 2));
		assertTrue(ByteUtils.isBitMask((byte) 0x80, 7));
		assertArrayEquals(new int[] { 0, 2 }, ByteUtils.getBitIndexes(0x05));
		assertArrayEquals(new int[0], ByteUtils.getBitIndexes(0));
	}
}
