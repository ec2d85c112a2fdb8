/*
 * Groups one transfer's start address, byte count, start offset and expect-acknowledgement flag,
 * all filled by the constructor.
 */
package com.valnofen.zigbeedemo;

final class tTransfer
{
	int startAddr;
	int byteCount;
	int startOffset;
	boolean bExpectAck;
	public tTransfer(int addr, int cnt, int offset, boolean expct)
	{
		startAddr = addr;
		byteCount = cnt;
		startOffset = offset;
		bExpectAck = expct;
	}
}
