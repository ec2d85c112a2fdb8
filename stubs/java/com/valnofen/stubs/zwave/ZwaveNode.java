/*
 * Stand-in for a Z-Wave end device (a mains powered, always listening node) in radio range of the
 * hub's controller chip (ZwaveControllerChip). It has a device class (basic, generic, specific),
 * a manufacturer/product identity and a list of command classes, and answers the frames sent to
 * it for the classes it supports: Basic (20), Switch Binary (25), Switch Multilevel (26: Set, Get
 * and Report of a level 0..99, FF for the last level that was on), Switch All (27), Sensor Binary
 * (30), Thermostat Setpoint (43), Manufacturer Specific (72) and Association (85). Its own reports
 * go to the nodes in its association group 1 (the lifeline the controller sets after inclusion).
 *
 * A node that lists Security (98) in its node information speaks S0: Scheme Get/Report, Nonce
 * Get/Report, Network Key Set/Verify (the key comes under the all-zero temporary key during
 * inclusion) and Message Encapsulation (81, C1), with AES-128 keys derived from the network key
 * (encryption key = AES(key, 16 x AA), authentication key = AES(key, 16 x 55)), OFB encryption
 * with IV = sender nonce || receiver nonce and an 8-byte CBC-MAC over IV, header byte, sender,
 * receiver, length and the encrypted payload. Its secure command classes are handled only inside
 * S0, and their reports go out encapsulated.
 */
