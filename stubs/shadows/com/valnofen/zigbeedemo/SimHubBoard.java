package com.valnofen.zigbeedemo;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the hub's board behind the native libraries (AlytJni, AlytJniLedControl, JNI):
 * the ZigBee coprocessor (a TI Z-Stack ZNP coordinator on SPI with its GPIO lines), the RGB led
 * driver and the capacitive keys with their leds. The coprocessor answers the MT frames that
 * LytZigbeeHelper4G sends and runs a small network of simulated devices that join, answer the ZDO
 * descriptors and ZCL commands, report their attributes and answer touchlink scans.
 */
@DoNotInstrument
public class SimHubBoard {

	/** GPIO codes of LytZigbee */
	private static final int IO_POWER_OFF = 48, IO_POWER_ON = 49;
	private static final int IO_MRDY_LOW = 86, IO_MRDY_HIGH = 87;
	private static final int IO_RESET_LOW = 96, IO_RESET_HIGH = 97;

	private static final int SPI_FD = 3, SRDY_FD = 4, LED_FD = 5, KEY_FD = 6;

	public static final long COORDINATOR_IEEE = 0x00124B0001ABCDEFL;

	private static SimHubBoard sBoard = new SimHubBoard();

	public static SimHubBoard get() {
		return sBoard;
	}

	// SPI / GPIO
	private boolean powered, resetLow = true, mrdyLow;
	private byte[] pendingSrsp;
	private boolean areqWritten;
	private final LinkedList<byte[]> toHost = new LinkedList<byte[]>();

	// ZNP state
	private volatile boolean coordinator;
	private volatile boolean permitJoin;
	private int interPanChannel;
	private final Map<Integer, Device> network = new TreeMap<Integer, Device>();
	private final List<Device> waitingToJoin = new ArrayList<Device>();
	private final List<Device> touchlinkLamps = new ArrayList<Device>();

	/** every MT frame the hub sent, as [len, cmd0, cmd1, payload] */
	public final List<byte[]> sentByHub = new CopyOnWriteArrayList<byte[]>();

	// leds
	private final int[] ledRegisters = new int[16];
	private int keyLeds;

	// capacitive keys: the codes of the keys pressed and not read yet
	private boolean keysOpen;
	private final LinkedList<Byte> pressedKeys = new LinkedList<Byte>();

	// ******************* test side *******************

	public boolean isCoordinatorUp() {
		return coordinator;
	}

	/**
	 * The device joins when the coordinator permits joining, now or at the next permit; while the
	 * coordinator is on another channel for inter-PAN, it joins once the coordinator is back.
	 */
	public synchronized void join(Device device) {
		if (permitJoin && interPanChannel == 0)
			announce(device);
		else
			waitingToJoin.add(device);
	}

	/** A light link lamp of another network, reachable by touchlink on the given channel. */
	public synchronized void addTouchlinkLamp(Device lamp, int channel) {
		lamp.channel = channel;
		touchlinkLamps.add(lamp);
	}

	public synchronized Device getDevice(int nwk) {
		return network.get(nwk);
	}

	/** The device reports the current value of an attribute to the coordinator (ZCL 0x0A). */
	public synchronized void report(Device device, int ep, int cluster, int attrId) {
		byte[] attr = device.attributes.get(Device.key(ep, cluster, attrId));
		byte[] zcl = cat(new byte[] { 0x18, device.nextSeq(), 0x0A, (byte) attrId, (byte) (attrId >> 8) }, attr);
		incomingMsg(device, ep, cluster, zcl);
	}

	public synchronized int getLedRegister(int register) {
		return ledRegisters[register];
	}

	public synchronized int getKeyLeds() {
		return keyLeds;
	}

	/**
	 * The capacitive keys are pressed, in this order; each is the key's code as the board reads it:
	 * 0x01 down, 0x02 inner left, 0x03 outer left, 0x04 outer right, 0x05 inner right.
	 */
	public static void pressKeys(int... codes) {
		SimHubBoard board = get();
		synchronized (board) {
			for (int code : codes)
				board.pressedKeys.add((byte) code);
		}
	}

	// ******************* AlytJni *******************

	synchronized int openSpi() {
		return SPI_FD;
	}

	synchronized int openSpiSrdy() {
		return SRDY_FD;
	}

	synchronized int closeSpi(int fd) {
		return 0;
	}

