package com.valnofen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Z-Wave side: unsigned little-endian values and the bit rules of the door lock report. */
public class ByteUtilsTest {

	@Test
	public void firstByteIsTheLowOneAndValuesAreUnsigned() {
		assertEquals(0xFE, ByteUtils.getInteger((byte) 0xFE));
		assertEquals(0x0261, ByteUtils.getInteger((byte) 0x61, (byte) 0x02));
		assertEquals(0x04030201, ByteUtils.getInteger(new byte[] { 1, 2, 3, 4 }));
		// setG1IntervalTime sends index 3 first: 60 goes out as 00 00 00 3C
		assertArrayEquals(new byte[] { 0x3C, 0, 0, 0 }, ByteUtils.getBytes(60));
		assertEquals(0xCAFEBABE, ByteUtils.getInteger(ByteUtils.getBytes(0xCAFEBABE)));
		byte[] l = ByteUtils.getBytesFromLong(0x0102030405060708L);
		assertEquals(8, l[0]);
		assertEquals(1, l[7]);
	}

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
