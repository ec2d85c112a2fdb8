/*
 * Derives an authentication key and an encryption key from a 16-byte network key by AES-encrypting
 * two fixed mask blocks under it, then uses them for a CBC-MAC and an OFB keystream cipher.
 * setNetWorkKey or resetNetworkKey must run before any MAC or cipher call, because authKey and
 * encKey are only filled by loadKeys. Every block operation goes through one AESDeOrEncoder
 * instance as single-block AES-128 encryption, called as (key, block).
 */
package com.dratara.zwsecurity.layerhelper;

import com.dratara.utils.ByteUtils;
import com.valnofen.local.device.zw.cmdlayer.security.AESDeOrEncoder;

public class AESModule {

	/**
	 * Fixed plaintext blocks; encrypting atMask under the network key gives authKey, and
	 * encrypting ekMask gives encKey.
	 */
	private static final byte[] atMask = { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55,
			0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55 };

	private static final byte[] ekMask = { (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA };
	
	
	private final byte[] authKey = new byte[16];
	private final byte[] encKey = new byte[16];
	private final byte[] networkKey = new byte[16];
	
	private AESDeOrEncoder mDeOrEncoder=new AESDeOrEncoder();

	/**
	 * 
	 *@Description 设置（或者说是生成）认证密钥和加密密钥
	 *@param key 16bytes
	 */
	public void setNetWorkKey(byte[] key) {
		// Exactly 16 bytes are copied, so a shorter key throws ArrayIndexOutOfBoundsException and
		// a longer one is cut to its first 16 bytes; loadKeys then re-derives both keys so they
		// always follow the current network key.
		System.arraycopy(key, 0, this.networkKey, 0, 16);
		loadKeys();
	}
	public void resetNetworkKey() {
		System.arraycopy(new byte[16], 0, networkKey, 0, 16);
		loadKeys();
	}
	private void loadKeys(){
		System.arraycopy(AESRaw(networkKey, atMask), 0, authKey, 0, 16);
		System.arraycopy(AESRaw(networkKey, ekMask), 0, encKey, 0, 16);
	}

	private byte[] AESRaw(byte[] networkKey, byte[] mask) {
		return mDeOrEncoder.AES128_Encrypt(networkKey, mask);
	}
	private byte[] ZW_AES_ECB(byte[] key, byte[] plaintext) {
		return mDeOrEncoder.AES128_Encrypt(key, plaintext);
	}

	/**
	 * 参考自ZIP Packet security
	 * 
	 * @param authData
	 * @param bufData
	 * @return
	 */
	public byte[] AES_CBCMAC(byte[] authData, byte[] bufData){
		// Absorbs authData followed by bufData into a zero-started MAC and encrypts under authKey
		// after each 16 bytes; a trailing partial block keeps its unabsorbed MAC bytes, which is
		// the same as zero padding. Example: 20 + 5 bytes gives one encryption after byte 16 and a
		// final one after the other 9.
		byte[] data=new byte[authData.length+bufData.length];
		byte[] MAC=new byte[16];
		System.arraycopy(authData, 0, data, 0, authData.length);
		System.arraycopy(bufData, 0, data, authData.length, bufData.length);
		int idx = 0;

		for (int i = 0; i < data.length; i++) {
			MAC[idx++] ^= data[i];
			if (idx == 16) {
				idx = 0;
				MAC = ZW_AES_ECB(authKey, MAC);
			}
		}

		// When the total length is a multiple of 16, the loop has already done the last
		// encryption.
		if (idx != 0) {
			MAC = ZW_AES_ECB(authKey, MAC);
		}

		return MAC;
	}

	/**
	 * 原生代码貌似有处理补齐方式 _aes_cbc_mac . 参考自ZIP Packet security
	 * 
	 * @param authData
	 * @param bufData
	 * @return
	 */
	public byte[] AES_CBCMAC1(byte[] authData, byte[] bufData) {
			// Computes the same zero-padded CBC-MAC as AES_CBCMAC with explicit 16-byte chunks.
			// One difference is empty input: this method still encrypts one zero block, while
			// AES_CBCMAC returns the zero block unencrypted.
			byte[] inputData = new byte[authData.length + bufData.length];
			byte[] plaintext16ByteChunk = new byte[16];
			byte[] MAC;
			int j;
			int idx;
			System.arraycopy(authData, 0, inputData, 0, authData.length);
			System.arraycopy(bufData, 0, inputData, authData.length,
					bufData.length);

			// do the IV
			for (int i = 0; i < 16; i++) {
				if (i >= (authData.length + bufData.length)) {
					plaintext16ByteChunk[i] = (byte) 0x0;
				} else {
					plaintext16ByteChunk[i] = inputData[i];
				}
			}
			//append first iv after encrypt(will not append iv later)
			MAC = ZW_AES_ECB(authKey, plaintext16ByteChunk);
			for (int i = 0; i < 16; i++) {
				plaintext16ByteChunk[i] = (byte) 0x0;
			}
			idx = 0;

			// Bytes from offset 16 on are gathered into the chunk and XORed into the MAC only once
			// the chunk holds 16 of them.
			for (int i = 16; i < (authData.length + bufData.length); i++) {
				plaintext16ByteChunk[idx] = inputData[i];

				idx++;
				if (idx == 16) {
					for (j = 0; j <= 15; j++) {
						MAC[j] ^= plaintext16ByteChunk[j];
					}
					for (int k = 0; k < 16; k++) {
						plaintext16ByteChunk[k] = (byte) 0x0;
					}
					idx = 0;
					MAC = ZW_AES_ECB(authKey, MAC);
				}
			}
			// if we have not entered the last block yet [i.e. did not do 16
			// bytes]

			if (idx != 0) {
				// The chunk was cleared after the last full block, so the unused tail acts as zero
				// padding.
				for (int i = 0; i < 16; i++) {
					MAC[i] ^= plaintext16ByteChunk[i];
				}
				MAC = ZW_AES_ECB(authKey, MAC);
			}
			return MAC;
		
	}
    /**
     * 
     *@Description 譬如数据为AWEB昵称数据，其加密数据应为1byte(0)+昵称数据，指令的0byte恒为0，其意义为扩展字段（响应字段）
     *@param bufData
     *@param nonce
     *@return
     */
	public byte[] AES_OFB1(byte[] bufData, byte[] nonce) {
			// OFB mode: the IV is encrypted again under encKey for each block, and each 16-byte
			// output block is XORed onto the data. The same call therefore encrypts and decrypts.
			int i = 0;
			int idx = 0;
			byte[] plaintext16ByteChunk = new byte[16];
			byte[] IV = nonce.clone();
			byte[] outData = bufData.clone();
			for (i = 0; i < outData.length; i++) {

				plaintext16ByteChunk[idx] = outData[i];
				idx++;
				if (idx == 16) {
					IV = ZW_AES_ECB(encKey, IV);
					int k = 0;
					for (int j = i - 15; j <= i; j++) {
						outData[j] = (byte) (plaintext16ByteChunk[k] ^ IV[k]);
						k++;
					}

					plaintext16ByteChunk = new byte[16];
					idx = 0;
				}

			}

			// if we have not entered the last block yet [i.e. did not do 16
			// bytes]
			if (idx != 0) {

				IV = ZW_AES_ECB(encKey, IV);
				int i1 = 0;
				for (int j = 0; j < idx; j++) {
					// After the loop, i equals outData.length, so i - idx is where the partial
					// block starts. Example: 20 bytes leaves idx 4 and writes bytes 16 to 19.
					outData[i - idx + j] = (byte) (plaintext16ByteChunk[j] ^ IV[j]);

					i1++;
				}

			}
			return outData;
		
	}

	/**
	 * 无实现撑填
	 * 
	 * @param bufdata
	 *            数据
	 * @param iv
	 *            指令载荷参数
	 * @return
	 */
	public byte[] AES_OFB(byte[] bufdata, byte[] iv){
		// Produces the same OFB keystream as AES_OFB1, starting from a copy of iv and never
		// changing bufdata. The result goes into a new array of the same length.
		byte[] data = new byte[bufdata.length];
		byte[] bitCode = iv.clone();
		int i = 0;
		while (i + 16 <= data.length) {
			i += 16;
			bitCode = ZW_AES_ECB(encKey, bitCode);
			for (int j = 0; j < 16; j++) {
				int k = i - 16 + j;
				data[k] = ByteUtils.getByte((bitCode[j] ^ bufdata[k]));
			}
		}

		// Covers the tail past the last full block with a fresh keystream block. Example: 18 bytes
		// gives one full block, then bytes 16 and 17 XORed with the first two bytes of the next
		// block.
		if (i+16 > data.length) {
			bitCode = ZW_AES_ECB(encKey, bitCode);
			int k = 0;
			for (int j = i; j < data.length; j++) {
				data[j] = ByteUtils.getByte((bitCode[k] ^ bufdata[j]));
				k++;
			}
		} 
		
		return data;
	}

	
	public void recycle(){
		
	}

}