	synchronized int setGPIO(int code) {
		boolean wasRunning = isRunning();
		switch (code) {
		case IO_POWER_OFF: powered = false; break;
		case IO_POWER_ON: powered = true; break;
		case IO_RESET_LOW: resetLow = true; break;
		case IO_RESET_HIGH: resetLow = false; break;
		case IO_MRDY_LOW: mrdyLow = true; break;
		case IO_MRDY_HIGH:
			mrdyLow = false;
			areqWritten = false;
			break;
		default: break;
		}
		if (wasRunning != isRunning()) {
			// a reset: the network stays formed in the devices, the coprocessor starts again
			toHost.clear();
			pendingSrsp = null;
			coordinator = false;
			permitJoin = false;
			if (isRunning())
				toHost.add(frame(0x41, 0x80, 0x00, 0x02, 0x01, 0x02, 0x06, 0x00)); // SYS_RESET_IND
		}
		return 0;
	}

	/** SRDY: low (0) when ready to receive or when it holds a frame for the host */
	synchronized int readSpiSrdy(int fd) {
		if (!isRunning())
			return 1;
		if (pendingSrsp != null || areqWritten)
			return 1;
		if (mrdyLow)
			return 0;
		return toHost.isEmpty() ? 1 : 0;
	}

	/**
	 * A negative length is a poll of the next frame; after an SREQ the next transfer reads its SRSP;
	 * any other transfer is a frame from the hub.
	 */
	synchronized int spiWriteRead(int fd, byte[] wbuf, byte[] rbuf, int len) {
		if (!isRunning())
			return -1;
		if (len < 0) {
			byte[] f = toHost.poll();
			if (f != null)
				System.arraycopy(f, 0, rbuf, 0, Math.min(f.length, rbuf.length));
			return -len;
		}
		if (pendingSrsp != null) {
			System.arraycopy(pendingSrsp, 0, rbuf, 0, Math.min(pendingSrsp.length, rbuf.length));
			pendingSrsp = null;
			return len;
		}
		byte[] f = new byte[len];
		System.arraycopy(wbuf, 0, f, 0, len);
		sentByHub.add(f);
		if (((f[1] >> 5) & 0x07) == 1)
			pendingSrsp = sreq(f[1] & 0xFF, f[2] & 0xFF, payload(f));
		else
			areqWritten = true;
		return len;
	}

	// ******************* leds *******************

	public synchronized int openLed() {
		return LED_FD;
	}

	public synchronized int setLed(int register, int value) {
		ledRegisters[register & 0x0F] = value & 0xFF;
		return 0;
	}

	public synchronized int openKeys() {
		keysOpen = true;
		return KEY_FD;
	}

	public synchronized int closeKeys() {
		keysOpen = false;
		return 0;
	}

	/**
	 * A read of the keys: the codes of the keys pressed since the last read, one byte each, at most
	 * len; returns how many, or -1 when the keys are not open. The power flag changes nothing here.
	 */
	public synchronized int readKeys(int powerFlag, byte[] frame, int len) {
		if (!keysOpen)
			return -1;
		int n = 0;
		while (n < len && n < frame.length && !pressedKeys.isEmpty())
			frame[n++] = pressedKeys.poll();
		return n;
	}

	public synchronized int setKeyLeds(int onOff) {
		keyLeds = onOff;
		return 0;
	}

	// ******************* ZNP *******************

	private boolean isRunning() {
		return powered && !resetLow;
	}

