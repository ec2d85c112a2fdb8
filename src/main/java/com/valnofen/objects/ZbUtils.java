package com.valnofen.objects;

import com.valnofen.utils.ByteUtils;

public class ZbUtils {

	public final static byte FRAME_TYPE_ZIGBEE_SOF = (byte)0xFE;
	
	/**
	 * get SOF(zigbee) frame checksum: XOR of the data length and every data byte
	 * @param datas
	 * @return byte 
	 */
	public static byte getSOFChecksum(byte[] datas)
	{
		byte checksum = 0;
		// The length is folded in first, so an empty array yields only the length byte.
		byte len = ByteUtils.getByte(datas.length);
		checksum ^= len;
		
		for(byte b :datas)
		{
			checksum ^= b;
		}
		return checksum;
	}
}