package com.valnofen.stubs.zwave;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ZwaveNode {

	private static final int CC_BASIC = 0x20;
	private static final int CC_SWITCH_BINARY = 0x25;
	private static final int CC_SWITCH_MULTILEVEL = 0x26;
	private static final int CC_SWITCH_ALL = 0x27;
	private static final int CC_SENSOR_BINARY = 0x30;
	private static final int CC_THERMOSTAT_SETPOINT = 0x43;
	private static final int CC_MANUFACTURER_SPECIFIC = 0x72;
	private static final int CC_ASSOCIATION = 0x85;
	private static final int CC_SECURITY = 0x98;

	private static final int SECURITY_SCHEME_GET = 0x04;
	private static final int SECURITY_SCHEME_REPORT = 0x05;
	private static final int NETWORK_KEY_SET = 0x06;
	private static final int NETWORK_KEY_VERIFY = 0x07;
	private static final int SECURITY_NONCE_GET = 0x40;
	private static final int SECURITY_NONCE_REPORT = 0x80;
	private static final int SECURITY_MESSAGE_ENCAPSULATION = 0x81;
	private static final int SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET = 0xC1;

	private static final int ASSOCIATION_GROUPS = 1;
	private static final int ASSOCIATION_MAX_NODES = 5;

	private final int basic;
	private final int generic;
	private final int specific;
	private final int manufacturerId;
	private final int productType;
	private final int productId;
	private final byte[] commandClasses;
	private final byte[] secureCommandClasses;

	private int homeId;
	private int nodeId;
	/** level of the switch (0x00 off, 0xFF on; a dimmer 0..99) */
	private int level;
	/** a dimmer's level before it went off, to which 0xFF brings it back */
	private int lastOnLevel = 99;
	private boolean sensorDetected;
	/** the set point as last set: type, precision/scale/size, value bytes */
	private int[] setpoint;
	private final HashMap<Integer, TreeSet<Integer>> associations = new HashMap<Integer, TreeSet<Integer>>();

	// S0 state; guarded by the chip's lock like every radio frame
	private final SecureRandom random = new SecureRandom();
	/** network key set by the controller; null while the temporary (all zero) key is in use */
	private byte[] networkKey;
	/** nonces this node handed out, by nonce id (first byte); each one is used once */
	private final HashMap<Integer, byte[]> ownNonces = new HashMap<Integer, byte[]>();
	/** secure frames waiting for a nonce of the controller */
	private final LinkedList<byte[]> securePending = new LinkedList<byte[]>();
	/** the controller got a nonce and its encapsulated frame(s) are still to come */
	private boolean controllerSending;
	private boolean nonceRequested;

	public ZwaveNode(int basic, int generic, int specific, int manufacturerId, int productType,
			int productId, int... commandClasses) {
		this(basic, generic, specific, manufacturerId, productType, productId, new int[0], commandClasses);
	}

	/** A secure node: secureCommandClasses are supported only inside S0 (commandClasses lists 0x98). */
	public ZwaveNode(int basic, int generic, int specific, int manufacturerId, int productType,
			int productId, int[] secureCommandClasses, int... commandClasses) {
		this.secureCommandClasses = new byte[secureCommandClasses.length];
		for (int i = 0; i < secureCommandClasses.length; i++) {
			this.secureCommandClasses[i] = (byte) secureCommandClasses[i];
		}
		this.basic = basic;
		this.generic = generic;
		this.specific = specific;
		this.manufacturerId = manufacturerId;
		this.productType = productType;
		this.productId = productId;
		this.commandClasses = new byte[commandClasses.length];
		for (int i = 0; i < commandClasses.length; i++) {
			this.commandClasses[i] = (byte) commandClasses[i];
		}
		ZwaveControllerChip.getInstance().addNode(this);
	}

	/** The include/exclude button: the node sends its node information frame. */
	public void pressButton() {
		ZwaveControllerChip.getInstance().buttonPressed(this);
	}

	/** The binary sensor detects (or stops detecting) and reports it to its lifeline. */
	public void setSensorDetected(boolean detected) {
		synchronized (ZwaveControllerChip.getInstance()) {
			sensorDetected = detected;
			if (supports(CC_SENSOR_BINARY)) {
				report(CC_SENSOR_BINARY, 0x03, detected ? 0xFF : 0x00);
			}
		}
	}

	public synchronized int getLevel() {
		return level;
	}

	private synchronized int[] getSetpoint() {
		return setpoint;
	}

	public boolean isOn() {
		return getLevel() != 0;
	}

	public synchronized int getNodeId() {
		return nodeId;
	}

	synchronized int getHomeId() {
		return homeId;
	}

	synchronized void join(int homeId, int nodeId) {
		this.homeId = homeId;
		this.nodeId = nodeId;
		associations.clear();
		resetSecurity();
	}

	synchronized void leave() {
		this.homeId = 0;
		this.nodeId = 0;
		associations.clear();
		resetSecurity();
	}

	/** True once the controller has set the network key (Network Key Verify sent). */
	public synchronized boolean hasNetworkKey() {
		return networkKey != null;
	}

	private synchronized void resetSecurity() {
		networkKey = null;
		ownNonces.clear();
		securePending.clear();
		controllerSending = false;
		nonceRequested = false;
	}

	int getBasic() {
		return basic;
	}

	int getGeneric() {
		return generic;
	}

	int getSpecific() {
		return specific;
	}

	byte[] getCommandClasses() {
		return commandClasses.clone();
	}

	private boolean supports(int cc) {
		return contains(commandClasses, cc);
	}

	private boolean supportsSecurely(int cc) {
		return supports(CC_SECURITY) && contains(secureCommandClasses, cc);
	}

	private static boolean contains(byte[] classes, int cc) {
		for (byte b : classes) {
			if ((b & 0xFF) == cc) {
				return true;
			}
		}
		return false;
	}

	/** Frames of a secure command class go out in S0 encapsulation. */
	private void send(int dstNodeId, int... payload) {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			b[i] = (byte) payload[i];
		}
		if (supportsSecurely(b[0] & 0xFF) || (b[0] & 0xFF) == CC_SECURITY && (b[1] & 0xFF) == NETWORK_KEY_VERIFY) {
			sendSecure(dstNodeId, b);
		} else {
			ZwaveControllerChip.getInstance().fromNode(this, dstNodeId, b);
		}
	}

	/** Sends an unsolicited report to the nodes of association group 1. */
	private void report(int... payload) {
		List<Integer> lifeline;
		synchronized (this) {
			TreeSet<Integer> group = associations.get(1);
			lifeline = (group != null) ? new ArrayList<Integer>(group) : new ArrayList<Integer>();
		}
		for (int dst : lifeline) {
			send(dst, payload);
		}
	}

	/** A frame from another node (the controller); the caller holds the chip's lock. */
	void receive(int srcNodeId, byte[] p) {
		if (p.length < 2 || !supports(p[0] & 0xFF)) {
			return;
		}
		if ((p[0] & 0xFF) == CC_SECURITY) {
			security(srcNodeId, p);
			return;
		}
		command(srcNodeId, p);
	}

	/** A frame of a supported class, plain or taken out of its S0 encapsulation. */
	private void command(int srcNodeId, byte[] p) {
		int cc = p[0] & 0xFF;
		int cmd = p[1] & 0xFF;
		switch (cc) {
		case CC_BASIC:
		case CC_SWITCH_BINARY:
			if (cmd == 0x01 && p.length >= 3) {
				int v = p[2] & 0xFF;
				synchronized (this) {
					level = (v == 0) ? 0x00 : 0xFF;
				}
			} else if (cmd == 0x02) {
				int v = supports(CC_SWITCH_BINARY) || !supports(CC_SENSOR_BINARY) ? getLevel()
						: (sensorDetected ? 0xFF : 0x00);
				send(srcNodeId, cc, 0x03, v);
			}
			break;
		case CC_SWITCH_MULTILEVEL:
			if (cmd == 0x01 && p.length >= 3) {
				int v = p[2] & 0xFF;
				synchronized (this) {
					if (level != 0)
						lastOnLevel = level;
					level = (v == 0xFF) ? lastOnLevel : Math.min(v, 99);
				}
			} else if (cmd == 0x02) {
				send(srcNodeId, CC_SWITCH_MULTILEVEL, 0x03, getLevel());
			}
			break;
		case CC_SWITCH_ALL:
			if (cmd == 0x04 || cmd == 0x05) {
				synchronized (this) {
					level = (cmd == 0x04) ? 0xFF : 0x00;
				}
			}
			break;
		case CC_SENSOR_BINARY:
			if (cmd == 0x02) {
				send(srcNodeId, CC_SENSOR_BINARY, 0x03, sensorDetected ? 0xFF : 0x00);
			}
			break;
		case CC_THERMOSTAT_SETPOINT:
			if (cmd == 0x01 && p.length >= 4) {
				int[] set = new int[p.length];
				for (int i = 2; i < p.length; i++)
					set[i] = p[i] & 0xFF;
				synchronized (this) {
					setpoint = set;
				}
			} else if (cmd == 0x02 && getSetpoint() != null) {
				int[] report = getSetpoint().clone();
				report[0] = CC_THERMOSTAT_SETPOINT;
				report[1] = 0x03;
				send(srcNodeId, report);
			}
			break;
		case CC_MANUFACTURER_SPECIFIC:
			if (cmd == 0x04) {
				send(srcNodeId, CC_MANUFACTURER_SPECIFIC, 0x05,
						manufacturerId >> 8, manufacturerId, productType >> 8, productType,
						productId >> 8, productId);
			}
			break;
		case CC_ASSOCIATION:
			association(srcNodeId, cmd, p);
			break;
		default:
			break;
		}
	}

	private void association(int srcNodeId, int cmd, byte[] p) {
		if (p.length < 3) {
			return;
		}
		int group = p[2] & 0xFF;
		if (group < 1 || group > ASSOCIATION_GROUPS) {
			return;
		}
		int[] nodes;
		synchronized (this) {
			TreeSet<Integer> members = associations.get(group);
			if (members == null) {
				members = new TreeSet<Integer>();
				associations.put(group, members);
			}
			if (cmd == 0x01) { // SET
				for (int i = 3; i < p.length && members.size() < ASSOCIATION_MAX_NODES; i++) {
					members.add(p[i] & 0xFF);
				}
				return;
			} else if (cmd == 0x04) { // REMOVE
				for (int i = 3; i < p.length; i++) {
					members.remove(p[i] & 0xFF);
				}
				return;
			} else if (cmd != 0x02) { // GET
				return;
			}
			nodes = new int[members.size() + 5];
			nodes[0] = CC_ASSOCIATION;
			nodes[1] = 0x03;
			nodes[2] = group;
			nodes[3] = ASSOCIATION_MAX_NODES;
			nodes[4] = 0;
			int i = 5;
			for (int m : members) {
				nodes[i++] = m;
			}
		}
		send(srcNodeId, nodes);
	}

	// ------------------------------------------------------------------ S0 security

	private void security(int srcNodeId, byte[] p) {
		synchronized (ZwaveControllerChip.getInstance()) {
			switch (p[1] & 0xFF) {
			case SECURITY_SCHEME_GET:
				// scheme 0 only
				ZwaveControllerChip.getInstance().fromNode(this, srcNodeId,
						new byte[] { (byte) CC_SECURITY, SECURITY_SCHEME_REPORT, 0x00 });
				break;
			case SECURITY_NONCE_GET:
				sendNonceReport(srcNodeId);
				controllerSending = true;
				break;
			case SECURITY_NONCE_REPORT:
				if (p.length >= 10) {
					nonceRequested = false;
					byte[] receiverNonce = new byte[8];
					System.arraycopy(p, 2, receiverNonce, 0, 8);
					byte[] cmd = securePending.poll();
					if (cmd != null) {
						ZwaveControllerChip.getInstance().fromNode(this, srcNodeId,
								encapsulate(cmd, receiverNonce, srcNodeId));
					}
					flushSecure(srcNodeId);
				}
				break;
			case SECURITY_MESSAGE_ENCAPSULATION:
			case SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET:
				boolean more = (p[1] & 0xFF) == SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET;
				byte[] inner = decapsulate(p, srcNodeId);
				if (more) {
					// the controller has more to send: it gets the next nonce at once
					sendNonceReport(srcNodeId);
				} else {
					controllerSending = false;
				}
				if (inner != null && inner.length >= 2) {
					int cc = inner[0] & 0xFF;
					if (cc == CC_SECURITY && (inner[1] & 0xFF) == NETWORK_KEY_SET && inner.length >= 18) {
						byte[] key = new byte[16];
						System.arraycopy(inner, 2, key, 0, 16);
						networkKey = key;
						send(srcNodeId, CC_SECURITY, NETWORK_KEY_VERIFY);
					} else if (supportsSecurely(cc) || supports(cc) && cc != CC_SECURITY) {
						command(srcNodeId, inner);
					}
				}
				flushSecure(srcNodeId);
				break;
			default:
				break;
			}
		}
	}

	private void sendNonceReport(int dstNodeId) {
		byte[] nonce = new byte[8];
		do {
			random.nextBytes(nonce);
		} while (nonce[0] == 0 || ownNonces.containsKey(nonce[0] & 0xFF));
		ownNonces.put(nonce[0] & 0xFF, nonce);
		byte[] f = new byte[10];
		f[0] = (byte) CC_SECURITY;
		f[1] = (byte) SECURITY_NONCE_REPORT;
		System.arraycopy(nonce, 0, f, 2, 8);
		ZwaveControllerChip.getInstance().fromNode(this, dstNodeId, f);
	}

	/** Queues a frame for S0: it goes out once the controller gives a nonce. */
	private void sendSecure(int dstNodeId, byte[] cmd) {
		synchronized (ZwaveControllerChip.getInstance()) {
			securePending.add(cmd);
			flushSecure(dstNodeId);
		}
	}

	/** Asks the controller for a nonce, unless it is itself in the middle of sending to us. */
	private void flushSecure(int dstNodeId) {
		if (!securePending.isEmpty() && !controllerSending && !nonceRequested) {
			nonceRequested = true;
			ZwaveControllerChip.getInstance().fromNode(this, dstNodeId,
					new byte[] { (byte) CC_SECURITY, SECURITY_NONCE_GET });
		}
	}

	/** 98 81 senderNonce(8) encrypted(seq + cmd) receiverNonceId MAC(8) */
	private byte[] encapsulate(byte[] cmd, byte[] receiverNonce, int dstNodeId) {
		byte[] senderNonce = new byte[8];
		random.nextBytes(senderNonce);
		byte[] iv = new byte[16];
		System.arraycopy(senderNonce, 0, iv, 0, 8);
		System.arraycopy(receiverNonce, 0, iv, 8, 8);
		byte[] plain = new byte[cmd.length + 1];
		System.arraycopy(cmd, 0, plain, 1, cmd.length); // sequence info 0: not sequenced
		byte[] key = currentKey();
		byte[] enc = ofb(key, iv, plain);
		byte[] mac = mac(key, iv, SECURITY_MESSAGE_ENCAPSULATION, getNodeId(), dstNodeId, enc);
		byte[] f = new byte[2 + 8 + enc.length + 1 + 8];
		f[0] = (byte) CC_SECURITY;
		f[1] = (byte) SECURITY_MESSAGE_ENCAPSULATION;
		System.arraycopy(senderNonce, 0, f, 2, 8);
		System.arraycopy(enc, 0, f, 10, enc.length);
		f[10 + enc.length] = receiverNonce[0];
		System.arraycopy(mac, 0, f, 11 + enc.length, 8);
		return f;
	}

	/** The command inside a 81/C1 frame, or null when its nonce is unknown or its MAC is wrong. */
	private byte[] decapsulate(byte[] p, int srcNodeId) {
		if (p.length < 2 + 8 + 2 + 1 + 8) {
			return null;
		}
		byte[] receiverNonce = ownNonces.remove(p[p.length - 9] & 0xFF);
		if (receiverNonce == null) {
			return null;
		}
		byte[] iv = new byte[16];
		System.arraycopy(p, 2, iv, 0, 8);
		System.arraycopy(receiverNonce, 0, iv, 8, 8);
		byte[] enc = new byte[p.length - 2 - 8 - 1 - 8];
		System.arraycopy(p, 10, enc, 0, enc.length);
		byte[] mac = new byte[8];
		System.arraycopy(p, p.length - 8, mac, 0, 8);
		byte[] key = currentKey();
		if (!java.util.Arrays.equals(mac, mac(key, iv, p[1] & 0xFF, srcNodeId, getNodeId(), enc))) {
			return null;
		}
		byte[] plain = ofb(key, iv, enc);
		byte[] cmd = new byte[plain.length - 1];
		System.arraycopy(plain, 1, cmd, 0, cmd.length);
		return cmd;
	}

	private byte[] currentKey() {
		return networkKey != null ? networkKey : new byte[16];
	}

	private static byte[] ofb(byte[] networkKey, byte[] iv, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("AES/OFB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derive(networkKey, 0xAA), "AES"), new IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** CBC-MAC (zero IV) over IV, header, sender, receiver, length, payload; zero padded; 8 bytes. */
	private static byte[] mac(byte[] networkKey, byte[] iv, int header, int sender, int receiver, byte[] enc) {
		int n = 16 + 4 + enc.length;
		byte[] in = new byte[(n + 15) / 16 * 16];
		System.arraycopy(iv, 0, in, 0, 16);
		in[16] = (byte) header;
		in[17] = (byte) sender;
		in[18] = (byte) receiver;
		in[19] = (byte) enc.length;
		System.arraycopy(enc, 0, in, 20, enc.length);
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derive(networkKey, 0x55), "AES"),
					new IvParameterSpec(new byte[16]));
			byte[] out = c.doFinal(in);
			byte[] mac = new byte[8];
			System.arraycopy(out, out.length - 16, mac, 0, 8);
			return mac;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES(networkKey, 16 x pattern): 0xAA gives the encryption key, 0x55 the authentication key. */
	private static byte[] derive(byte[] networkKey, int pattern) {
		byte[] in = new byte[16];
		java.util.Arrays.fill(in, (byte) pattern);
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(networkKey, "AES"));
			return c.doFinal(in);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