	private byte[] sreq(int cmd0, int cmd1, byte[] p) {
		int status = 0;
		switch ((cmd0 << 8) | cmd1) {
		case 0x2102: // SYS_VERSION
			return frame(0x61, 0x02, 0x02, 0x01, 0x02, 0x06, 0x03);
		case 0x2540: // ZDO_STARTUP_FROM_APP
			coordinator = true;
			toHost.add(frame(0x45, 0xC0, 0x08));
			toHost.add(frame(0x45, 0xC0, 0x09));
			break;
		case 0x2410: // AF_INTER_PAN_CTL
			interPanChannel = p[0] == 1 ? p[1] : 0;
			if (interPanChannel == 0 && permitJoin)
				joinWaiting();
			break;
		case 0x2536: // ZDO_MGMT_PERMIT_JOIN_REQ
			permitJoin = p[2] != 0;
			toHost.add(frame(0x45, 0xB6, 0x00, 0x00, 0x00));
			if (permitJoin && interPanChannel == 0)
				joinWaiting();
			break;
		case 0x2501: // ZDO_IEEE_ADDR_REQ
			ieeeAddrRsp(u16(p, 0), p[2], p[3]);
			break;
		case 0x2502: { // ZDO_NODE_DESC_REQ
			Device d = network.get(u16(p, 2));
			if (d == null) { status = 0x02; break; }
			toHost.add(frame(cat(new byte[] { 0x45, (byte) 0x82, p[0], p[1], 0x00, p[2], p[3], 0x01, 0x40, (byte) 0x8E },
					le16(d.manuCode), new byte[] { 0x52 }, le16(0x80), le16(0), le16(0x80), new byte[] { 0x00 })));
			break;
		}
		case 0x2505: { // ZDO_ACTIVE_EP_REQ
			Device d = network.get(u16(p, 2));
			if (d == null) { status = 0x02; break; }
			byte[] eps = new byte[d.endpoints.size()];
			int i = 0;
			for (int ep : d.endpoints.keySet())
				eps[i++] = (byte) ep;
			toHost.add(frame(cat(new byte[] { 0x45, (byte) 0x85, p[0], p[1], 0x00, p[2], p[3], (byte) eps.length }, eps)));
			break;
		}
		case 0x2504: { // ZDO_SIMPLE_DESC_REQ
			Device d = network.get(u16(p, 2));
			int[][] ep = d == null ? null : d.endpoints.get(p[4] & 0xFF);
			if (ep == null) { status = 0x02; break; }
			byte[] desc = cat(new byte[] { p[4] }, le16(ep[0][0]), le16(ep[0][1]), new byte[] { 0x01, (byte) ep[1].length },
					clusters(ep[1]), new byte[] { (byte) ep[2].length }, clusters(ep[2]));
			toHost.add(frame(cat(new byte[] { 0x45, (byte) 0x84, p[0], p[1], 0x00, p[2], p[3], (byte) desc.length }, desc)));
			break;
		}
		case 0x2521: // ZDO_BIND_REQ
		case 0x2522: // ZDO_UNBIND_REQ
			toHost.add(frame(0x45, cmd1 == 0x21 ? 0xA1 : 0xA2, p[0] & 0xFF, p[1] & 0xFF, 0x00));
			break;
		case 0x2534: { // ZDO_MGMT_LEAVE_REQ
			int dst = u16(p, 0);
			if (dst == 0)
				network.clear();
			else
				network.remove(dst);
			toHost.add(frame(0x45, 0xB4, p[0] & 0xFF, p[1] & 0xFF, 0x00));
			break;
		}
		case 0x2401: // AF_DATA_REQUEST
			toHost.add(frame(0x44, 0x80, 0x00, p[3] & 0xFF, p[6] & 0xFF)); // AF_DATA_CONFIRM
			dataRequest(u16(p, 0), p[2] & 0xFF, p[3] & 0xFF, u16(p, 4), slice(p, 10, p[9] & 0xFF));
			break;
		case 0x2402: // AF_DATA_REQUEST_EXT, inter-PAN
			interPanRequest(p[0], le64(p, 1), slice(p, 20, u16(p, 18)));
			break;
		default:
			break;
		}
		return frame(cmd0 | 0x40, cmd1, status);
	}

	private void joinWaiting() {
		for (Device d : waitingToJoin)
			announce(d);
		waitingToJoin.clear();
	}

	private void announce(Device d) {
		network.put(d.nwk, d);
		toHost.add(frame(cat(new byte[] { 0x45, (byte) 0xC1 }, le16(d.nwk), le16(d.nwk), le64(d.ieee), new byte[] { (byte) 0x8E })));
	}

	private void ieeeAddrRsp(int nwk, byte reqType, byte startIndex) {
		long ieee;
		List<Integer> children = new ArrayList<Integer>();
		if (nwk == 0) {
			ieee = COORDINATOR_IEEE;
			if (reqType == 1)
				children.addAll(network.keySet());
		} else if (network.containsKey(nwk)) {
			ieee = network.get(nwk).ieee;
		} else {
			toHost.add(frame(0x45, 0x81, 0x81));
			return;
		}
		byte[] list = new byte[children.size() * 2];
		for (int i = 0; i < children.size(); i++)
			System.arraycopy(le16(children.get(i)), 0, list, i * 2, 2);
		toHost.add(frame(cat(new byte[] { 0x45, (byte) 0x81, 0x00 }, le64(ieee), le16(nwk),
				new byte[] { startIndex, (byte) children.size() }, list)));
	}

	private void dataRequest(int dst, int dstEp, int srcEp, int cluster, byte[] zcl) {
		List<Device> targets = new ArrayList<Device>();
		if (dst == 0xFFFF)
			targets.addAll(network.values());
		else if (network.containsKey(dst))
			targets.add(network.get(dst));
		for (Device d : targets) {
			byte[] rsp = d.zcl(dstEp, cluster, zcl);
			if (rsp != null)
				incomingMsg(d, dstEp, cluster, rsp);
		}
	}

