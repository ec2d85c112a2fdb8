/*
 * Encrypts and authenticates outgoing commands for one remote node, and checks and decrypts
 * incoming ones, on top of the parent ZwLocalDevice. sendCommand queues a clone of each command,
 * and the inner ZwSecurityCmd asks the node for a nonce. When the reply arrives or its timer ends,
 * beDead wraps the next queued command with AES-OFB plus an 8-byte CBC-MAC and sends it. Incoming
 * frames enter through dealedCommand and are dispatched by method in onParserCommand; decrypted
 * inner commands go back to the parent as SecurityCmd objects. create and initLayer must both run
 * before any traffic, since they build ZwSecurityCmd and the AES module and set mParent.
 */
package com.valnofen.local.device.zw.cmdlayer.security;

import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.local.device.zw.cmdlayer.IZwDealingLayer;
import com.valnofen.local.device.zw.cmdlayer.IZwSendingLayer;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.utils.ByteUtils;

import java.util.LinkedList;

/**
 * 保密层的具体节点
 * 
 */
class ZwSecurityNode implements IZwDealingLayer, IZwSendingLayer {
	/**
	 * Frame overhead around the ciphertext: 8 bytes of sender nonce, 1 byte of receiver-nonce id
	 * and 8 bytes of MAC. The ciphertext also carries one extra leading byte, so a frame is the
	 * inner command length plus this value plus 1.
	 */
	private final static int PAYLOAD_HEAD_SIZE = 17;

	private final static byte COMMAND_ID = (byte) 0x98;
	// ----------------------安全类
	private final static byte SECURITY_COMMANDS_SUPPORTED_GET = (byte) 0x02;
	private final static byte SECURITY_COMMANDS_SUPPORTED_REPORT = (byte) 0x03;
	private final static byte SECURITY_COMMANDS_SUPPORTED_REPORT_COMMAND_CLASS_MARK = (byte) 0xef;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION = (byte) 0x81;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET = (byte) 0xc1;
	private final static byte SECURITY_NONCE_REPORT = (byte) 0x80;
	private final static byte SECURITY_NONCE_GET = (byte) 0x40;

	private final static byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_RESERVED_MASK = (byte) 0xc0;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_RESERVED_SHIFT = (byte) 0x06;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_SECOND_FRAME_BIT_MASK = (byte) 0x20;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_SEQUENCED_BIT_MASK = (byte) 0x10;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_SEQUENCE_COUNTER_MASK = (byte) 0x0f;

	private final static byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_RESERVED_MASK = (byte) 0xc0;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_RESERVED_SHIFT = (byte) 0x06;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_SECOND_FRAME_BIT_MASK = (byte) 0x20;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_SEQUENCED_BIT_MASK = (byte) 0x10;
	private final static byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_SEQUENCE_COUNTER_MASK = (byte) 0x0f;

	private final static byte SECURITY_SCHEME_GET = (byte) 0x04;
	private final static byte SECURITY_SCHEME_REPORT = (byte) 0x05;
	private final static byte NETWORK_KEY_SET = (byte) 0x06;
	private final static byte NETWORK_KEY_VERIFY = (byte) 0x07;
	private final static byte SECURITY_SCHEME_INHERIT = (byte) 0x08;
	/**
	 * Counted back from the end of a frame, this is where the receiver-nonce id byte sits: it
	 * comes after the ciphertext and before the 8-byte MAC. For a 21-byte frame that is index 12.
	 */
	private final static int SI_OPPOSITE_INDEX = 9;

	private final static byte SECURITY_VERSION = (byte) 0x01;
	/**
	 * Both are durations in milliseconds given to NonceHelper.createNonce. The longer one is used
	 * for nonces sent in replies, the shorter one for the IVs of our own frames.
	 */
	private final static int NONCE_SV_TIME = 1000 * 10;
	private final static int NONCE_IV_TIME = 1000 * 3;

