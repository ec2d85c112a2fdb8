package com.dratara.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The first byte given is the low one (com.valnofen.utils.ByteUtils inherits these). */
public class ByteUtilsTest {

	@Test
	public void firstByteIsTheLowOne() {
		// ZB_SerialCommandFactory: bytes 0x61 (high), 0x02 (low) give the command type 24834
		assertEquals(24834, ByteUtils.getInteger((byte) 0x02, (byte) 0x61));
		assertEquals(0x8090A0, ByteUtils.getInteger((byte) 0xA0, (byte) 0x90, (byte) 0x80));
		long ieee = 0x00124B0001020304L;
		assertEquals(ieee, ByteUtils.getLong(ByteUtils.getBytesFromLong(ieee)));
		assertEquals(ieee, ByteUtils.getLong((byte) 0x04, (byte) 0x03, (byte) 0x02, (byte) 0x01,
				(byte) 0x00, (byte) 0x4B, (byte) 0x12, (byte) 0x00));
		// a 3-byte attribute reading (e.g. a summation) is not sign-extended
		assertEquals(0xFFFFFFL, ByteUtils.getLong(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }));
		assertArrayEquals(new byte[] { 0x34, 0x12, 0, 0 }, ByteUtils.getBytes(0x1234));
		// values are unsigned; up to four bytes of an array, index 0 the low one
		assertEquals(0xFE, ByteUtils.getInteger((byte) 0xFE));
		assertEquals(0x04030201, ByteUtils.getInteger(new byte[] { 1, 2, 3, 4 }));
		assertEquals(0xCAFEBABE, ByteUtils.getInteger(ByteUtils.getBytes(0xCAFEBABE)));
	}
}