	/** AF_INCOMING_MSG from a device endpoint to the hub's endpoint 0x10 */
	private void incomingMsg(Device d, int ep, int cluster, byte[] zcl) {
		toHost.add(frame(cat(new byte[] { 0x44, (byte) 0x81, 0x00, 0x00 }, le16(cluster), le16(d.nwk),
				new byte[] { (byte) ep, 0x10, 0x00, (byte) 0xFF, 0x00, 0, 0, 0, 0, zcl[1], (byte) zcl.length }, zcl)));
	}

	/** ZLL commissioning over inter-PAN: scan requests are answered, a reset makes the lamp join */
	private void interPanRequest(byte addrMode, long addr, byte[] zcl) {
		if (zcl.length < 7)
			return;
		for (Device lamp : new ArrayList<Device>(touchlinkLamps)) {
			if (lamp.channel != interPanChannel)
				continue;
			if (zcl[2] == 0x00) { // scan request
				byte[] zclRsp = cat(new byte[] { 0x19, zcl[1], 0x01 }, slice(zcl, 3, 4),
						new byte[] { 0x00, 0x01, (byte) (lamp.factoryNew ? 0x01 : 0x00) }, le16(0x10));
				toHost.add(frame(cat(new byte[] { 0x44, (byte) 0x82, 0x00, 0x00 }, le16(0x1000), new byte[] { 0x03 },
						le64(lamp.ieee), new byte[] { (byte) 0xFE }, le16(0x1234),
						new byte[] { 0x0B, 0x01, (byte) 0xFF, 0x00, 0, 0, 0, 0, zcl[1] }, le16(zclRsp.length), zclRsp)));
			} else if (zcl[2] == 0x07 && addrMode == 0x03 && addr == lamp.ieee) { // reset to factory new
				lamp.factoryNew = true;
				touchlinkLamps.remove(lamp);
				join(lamp);
			}
		}
	}

	// ******************* simulated device *******************

	/** A ZigBee device: endpoints with their clusters, attribute values, and the commands it got. */
	@DoNotInstrument
	public static class Device {
		public final int nwk;
		public final long ieee;
		public int manuCode = 0x100B;
		boolean factoryNew;
		int channel;
		private byte seq;
		/** ep -> {{profile, deviceId}, in clusters, out clusters} */
		final Map<Integer, int[][]> endpoints = new TreeMap<Integer, int[][]>();
		final Map<Long, byte[]> attributes = Collections.synchronizedMap(new TreeMap<Long, byte[]>());
		/** cluster commands received, as "cluster:command" in hex, e.g. "0006:01" for On */
		public final List<String> received = new CopyOnWriteArrayList<String>();

		public Device(int nwk, long ieee) {
			this.nwk = nwk;
			this.ieee = ieee;
		}

		public Device endpoint(int ep, int profile, int deviceId, int[] in, int[] out) {
			endpoints.put(ep, new int[][] { { profile, deviceId }, in, out });
			return this;
		}

		/** attribute value as ZCL data type followed by the value bytes */
		public Device attribute(int ep, int cluster, int attrId, int type, int... value) {
			byte[] v = new byte[value.length + 1];
			v[0] = (byte) type;
			for (int i = 0; i < value.length; i++)
				v[i + 1] = (byte) value[i];
			attributes.put(key(ep, cluster, attrId), v);
			return this;
		}

		public int getAttribute(int ep, int cluster, int attrId) {
			byte[] v = attributes.get(key(ep, cluster, attrId));
			return v == null ? -1 : v[1] & 0xFF;
		}

		static long key(int ep, int cluster, int attrId) {
			return ((long) ep << 32) | (cluster << 16) | attrId;
		}

		byte nextSeq() {
			return seq++;
		}

		/** handles a ZCL frame, returns the answer or null */
		byte[] zcl(int ep, int cluster, byte[] f) {
			int fc = f[0] & 0xFF;
			int i = (fc & 0x04) != 0 ? 3 : 1;
			byte seqNum = f[i++];
			int cmd = f[i++] & 0xFF;
			byte[] p = slice(f, i, f.length - i);
			boolean noDefaultRsp = (fc & 0x10) != 0;
			if ((fc & 0x03) == 1) {
				received.add(String.format("%04x:%02x", cluster, cmd));
				clusterCommand(ep, cluster, cmd, p);
				return noDefaultRsp ? null : new byte[] { 0x18, seqNum, 0x0B, (byte) cmd, 0x00 };
			}
			switch (cmd) {
			case 0x00: { // read attributes
				byte[] rsp = new byte[] { 0x18, seqNum, 0x01 };
				for (int a = 0; a + 1 < p.length; a += 2) {
					byte[] v = attributes.get(key(ep, cluster, u16(p, a)));
					rsp = v == null ? cat(rsp, slice(p, a, 2), new byte[] { (byte) 0x86 })
							: cat(rsp, slice(p, a, 2), new byte[] { 0x00 }, v);
				}
				return rsp;
			}
			case 0x02: // write attributes
				for (int a = 0; a + 3 < p.length;) {
					byte[] v = attributes.get(key(ep, cluster, u16(p, a)));
					int size = v == null ? p.length - a - 3 : v.length - 1;
					attributes.put(key(ep, cluster, u16(p, a)), slice(p, a + 2, size + 1));
					a += 3 + size;
				}
				return new byte[] { 0x18, seqNum, 0x04, 0x00 };
			case 0x06: // configure reporting
				return new byte[] { 0x18, seqNum, 0x07, 0x00 };
			default:
				return noDefaultRsp ? null : new byte[] { 0x18, seqNum, 0x0B, (byte) cmd, 0x00 };
			}
		}

