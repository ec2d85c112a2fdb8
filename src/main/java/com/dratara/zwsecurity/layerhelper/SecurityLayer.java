/*
 * Wraps a command for one remote device and checks and unwraps replies. Outgoing data is the
 * 8-byte sender nonce, the OFB ciphertext of a zero byte plus the command, one receiver-nonce id
 * byte, and an 8-byte MAC. The cipher nonce and the MAC both use an AuthData block built from the
 * two nonces and the node ids. initLayer must run first because it creates the static NonceHelper,
 * which all instances share until recycleNonceTable. initLayer also resets the network key, so
 * setNetworkKey must come after it.
 */
package com.dratara.zwsecurity.layerhelper;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.RemoteDevice;

public class SecurityLayer {
	//payload 头部大小
	private static final int PAYLOAD_HEAD_SIZE = 17;
	/**
	 * PAYLOAD_HEAD_SIZE counts 8 nonce bytes, 1 id byte and 8 MAC bytes; the id byte therefore
	 * sits 9 bytes from the end.
	 */
	private static final int SI_OPPOSITE_INDEX = 9;
	// 网络密钥
	public static final byte[] NETWORK_KEY = "NETWORK-KEY-0000".getBytes();
	// nonce Helper
	private static NonceHelper noceHelper;
	private AESModule mAesModule = new AESModule();
	/**
	 * Separate blocks per direction keep the node ids set in initLayer: the device is the receiver
	 * when sending and the sender when receiving.
	 */
	private AuthData mEncryptAD = new AuthData();
	private AuthData mDecryptAD = new AuthData();

	private RemoteDevice mRemoteDevice;

	public void initLayer(RemoteDevice device) {
		if (noceHelper == null) {
			noceHelper = new NonceHelper();
		}
		// Only the first device is kept; later calls reuse it.
		if (mRemoteDevice == null) {
			mRemoteDevice = device;
		}
		mAesModule.resetNetworkKey();
		noceHelper.initNoceHelper();
		mEncryptAD.setReciverNodeId((byte) mRemoteDevice.getDeviceNodeId());
		mDecryptAD.setSenerNodeId((byte) mRemoteDevice.getDeviceNodeId());
	}

	public synchronized void setNetworkKey() {
		mAesModule.setNetWorkKey(NETWORK_KEY);
	}

	/**
	 * 
	 * @Description
	 * @param command
	 *            指令内容【不应超过30字节的大小】
	 * @param rNonce
	 *            对方（sensor）的可用随机数
	 * @return 增加安全层后的数据内容
	 */

	public byte[] createCommandPayload(byte[] command, byte[] rNonce) {
		if (command == null || command.length > 30)
			return null;

		// The extra byte is the zero byte that createCommandEncrypt prepends. Example: a 10-byte
		// command gives 11 cipher bytes and a 28-byte payload.
		byte[] payload = new byte[command.length + PAYLOAD_HEAD_SIZE + 1];
		int index = 0;
		mEncryptAD.setReciverNonce(rNonce);
		mEncryptAD.setSenderNonce(createIV());
		// The cipher nonce is the 8-byte sender nonce followed by the 8-byte receiver nonce; only
		// the sender half is sent.
		byte[] iv = mEncryptAD.getNonce();
		System.arraycopy(iv, 0, payload, index, 8);
		index += 8;

		byte[] cipherData = createCommandEncrypt(command, iv);
		//encrypt data save index
		System.arraycopy(cipherData, 0, payload, index, cipherData.length);
		index+=cipherData.length;
		
		
		// CCM
		// encrypt saved index
		mEncryptAD.setCommandLength(cipherData.length);
	
		
		//rID save index
		payload[index++]=iv[8];
		
        // The MAC must follow setCommandLength because it covers the whole AuthData block. iv[8],
        // the first receiver-nonce byte, was just written as the id the receiver looks up.
        byte[] mac =createMAC(mEncryptAD,cipherData);
		System.arraycopy(mac, 0, payload, index, 8);
		
		
		return payload;
	}