	private class SecurityCmd extends ZwSerailPlugApplicationCommandHandler.ApplicationCommand {
		/**
		 * Splits a decrypted inner command so that byte 0 is the head id, byte 1 is the method,
		 * and the rest becomes cmdData. A 2-byte command leaves cmdData null, and callers pass
		 * only arrays of length 2 or more.
		 */
		void parser(int nodeId, byte[] cmd) {
			this.nodeId = nodeId;
			int len = cmd.length - 2;
			if (len > 0) {
				cmdData = new byte[cmd.length - 2];
				System.arraycopy(cmd, 2, cmdData, 0, cmdData.length);
			} else {
				cmdData = null;
			}
			setCommandHeadId(cmd[0]);
			setCommandHeadMth(cmd[1]);
		}
	}

	/**
	 * Runs the request/reply exchanges with the node. Each request sets mPendingMth and arms this
	 * time node, and beDead then decides the next step from the reply fields. A null reply field
	 * means no answer arrived.
	 */
	private class ZwSecurityCmd extends TimeNodeManager.TimeNode {
		private final static int REQUEST_NONCE_TIME = 1000 * 5;
		private final static int REQUEST_SCHEME_GET_TIME = 1000 * 10;
		private final static int FAILED_COUNTS_MAX = 3;

		/**
		 * True while a nonce request or encrypted send is in flight. requestNonce starts nothing
		 * while it is set, so only one exchange runs at a time.
		 */
		private boolean isSending;
		private boolean isSettingNetworkKey;
		/**
		 * Records which request beDead is finishing. It can differ from mCmd's current method,
		 * because mCmd may have been reused since, for example to send a nonce report.
		 */
		private byte mPendingMth;

		private byte[] reSchemeReport;
		private byte[] reNonce;

		private ZwBaseCmdControl mCmd = new ZwBaseCmdControl(COMMAND_ID) {

			// Consecutive send failures. A success resets it to zero.
			private int failedCounts;

			@Override
			protected boolean onParserCommand(int infoType, byte mth,
					byte[] payload) {
				boolean can = false;
				switch (mth) {
				//获取Nonce
				case SECURITY_NONCE_GET:
					responseNonceGet();
					can = true;
					break;
				//获取Nonce回复
				case SECURITY_NONCE_REPORT:
					// A nonce report shorter than 8 bytes is consumed but ignored, so reNonce
					// stays null and beDead treats it as no answer.
					if (payload == null || payload.length < 8) {
						can = true;
						break;
					}
					// The nonce is stored before the time node is removed, so that beDead can use
					// it.
					reNonce = payload.clone();
					mTimeNodeManager.removeTimeNode(ZwSecurityCmd.this);
					can = true;
					break;
				//获取密钥方案回复
				case SECURITY_SCHEME_REPORT:
					reSchemeReport = payload.clone();
					mTimeNodeManager.removeTimeNode(ZwSecurityCmd.this);
					can = true;
					break;
				case NETWORK_KEY_VERIFY:
					isSettingNetworkKey = false;
					// From here on, sendCommand accepts commands.
					isSetNetWorkKey = true;
					ProtocolUtils.DEBUG(
							"ZwSecurityNode",
							" nodeId:"
									+ ByteUtils.getInteger(ZwSecurityNode.this.nodeId)
									+ " Key Verify");
					if (mKeySetListener != null) {
						mKeySetListener.onKeySetOK(ZwSecurityNode.this.nodeId);
					}
					can = true;
					break;
				case SECURITY_MESSAGE_ENCAPSULATION:
					// Replies during key exchange are already encrypted with the new key, so the
					// AES module switches to networkKey before decrypting.
					if (isSettingNetworkKey) {
						mAesModule.setNetWorkKey(networkKey);
					}
					// Encapsulated frames are consumed but dropped when no key is in place. They
					// are also dropped when the MAC check or decryption fails.
					if (isSetNetWorkKey || isSettingNetworkKey) {
						byte[] enCmd = ZwSecurityNode.this.extractCommand(payload);
						if (enCmd != null && enCmd.length >= 2) {
							SecurityCmd cmd = new SecurityCmd();
							cmd.parser(ByteUtils.getInteger(ZwSecurityNode.this.nodeId), enCmd);
							mParent.onReceivedDeviceCommand(cmd);
						}

					}
					can = true;
					break;
				}
				return can;
			}

			@Override
			protected void onSendedCallback(boolean isSucess) {
				// After three failures in a row the queue is cleared. failedCounts stays at the
				// maximum, so each further failure clears the queue again until a success resets
				// it. A failure below the limit retries with a fresh nonce request if commands
				// remain.
				if (isSucess) {
					failedCounts = 0;
				} else {
					failedCounts++;
					if (failedCounts >= FAILED_COUNTS_MAX) {
						clearCommands();
						isSending = false;
						failedCounts = FAILED_COUNTS_MAX;
					} else {
						isSending = false;
						if (mCommands.size() > 0) requestNonce();
					}
				}
			}

			// Compares by identity only, so this control is never treated as equal to another
			// command.
			@Override
			public boolean equals(Object o) {
				return o == this;
			}

		};