		private void clusterCommand(int ep, int cluster, int cmd, byte[] p) {
			if (cluster == 0x0006 && cmd <= 0x02) { // off, on, toggle
				int on = cmd == 0x02 ? (getAttribute(ep, 6, 0) == 1 ? 0 : 1) : cmd;
				attribute(ep, 6, 0, 0x10, on);
			} else if (cluster == 0x0008 && (cmd == 0x00 || cmd == 0x04) && p.length > 0) { // move to level
				attribute(ep, 8, 0, 0x20, p[0] & 0xFF);
				if (cmd == 0x04)
					attribute(ep, 6, 0, 0x10, (p[0] & 0xFF) == 0 ? 0 : 1);
			} else if (cluster == 0x0300 && p.length > 1) { // colour: a move-to command sets its attributes and the colour mode
				if (cmd == 0x00 || cmd == 0x03 || cmd == 0x06) { // move to hue, to saturation, to both
					if (cmd != 0x03)
						attribute(ep, 0x300, 0, 0x20, p[0] & 0xFF);
					if (cmd != 0x00)
						attribute(ep, 0x300, 1, 0x20, p[cmd == 0x03 ? 0 : 1] & 0xFF);
					attribute(ep, 0x300, 8, 0x30, 0);
				} else if (cmd == 0x07 && p.length > 3) { // move to colour x, y
					attribute(ep, 0x300, 3, 0x21, p[0] & 0xFF, p[1] & 0xFF);
					attribute(ep, 0x300, 4, 0x21, p[2] & 0xFF, p[3] & 0xFF);
					attribute(ep, 0x300, 8, 0x30, 1);
				} else if (cmd == 0x0A) { // move to colour temperature
					attribute(ep, 0x300, 7, 0x21, p[0] & 0xFF, p[1] & 0xFF);
					attribute(ep, 0x300, 8, 0x30, 2);
				}
			}
		}
	}

	// ******************* bytes *******************

	private static byte[] frame(int... b) {
		byte[] f = new byte[b.length + 1];
		f[0] = (byte) (b.length - 2);
		for (int i = 0; i < b.length; i++)
			f[i + 1] = (byte) b[i];
		return f;
	}

	/** [cmd0, cmd1, payload] as an MT frame with its length */
	private static byte[] frame(byte[] b) {
		return cat(new byte[] { (byte) (b.length - 2) }, b);
	}

	private static byte[] payload(byte[] f) {
		return slice(f, 3, Math.min(f[0] & 0xFF, f.length - 3));
	}

	static byte[] slice(byte[] b, int from, int len) {
		byte[] r = new byte[Math.max(0, Math.min(len, b.length - from))];
		System.arraycopy(b, from, r, 0, r.length);
		return r;
	}

	static byte[] cat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts)
			n += p == null ? 0 : p.length;
		byte[] r = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			if (p == null)
				continue;
			System.arraycopy(p, 0, r, n, p.length);
			n += p.length;
		}
		return r;
	}

	static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
	}

	private static byte[] le16(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	private static byte[] le64(long v) {
		byte[] r = new byte[8];
		for (int i = 0; i < 8; i++)
			r[i] = (byte) (v >> (8 * i));
		return r;
	}

	private static long le64(byte[] b, int i) {
		long v = 0;
		for (int k = 7; k >= 0; k--)
			v = (v << 8) | (b[i + k] & 0xFF);
		return v;
	}

	private static byte[] clusters(int[] ids) {
		byte[] r = new byte[ids.length * 2];
		for (int i = 0; i < ids.length; i++)
			System.arraycopy(le16(ids[i]), 0, r, i * 2, 2);
		return r;
	}
}