	public byte[] extractCommand(byte[] rData) {
		if (rData == null || rData.length < PAYLOAD_HEAD_SIZE + 1) {
			return null;
		}
		// If no stored nonce matches the id byte, the frame is rejected with null.
		byte[] sIV = noceHelper.getReciverNonce(rData[rData.length - SI_OPPOSITE_INDEX]);
		if (sIV != null) {
			byte[] mac = new byte[8];
			byte[] cipherData = new byte[rData.length - PAYLOAD_HEAD_SIZE];
			System.arraycopy(rData, rData.length - mac.length, mac, 0, mac.length);
			System.arraycopy(rData, 8, cipherData, 0, cipherData.length);
			mDecryptAD.setReciverNonce(sIV);
			// Only the first 8 bytes of the frame are copied, which is the sender nonce.
			mDecryptAD.setSenderNonce(rData);
			mDecryptAD.setCommandLength(cipherData.length);
			byte[] vMac = createMAC(mDecryptAD, cipherData);
			// Decryption happens only when the recomputed 8-byte MAC matches the received one.
			if (ByteUtils.isEquals(vMac, mac)) {
				byte[] iv = mDecryptAD.getNonce();
				return extractCommand(cipherData, iv);
			}
		}

		return null;
	}

	public byte[] createRecieverNonce() {
		return noceHelper.createReciverNonce();
	}

	private synchronized byte[] createCommandEncrypt(byte[] data, byte[] iv) {
		// The prepended zero byte is stripped again by the private extractCommand.
		byte[] buff = new byte[data.length + 1];
		System.arraycopy(data, 0, buff, 1, data.length);
		return mAesModule.AES_OFB(buff, iv);
	}

	private synchronized byte[] extractCommand(byte[] data, byte[] iv) {
		byte[] orgData = mAesModule.AES_OFB(data, iv);
		byte[] buff = null;
		if (orgData != null) {
			buff = new byte[data.length - 1];
			System.arraycopy(orgData, 1, buff, 0, buff.length);
		}
		return buff;
	}

	private byte[] createIV() {
		byte[] nonce = noceHelper.createNonce();
		// A sender nonce starting with 0 is changed to start with 1.
		if (nonce[0] == 0) {
			nonce[0]++;
		}
		return nonce;
	}

	private synchronized byte[] createMAC(AuthData at, byte[] cipherData) {
		// Only the first 8 of the 16 CBC-MAC bytes are kept.
		byte[] mac = new byte[8];
		byte[] aesMac = mAesModule.AES_CBCMAC(at.authData, cipherData);
		System.arraycopy(aesMac, 0, mac, 0, mac.length);
		return mac;
	}

	/**
	 * 20-byte layout: bytes 0–7 hold the sender nonce, 8–15 the receiver nonce, then the 0x81
	 * constant, the sender id, the receiver id and the command length.
	 */
	class AuthData {
		byte[] authData = new byte[4 * 4 + 4];

		AuthData() {
			authData[authData.length - 4] = (byte) 0x81;
		}

		void setSenderNonce(byte[] sn) {
			System.arraycopy(sn, 0, authData, 0, 8);
		}

		void setReciverNonce(byte[] rn) {
			System.arraycopy(rn, 0, authData, 8, 8);
		}

		byte[] getNonce() {
			byte[] n = new byte[16];
			System.arraycopy(authData, 0, n, 0, n.length);
			return n;
		}

		void setSenerNodeId(byte id) {
			authData[authData.length - 3] = id;
		}

		void setReciverNodeId(byte id) {
			authData[authData.length - 2] = id;
		}

		void setCommandLength(int length) {
			// The cast keeps the low 8 bits; because commands are capped at 30 bytes, the length
			// is at most 31.
			authData[authData.length - 1] = (byte) length;
		}

	}
	public void recycle(){
		mAesModule.recycle();
		
	}
	/**
	 * A later initLayer creates a fresh NonceHelper, so nonces stored before this call are lost.
	 */
	public static void recycleNonceTable(){
		if(noceHelper!=null){
			noceHelper.recycle();
			noceHelper=null;
		}
	}
	

}