		@Override
		protected void beBorn() {
			switch (mCmd.getCommandMethod()) {
			case SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET:
			case SECURITY_NONCE_GET:
				reNonce = null;
				break;
			case SECURITY_SCHEME_GET:
				reSchemeReport = null;
				break;
			}
		}

		@Override
		protected void beDead() {
			if (!isSettingNetworkKey) {
				switch (mPendingMth) {
				case SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET:
				case SECURITY_NONCE_GET:
					if (reNonce != null) {
						sendEncrptCommand(pollCommand(), reNonce);
						reNonce = null;
					} else {
						isSending = false;
						if (mCommands.size() > 0) {
							requestNonce();
						}
					}
					break;
				}
			} else {
				switch (mPendingMth) {
				case SECURITY_NONCE_GET:
					if (reNonce != null) {
						mCmd.setPacket(NETWORK_KEY_SET, networkKey);
						sendEncrptCommand(mCmd, reNonce);
					} else {
						isSending = false;
						isSettingNetworkKey = false;
					}
					break;
				case SECURITY_SCHEME_GET:
					if (reSchemeReport != null) {
						requestNonce();
					} else {
						isSettingNetworkKey = false;
					}
					break;
				}
			}
		}

		ZwSecurityCmd() {
			mCmd.setNodeId(ZwSecurityNode.this.nodeId);
		}

		private void responseNonceGet() {
			// Nonce reply to the node. If the helper returns no nonce, nothing is sent and the
			// node's request goes unanswered.
			byte[] nonce = mNonceHelper.createNonce(NONCE_SV_TIME);
			if (nonce != null) {
				mCmd.setPacket(SECURITY_NONCE_REPORT, nonce);
				sendSecurityCmd();
			}
		}

		private synchronized void requestNonce() {
			// The timer is armed before the send. isSending then takes the send result, so a send
			// that fails at once leaves the way open for the next call.
			if (!isSending) {
				isSending = true;
				mPendingMth = SECURITY_NONCE_GET;
				mCmd.setPacket(SECURITY_NONCE_GET);
				mTimeNodeManager.addTimeNode(this, REQUEST_NONCE_TIME);
				isSending = sendSecurityCmd();
			}
		}

		private boolean sendSecurityCmd() {
			return mParent.sendDeviceCommand(ZwNodeInfo.NODE_CMD_NORMAL, mCmd);
		}

