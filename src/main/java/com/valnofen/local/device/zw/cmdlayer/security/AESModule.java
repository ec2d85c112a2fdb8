/*
 * Implements AES-based authentication (CBC-MAC) and OFB-mode encryption, doing all its work
 * through single 16-byte block encryptions by AESDeOrEncoder. Setting or resetting the network key
 * derives two working keys: authKey feeds the CBC-MAC routines and encKey feeds the OFB routines.
 * One of the key setters must therefore run before any MAC or ciphertext is computed. The key
 * arrays are fixed and are overwritten in place, never replaced.
 */
package com.valnofen.local.device.zw.cmdlayer.security;

import com.valnofen.utils.ByteUtils;

/**
 * This class is Zw AES algorithm module.
 *
 */
public class AESModule {
	// Static or fixed data
	private final static byte[] atMask = { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55,
			0x55, 0x55, 0x55, 0x55, 0x55, 0x55 };
	private final static byte[] ekMask = { (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa,
			(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa,
			(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa };
	// Derived keys, recomputed whenever the network key is set
	private final byte[] authKey = new byte[16];
	private final byte[] encKey = new byte[16];
	private final byte[] networkKey = new byte[16];
	private AESDeOrEncoder mDeOrEncoder;
	
	public AESModule(){
		mDeOrEncoder = new AESDeOrEncoder();
	}
	
	/**
	 * Create authKey and encKey from raw network key.
	 * @param networkKey
	 */
	public void setNetWorkKey(byte[] networkKey){
		// Only the first 16 bytes of the argument are used; a shorter array makes arraycopy throw.
		System.arraycopy(networkKey, 0, this.networkKey, 0, 16);
		
		loadKeys();
	}
	
	/**
	 * Use the all-zero default network key.
	 */
	public void resetNetworkKey(){
		byte[] defaultNetworkKey = new byte[16];
		System.arraycopy(defaultNetworkKey, 0, this.networkKey, 0, 16);
		
		loadKeys();
	}
	
	/**
	 * Both derived keys change together, so a MAC key from an old network key never pairs with a
	 * new encryption key.
	 */
	private void loadKeys() {
		// authKey = ECB encryption of atMask with networkKey
		// encKey = ECB encryption of ekMask with networkKey
		System.arraycopy(AESRaw(networkKey, atMask), 0, authKey, 0, 16);
		System.arraycopy(AESRaw(networkKey, ekMask), 0, encKey, 0, 16);
	}
	
	private byte[] AESRaw(byte key[], byte src[]){
		return mDeOrEncoder.AES128_Encrypt(key, src);
	}
	
	/**
	 * Same call as AESRaw; both encrypt one block.
	 */
	private byte[] ZW_AES_ECB(byte[] key,byte[] src){
		return mDeOrEncoder.AES128_Encrypt(key, src);
		
	}
	
	/**
	 * Security or AES CBCMAC encode function.
	 * @param authData
	 * @param bufdata
	 * @return MAC
	 */
	public byte[] AES_CBCMAC(byte[] authData, byte[] bufdata){

		// CBC-MAC with a zero start value: bytes are XORed into MAC, and MAC is encrypted with
		// authKey after every 16 bytes. A trailing partial block acts as zero-padded, since the
		// MAC bytes it does not reach stay as they were. Example: 20 bytes give one encryption
		// after byte 16, then bytes 17 to 20 are XORed into the first four MAC bytes and encrypted
		// again.
		byte[] inputData = new byte[authData.length + bufdata.length];
		byte[] MAC = new byte[16];
		int x = 0;
		
		System.arraycopy(authData, 0, inputData, 0, authData.length);
		System.arraycopy(bufdata, 0,inputData, authData.length, bufdata.length);
		
		for(int y=0; y < inputData.length;y++){
			MAC[x++] ^= inputData[y];
			
			if (x == 16){
				x = 0;
				MAC = ZW_AES_ECB(authKey, MAC);
			}
		}

		if(x != 0){
			MAC = ZW_AES_ECB(authKey, MAC);
		}
		
		return MAC;
		
	}
	
	/**
	 * Security or AES CBCMAC encode function.
	 * @param authData
	 * @param bufdata
	 * @return MAC
	 */
	public byte[] AES_CBCMAC1(byte[] authData, byte[] bufData)
	{
		// Gives the same MAC as AES_CBCMAC for non-empty input. Here the first block is encrypted
		// on its own, and later bytes gather in a chunk that is XORed into MAC and encrypted
		// whenever 16 are collected. Empty input still costs one encryption of a zero block.
		byte[] inputData = new byte[authData.length + bufData.length];
		byte[] plaintext16ByteChunk = new byte[16];
		int i16Len = 0;
		int i;
		byte[] MAC;
		
		System.arraycopy(authData, 0, inputData, 0, authData.length);
		System.arraycopy(bufData, 0,inputData, authData.length, bufData.length);
		
		i16Len = 0;
		// zero pad the first 16 bytes
		    
		for(i = 0; i < 16; i++){
		    if (i >= authData.length + bufData.length) {
		        plaintext16ByteChunk[i] = 0;
		    }
		    else{
		    	plaintext16ByteChunk[i] = inputData[i];
		    }
		}
		
		MAC =  ZW_AES_ECB(authKey, plaintext16ByteChunk);
		    
		// now hash the rest of the command		    
		for(i = 0; i < 16; i++)
		{
		    plaintext16ByteChunk[i] = 0;
		}
		    
		i16Len = 0;
		for(i = 16;i < authData.length + bufData.length; i++)
		{
		    plaintext16ByteChunk[i16Len++] = inputData[i];
		    // Do we have a full 16 byte chunk to CBC ?
		    if (i16Len==16)
		    {
		    	int y;
		        for (y = 0; y<= 15; y++)
		        {
		            MAC[y] ^= plaintext16ByteChunk[y];
		        }
		        for (y = 0; y < 16; y++)
		        {
		            plaintext16ByteChunk[y] = 0;
		        }
		        i16Len = 0;
		        MAC = ZW_AES_ECB(authKey, MAC);
		    }
		}
		
		// if there is an incomplete 16byte chunk, cbc it with existing MAC
		if (i16Len != 0)
		{
			int y;
			for(y = 0; y < 16; y++)
			{
			       MAC[y] ^= plaintext16ByteChunk[y];
			}    
			MAC = ZW_AES_ECB(authKey, MAC);
		}
		return MAC;
	}
	
	public byte[] AES_OFB1(byte[] bufData, byte[] encodingNonce){
		
		int i;
		int cmdIdx;
		int chunkIdx;
		byte width;
		byte[] plaintext16ByteChunk = new byte[16];  // Hold a chunk of plain text
		byte[] restoredData;  // New place to return restored data
		
		//Save reference to the encoding nonce
		byte[] mixer = encodingNonce.clone();

		restoredData = bufData.clone();

		// init the chunk ptr
		chunkIdx = 0;
		// init the interator
		cmdIdx = 0;
		// OFB: each block of output is the input XORed with the nonce encrypted once more with
		// encKey, so calling again with the same nonce restores the input. Output is written over
		// a copy, so bufData is not changed.
		while(cmdIdx < restoredData.length)
		{
			// Get a full 16byte chunk (or remaining bytes if not 16 byte multiple)
	        chunkIdx = 0;
	        width = (byte) (restoredData.length - cmdIdx < 16 ? restoredData.length - cmdIdx: 16);
		    
		    // Run through the data one byte at a time, adding to the chunk buffer
		    
		    for(i = 0; i < width; i++)		    	
		    {
		        // Add byte to chunk for encryption
		        plaintext16ByteChunk[chunkIdx++] = restoredData[cmdIdx++];
    		
		        // Do we have a full 16 byte chunk to XOR?
		        if (chunkIdx == 16)
		        {
		            // Encrypt unique IV (nonce) with Encryption key 
		        	mixer = ZW_AES_ECB(encKey, mixer);
        		
		            // XOR the plain text chunk and then place result into excrypted output buffer
		            // based on relative position of end of chunk
		            int idx = 0;
		            int y;
		            for (y=cmdIdx-16;y<cmdIdx;y++)
		            {
		                restoredData[y] = (byte) (plaintext16ByteChunk[idx] ^ mixer[idx]);
		                idx += 1;
		            }

		            // Reset chunk ptr for next chunk
		            chunkIdx = 0;
		        }
		    } // for			    
		}
		// Example: 20 bytes use the first keystream block for bytes 0 to 15; chunkIdx is then 4,
		// and bytes 16 to 19 use the first four bytes of a second keystream block.
		if(chunkIdx != 0)
		{
			// Encrypt unique IV (nonce) with encryption key
			// Note: The encrypted output of the current encryption becomes the new nonce
			mixer = ZW_AES_ECB(encKey, mixer);

			// XOR remaining chunk bytes                 
			i = 0;
			int idx = 0;
			int y = 0;
			for(y = 0; y< chunkIdx;y++){		       
				restoredData[cmdIdx-chunkIdx+y] = (byte) (plaintext16ByteChunk[y] ^ mixer[y]);
				idx += 1;
			}
		}
		
		return restoredData; 
		
	}
	
	/**
	 * aes ofb encode function.
	 * @param bufData
	 * @param encodingNonce
	 * @return ofb data
	 */
	public byte[] AES_OFB(byte[] bufData, byte[] encodingNonce){
		
		byte[] plaintext16ByteChunk = new byte[16];
		byte[] mixer = encodingNonce.clone();
		byte[] restoredData = new byte[bufData.length];
		
		int x = 0;
		int index = 0;

		// Gives the same output as AES_OFB1. The loop runs once per full block and leaves index 16
		// past the last one, so a value beyond the length marks a partial tail. Example: 20 bytes
		// leave index at 32, which is stepped back to 16, and bytes 16 to 19 use a second
		// keystream block.
		for(index = 16; index <= bufData.length; index += 16){
			mixer = ZW_AES_ECB(encKey, mixer);
			for(int y = 0; y < plaintext16ByteChunk.length; y++){
				restoredData[index-16+y] = ByteUtils.getByte(mixer[y] ^ bufData[index-16+y]);
			}
		}
		if(index > restoredData.length){
			mixer = ZW_AES_ECB(encKey, mixer);
			index-=16;
			for(int y = 0; index < restoredData.length; index++, y++){
				restoredData[index] = ByteUtils.getByte(mixer[y] ^ bufData[index]);
			}
		}
		return restoredData;  
	}
	
	public void recycle(){
	}
	
}
