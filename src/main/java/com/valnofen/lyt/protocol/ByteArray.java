/*
 * Holds a byte array plus a logical length, and appends by allocating a buffer of the combined
 * size and copying both parts in.
 */
package com.valnofen.lyt.protocol;

import java.util.Arrays;

public class ByteArray {

	public byte[] array = null;
	/**
	 * Count of valid bytes in array; setLength changes it without resizing array.
	 */
	public int length = 0;
	
	
	public void setLength(int newLength)
	{
		length = newLength;
	}
	
	
	public void clear()
	{
		array = null;
		length = 0;
	}
	
	
	public int size()
	{
		return length;
	}

	
	public byte[] getData()
	{
		return array;
	}
	
	
	public void setData(byte[] d)
	{
		array = d;
		length = d.length;		
	}

	
	public void accodaByteArray(ByteArray b)
	{
		if (b.size()==0) return;
		// The copy trims b.array to b.size(), so bytes past its logical length are not appended.
		accodaArray(Arrays.copyOf(b.array, b.size()));
	}
	
	
	public void accodaArray(byte[] b)
	{
		byte[] dummy = new byte[size()+b.length];
		// With size() 3 and b of 2 bytes, dummy has 5 slots: the old bytes go to 0..2 and b to
		// 3..4.
		System.arraycopy(array, 0, dummy, 0, Math.min(array.length, size()));
		System.arraycopy(b, 0, dummy, size(), b.length);
		array = dummy;
		length += b.length;
	}
}