		private void sendEncrptCommand(ZwBaseCmdControl cmd, byte[] reNonce) {
			// Encrypts cmd under the node's nonce. If more commands are queued, the frame uses the
			// NONCE_GET variant to ask for the next nonce and re-arms the timer. Otherwise it is
			// sent as the last frame and isSending is released.
			if (cmd != null) {
				// the MAC covers the frame's own command byte (0x81 or 0xC1)
				boolean isLast = mCommands.size() == 0;
				mEncryptAD.setCommandHead(isLast ? SECURITY_MESSAGE_ENCAPSULATION
						: SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET);
				byte[] payLoad = createCommandPayload(cmd.packCommandOnly(),
						reNonce);

				if (isLast) {
					mCmd.setPacket(SECURITY_MESSAGE_ENCAPSULATION,
							payLoad);
					sendSecurityCmd();
					isSending = false;
				} else {
					mPendingMth = SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET;
					mTimeNodeManager.addTimeNode(this, REQUEST_NONCE_TIME);
					mCmd.setPacket(
							SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET, payLoad);
					sendSecurityCmd();
				}

			}
		}

		/**
		 * Asks for the node's scheme and waits up to REQUEST_SCHEME_GET_TIME. This is the first
		 * step of key exchange.
		 */
		private void requestScheme() {
			mPendingMth = SECURITY_SCHEME_GET;
			mTimeNodeManager.addTimeNode(this, REQUEST_SCHEME_GET_TIME);
			mCmd.setPacket(SECURITY_SCHEME_GET, (byte) 0x00);
			sendSecurityCmd();
		}

		private void setNetworkKey() {
			// Drops all queued commands and starts key exchange. A call made while an exchange is
			// already running does nothing.
			if (!isSettingNetworkKey) {
				isSettingNetworkKey = true;
				clearCommands();
				requestScheme();
			}
		}
	}

	/**
	 * The 20-byte block used for the MAC: bytes 0-7 are the sender nonce, 8-15 the receiver nonce,
	 * 16 the command head, 17 the sender node, 18 the receiver node and 19 the ciphertext length.
	 * The first 16 bytes also serve as the IV.
	 */
	private class AuthData {

		byte[] authData = new byte[20];

		AuthData() {
			authData[16] = (byte) 0x81;
		}

		void setCommandHead(byte head) {
			authData[16] = head;
		}

		void setSenderNonce(byte[] nonce) {
			System.arraycopy(nonce, 0, authData, 0, 8);
		}

		void setReciverNonce(byte[] nonce) {
			System.arraycopy(nonce, 0, authData, 8, 8);
		}

		byte[] getNonce() {
			byte[] nonce = new byte[16];
			System.arraycopy(authData, 0, nonce, 0, 16);
			return nonce;
		}

		void setSenerNodeId(byte nodeId) {
			authData[17] = nodeId;
		}

		void setReciverNodeId(byte nodeId) {
			authData[18] = nodeId;
		}

		void setCommandLength(int len) {
			authData[19] = (byte) len;
		}

	}

	private byte nodeId;

	private TimeNodeManager mTimeNodeManager;

	private AuthData mEncryptAD = new AuthData();
	private AuthData mDecryptAD = new AuthData();

	private boolean isSetNetWorkKey;
	private AESModule mAesModule;
	// FIXME:设置一个默认密钥
	private final static byte[] Key_Head = "Gps-Standard-".getBytes();
	/**
	 * Built in the constructor from Key_Head, with the node id in the last byte and zeros between.
	 */
	private byte[] networkKey = new byte[16];

	/**
	 * Commands waiting for a nonce, in FIFO order, guarded by its own monitor.
	 */
	private LinkedList<ZwBaseCmdControl> mCommands = new LinkedList<ZwBaseCmdControl>();

	private ZwSecurityCmd mZwSecurityCmd;
	private NonceHelper mNonceHelper;

	private ZwLocalDevice mParent;

	private ZwRemoteDevice mSecurityDevice;

	private ZwSecurityLayer.onKeySetListener mKeySetListener;

	ZwSecurityNode(int nodeId, NonceHelper nonceHelper,
			TimeNodeManager timeNodeManager) {
		this.nodeId = ByteUtils.getByte(nodeId);
		System.arraycopy(Key_Head, 0, networkKey, 0, Key_Head.length);
		networkKey[networkKey.length - 1] = this.nodeId;
		mNonceHelper = nonceHelper;
		mTimeNodeManager = timeNodeManager;
	}

	/**
	 * Starts key exchange and marks the key as not set, so sendCommand refuses commands until
	 * NETWORK_KEY_VERIFY arrives.
	 */
	public void resetNetWorkKey() {
		isSetNetWorkKey = false;
		mZwSecurityCmd.setNetworkKey();
		if (mKeySetListener != null) {
			mKeySetListener.onKeySetStart(nodeId);
		}
	}

	@Override
	public void create() {
		mZwSecurityCmd = new ZwSecurityCmd();

		resetSecurityNode();
	}

	private void clearCommands() {
		synchronized (mCommands) {
			mCommands.clear();
		}
	}

	private void resetSecurityNode() {
		// Sets the AES module to its reset key and fixes the node ids in the auth data. Outgoing
		// data goes from node 1 to this node, incoming data from this node to node 1.
		if (mAesModule == null) {
			mAesModule = new AESModule();
		}
		mAesModule.resetNetworkKey();
		// node 1 is the local controller
		mEncryptAD.setReciverNodeId(nodeId);
		mEncryptAD.setSenerNodeId((byte) 1);
		mDecryptAD.setReciverNodeId((byte) 1);
		mDecryptAD.setSenerNodeId(nodeId);
	}

	private void setNetworkKeyToAes() {
		isSetNetWorkKey = true;
		mAesModule.setNetWorkKey(networkKey);
	}

	/**
	 * Builds an encapsulation payload: sender nonce (8), ciphertext, receiver-nonce id, then MAC
	 * (8). Example: a 3-byte command becomes 4 ciphertext bytes, giving 8+4+1+8 = 21 bytes. The
	 * method returns null for null input or commands over 30 bytes.
	 */
	byte[] createCommandPayload(byte[] zwCmd, byte[] reNonce) {
		byte[] deCmds = null;
		if ((zwCmd != null) && (zwCmd.length <= 30)) {
			deCmds = new byte[zwCmd.length + PAYLOAD_HEAD_SIZE + 1];
			int index = 0;
			mEncryptAD.setReciverNonce(reNonce);
			mNonceHelper.setNoce(reNonce[0]);
			mEncryptAD.setSenderNonce(createIV());
			byte[] iv = mEncryptAD.getNonce();
			System.arraycopy(iv, 0, deCmds, index, 8);
			index += 8;
			byte[] enArray = createCommandEncrypt(zwCmd, iv);
			int length = enArray.length;
			System.arraycopy(enArray, 0, deCmds, index, length);
			index += enArray.length;
			mEncryptAD.setCommandLength(enArray.length);

			// The first byte of the node's nonce is its id, which lets the node find which nonce
			// was used.
			deCmds[index++] = iv[8];
			byte[] mac = createMAC(mEncryptAD, enArray);
			System.arraycopy(mac, 0, deCmds, index, 8);
		}
		return deCmds;
	}

	/**
	 * Reverses createCommandPayload. It looks up our own nonce by the id byte, checks the MAC over
	 * the ciphertext, and decrypts only if the MAC matches. It returns null for short frames,
	 * unknown nonce ids or a MAC mismatch.
	 */
	public byte[] extractCommand(byte[] sercityCmdData) {
		byte[] deZwCmds = null;
		int index;
		if (sercityCmdData == null || sercityCmdData.length <= PAYLOAD_HEAD_SIZE) {
			return null;
		}
		byte[] rNonce = mNonceHelper.getReciverNonce(sercityCmdData[sercityCmdData.length - SI_OPPOSITE_INDEX]);
		if (rNonce != null) {
			byte[] mac = new byte[8];
			byte[] dataArray = new byte[sercityCmdData.length
					- PAYLOAD_HEAD_SIZE];
			index = sercityCmdData.length - 8;
			System.arraycopy(sercityCmdData, index, mac, 0, 8);
			index = 8;
			System.arraycopy(sercityCmdData, index, dataArray, 0,
					dataArray.length);
			mDecryptAD.setReciverNonce(rNonce);
			// Only the first 8 bytes are copied, which is exactly the sender-nonce field of the
			// frame.
			mDecryptAD.setSenderNonce(sercityCmdData);
			mNonceHelper.setNoce(sercityCmdData[0]);
			mDecryptAD.setCommandLength(dataArray.length);
			byte[] vMac = createMAC(mDecryptAD, dataArray);
			if (ByteUtils.isEquals(vMac, mac)) {
				byte[] iv = mDecryptAD.getNonce();
				deZwCmds = extractCommand(dataArray, iv);
			}
		}
		return deZwCmds;
	}

	/**
	 * A zero byte is added in front of the command before encryption; the matching extractCommand
	 * strips it after decryption.
	 */
	private synchronized byte[] createCommandEncrypt(byte[] zwCmd, byte[] iv) {
		byte[] zwCmds = null;
		byte[] cmd = new byte[zwCmd.length + 1];
		System.arraycopy(zwCmd, 0, cmd, 1, zwCmd.length);
		zwCmds = mAesModule.AES_OFB(cmd, iv);
		return zwCmds;
	}

	private byte[] createIV() {
		return mNonceHelper.createNonce(NONCE_IV_TIME);
	}

	private synchronized byte[] extractCommand(byte[] zwCmds, byte[] iv) {
		byte[] dezwCmds = null;
		byte[] deCmds = mAesModule.AES_OFB(zwCmds, iv);
		if (deCmds != null) {
			dezwCmds = new byte[zwCmds.length - 1];
			System.arraycopy(deCmds, 1, dezwCmds, 0, dezwCmds.length);
		}

		return dezwCmds;
	}

	/**
	 * Only the first 8 bytes of the CBC-MAC output are used. The same computation runs on send and
	 * on receive, so the auth fields must match on both sides.
	 */
	private synchronized byte[] createMAC(AuthData mac, byte[] deCmds) {
		byte[] enmac = new byte[8];
		byte[] encCmds = mAesModule.AES_CBCMAC(mac.authData, deCmds);
		System.arraycopy(encCmds, 0, enmac, 0, 8);
		return enmac;
	}

	public void setOnKeySetListener(ZwSecurityLayer.onKeySetListener listener) {
		mKeySetListener = listener;
	}

	@Override
	public void recycle() {
		if (mAesModule != null) {
			mAesModule.recycle();
		}
		mAesModule = null;
	}

	@Override
	public boolean sendCommand(ZwBaseCmdControl cmd) {
		boolean can = false;

		if (isSetNetWorkKey) {
			can = true;
			synchronized (mCommands) {
				mCommands.remove(cmd);
				mCommands.add((ZwBaseCmdControl) cmd.clone());
			}
			mZwSecurityCmd.requestNonce();
		}
		return can;
	}

	private ZwBaseCmdControl pollCommand() {
		synchronized (mCommands) {
			return mCommands.poll();
		}
	}

	@Override
	public void initLayer(ZwLocalDevice mParent) {
		this.mParent = mParent;
	}

	/**
	 * A non-null device starts key exchange with it. A null device puts networkKey into use at
	 * once, without any exchange.
	 */
	void setSecurityDevice(ZwRemoteDevice sctDevice) {
		mSecurityDevice = sctDevice;
		if (mSecurityDevice != null) {
			resetNetWorkKey();
		} else {
			setNetworkKeyToAes();
		}
	}

	@Override
	public boolean dealedCommand(byte headId, byte methodId,
			ZwSerailPlugApplicationCommandHandler.ApplicationCommand cmd) {
		return mZwSecurityCmd.mCmd.parserCommand(methodId, cmd.cmdData());
	}
}
