/*
 * Stand-in for the hub's Z-Wave controller chip (a Serial API controller) and for the board MCU
 * that carries its frames to the host on the 4G hub (AlytJni.openSerial("")).
 *
 * MCU port: the host writes 0x23 n <Serial API frame>; the MCU hands the frame to the chip. The
 * host reads up to 5 packets of 130 bytes ([port type 0x03, length, up to 128 bytes]); the read
 * returns the number of packets. Each ACK/NAK byte or frame of the chip goes in its own packet.
 *
 * Serial API: frames 01 LEN TYPE FUNC data.. CS (CS = 0xFF ^ LEN ^ TYPE ^ FUNC ^ data). Every good
 * frame is ACKed (06), a bad checksum is NAKed (15). Functions: SendData (13), SendDataMulti (14),
 * MemoryGetId (20), SetDefault (42), AssignReturnRoute (46), DeleteReturnRoute (47), AddNode (4A),
 * RemoveNode (4B); the chip reports node frames with ApplicationCommandHandler (04) and node
 * information frames with ApplicationUpdate (49).
 *
 * The radio side is the list of ZwaveNode stand-ins in range: a node joins the network when its
 * button is pressed while the controller is in add mode, leaves it in remove mode, and answers
 * the frames the controller sends to it.
 */
package com.valnofen.stubs.zwave;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class ZwaveControllerChip {

	private static final int PACKET_SIZE = 130;
	private static final int PACKET_CONTENT = 128;
	private static final byte MCU_PORT_ZW = 0x03;
	private static final byte MCU_HOST_TO_ZW = 0x23;

	private static final int SOF = 0x01;
	private static final int ACK = 0x06;
	private static final int NAK = 0x15;
	private static final int REQ = 0x00;
	private static final int RES = 0x01;

	static final int FUNC_APPLICATION_COMMAND_HANDLER = 0x04;
	static final int FUNC_SEND_DATA = 0x13;
	static final int FUNC_SEND_DATA_MULTI = 0x14;
	static final int FUNC_MEMORY_GET_ID = 0x20;
	static final int FUNC_SET_DEFAULT = 0x42;
	static final int FUNC_ASSIGN_RETURN_ROUTE = 0x46;
	static final int FUNC_DELETE_RETURN_ROUTE = 0x47;
	static final int FUNC_APPLICATION_UPDATE = 0x49;
	static final int FUNC_ADD_NODE = 0x4A;
	static final int FUNC_REMOVE_NODE = 0x4B;

	private static final int MODE_ANY = 0x01;
	private static final int MODE_STOP = 0x05;
	private static final int STATUS_LEARN_READY = 0x01;
	private static final int STATUS_NODE_FOUND = 0x02;
	private static final int STATUS_ADDING_REMOVING_SLAVE = 0x03;
	private static final int STATUS_PROTOCOL_DONE = 0x05;
	private static final int STATUS_DONE = 0x06;
	private static final int UPDATE_STATE_NODE_INFO_RECEIVED = 0x84;

	private static final int TRANSMIT_COMPLETE_OK = 0x00;
	private static final int TRANSMIT_COMPLETE_NO_ACK = 0x01;

	private enum Mode { IDLE, ADDING, REMOVING }

	private static ZwaveControllerChip instance;

	public static synchronized ZwaveControllerChip getInstance() {
		if (instance == null) {
			instance = new ZwaveControllerChip();
		}
		return instance;
	}

	private final LinkedList<byte[]> toHost = new LinkedList<byte[]>();
	private final List<ZwaveNode> inRange = new ArrayList<ZwaveNode>();
	private final TreeMap<Integer, ZwaveNode> network = new TreeMap<Integer, ZwaveNode>();
	private final int ownNodeId = 1;
	private int homeId = 0xC25A7301;
	private Mode mode = Mode.IDLE;
	private int modeFuncId;
	/** node included by the running add, reported again with DONE when the host stops the add */
	private ZwaveNode added;

	/** Puts a node in radio range of the controller. */
	public synchronized void addNode(ZwaveNode node) {
		if (!inRange.contains(node)) {
			inRange.add(node);
		}
	}

	public synchronized int getHomeId() {
		return homeId;
	}

	public synchronized boolean isIncluded(ZwaveNode node) {
		return node.getHomeId() == homeId && network.get(node.getNodeId()) == node;
	}

	// ------------------------------------------------------------------ MCU port (AlytJni)

	/** Host -> MCU: one packet; returns the bytes taken. */
	public int write(byte[] buf, int size) {
		if (buf == null || size <= 0) {
			return 0;
		}
		if (size >= 2 && buf[0] == MCU_HOST_TO_ZW) {
			int n = Math.min(size - 2, buf[1] & 0xFF);
			byte[] frame = new byte[n];
			System.arraycopy(buf, 2, frame, 0, n);
			synchronized (this) {
				receiveFromHost(frame);
				notifyAll();
			}
		}
		return size;
	}

	/**
	 * MCU -> host: fills up to size/130 packets and returns their number, waiting a little for
	 * data like a serial read with a timeout; 0 when there is nothing to read.
	 */
	public synchronized int read(byte[] buf, int size) {
		if (toHost.isEmpty()) {
			try {
				wait(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int count = 0;
		int max = Math.min(5, size / PACKET_SIZE);
		while (count < max && !toHost.isEmpty()) {
			byte[] unit = toHost.removeFirst();
			int off = count * PACKET_SIZE;
			buf[off] = MCU_PORT_ZW;
			buf[off + 1] = (byte) unit.length;
			System.arraycopy(unit, 0, buf, off + 2, Math.min(unit.length, PACKET_CONTENT));
			count++;
		}
		return count;
	}

	// ------------------------------------------------------------------ Serial API

	private void queue(byte[] unit) {
		toHost.addLast(unit);
		notifyAll();
	}

	private void queueFrame(int type, int func, byte... data) {
		byte[] f = new byte[data.length + 5];
		f[0] = SOF;
		f[1] = (byte) (data.length + 3);
		f[2] = (byte) type;
		f[3] = (byte) func;
		System.arraycopy(data, 0, f, 4, data.length);
		byte cs = (byte) 0xFF;
		for (int i = 1; i < f.length - 1; i++) {
			cs ^= f[i];
		}
		f[f.length - 1] = cs;
		queue(f);
	}

	private void receiveFromHost(byte[] f) {
		if (f.length < 5 || f[0] != SOF) {
			return;
		}
		int len = f[1] & 0xFF;
		if (len < 3 || f.length < len + 2) {
			queue(new byte[] { NAK });
			return;
		}
		byte cs = (byte) 0xFF;
		for (int i = 1; i <= len; i++) {
			cs ^= f[i];
		}
		if (cs != f[len + 1]) {
			queue(new byte[] { NAK });
			return;
		}
		queue(new byte[] { ACK });
		if (f[2] != REQ) {
			return;
		}
		byte[] data = new byte[len - 3];
		System.arraycopy(f, 4, data, 0, data.length);
		switch (f[3] & 0xFF) {
		case FUNC_SEND_DATA:
			sendData(data);
			break;
		case FUNC_SEND_DATA_MULTI:
			sendDataMulti(data);
			break;
		case FUNC_MEMORY_GET_ID:
			queueFrame(RES, FUNC_MEMORY_GET_ID, (byte) (homeId >> 24), (byte) (homeId >> 16),
					(byte) (homeId >> 8), (byte) homeId, (byte) ownNodeId);
			break;
		case FUNC_SET_DEFAULT:
			setDefault(data);
			break;
		case FUNC_ASSIGN_RETURN_ROUTE:
			if (data.length >= 3) {
				queueFrame(RES, FUNC_ASSIGN_RETURN_ROUTE, (byte) 0x01);
				callback(FUNC_ASSIGN_RETURN_ROUTE, data[2], reachable(data[0] & 0xFF) != null);
			}
			break;
		case FUNC_DELETE_RETURN_ROUTE:
			if (data.length >= 2) {
				queueFrame(RES, FUNC_DELETE_RETURN_ROUTE, (byte) 0x01);
				callback(FUNC_DELETE_RETURN_ROUTE, data[1], reachable(data[0] & 0xFF) != null);
			}
			break;
		case FUNC_ADD_NODE:
			if (data.length >= 2) {
				addNode(data[0] & 0x0F, data[1] & 0xFF);
			}
			break;
		case FUNC_REMOVE_NODE:
			if (data.length >= 2) {
				removeNode(data[0] & 0x0F, data[1] & 0xFF);
			}
			break;
		default:
			// functions this controller does not know are only ACKed
			break;
		}
	}

	private void callback(int func, byte funcId, boolean ok) {
		if (funcId != 0) {
			queueFrame(REQ, func, funcId, (byte) (ok ? TRANSMIT_COMPLETE_OK : TRANSMIT_COMPLETE_NO_ACK));
		}
	}

	private ZwaveNode reachable(int nodeId) {
		ZwaveNode node = network.get(nodeId);
		if (node != null && node.getHomeId() == homeId && node.getNodeId() == nodeId && inRange.contains(node)) {
			return node;
		}
		return null;
	}

	private void sendData(byte[] data) {
		if (data.length < 4) {
			return;
		}
		int nodeId = data[0] & 0xFF;
		int len = data[1] & 0xFF;
		if (data.length < len + 4) {
			queueFrame(RES, FUNC_SEND_DATA, (byte) 0x00);
			return;
		}
		byte[] payload = new byte[len];
		System.arraycopy(data, 2, payload, 0, len);
		byte funcId = data[len + 3];
		queueFrame(RES, FUNC_SEND_DATA, (byte) 0x01);
		ZwaveNode node = reachable(nodeId);
		callback(FUNC_SEND_DATA, funcId, node != null);
		if (node != null) {
			node.receive(ownNodeId, payload);
		}
	}

	private void sendDataMulti(byte[] data) {
		if (data.length < 1) {
			return;
		}
		int n = data[0] & 0xFF;
		if (data.length < n + 4) {
			queueFrame(RES, FUNC_SEND_DATA_MULTI, (byte) 0x00);
			return;
		}
		int len = data[n + 1] & 0xFF;
		if (data.length < n + len + 4) {
			queueFrame(RES, FUNC_SEND_DATA_MULTI, (byte) 0x00);
			return;
		}
		byte[] payload = new byte[len];
		System.arraycopy(data, n + 2, payload, 0, len);
		byte funcId = data[n + len + 3];
		queueFrame(RES, FUNC_SEND_DATA_MULTI, (byte) 0x01);
		List<ZwaveNode> targets = new ArrayList<ZwaveNode>();
		for (int i = 0; i < n; i++) {
			ZwaveNode node = reachable(data[1 + i] & 0xFF);
			if (node != null) {
				targets.add(node);
			}
		}
		// multicast frames are not acknowledged by the nodes: the callback only says it went out
		callback(FUNC_SEND_DATA_MULTI, funcId, true);
		for (ZwaveNode node : targets) {
			node.receive(ownNodeId, payload);
		}
	}

	private void setDefault(byte[] data) {
		network.clear();
		// a controller reset leaves the old network: a new home id is drawn
		homeId = (homeId * 1103515245 + 12345) | 0xC0000000;
		mode = Mode.IDLE;
		added = null;
		if (data.length >= 1 && data[0] != 0) {
			queueFrame(REQ, FUNC_SET_DEFAULT, data[0]);
		}
	}

	/** funcId status nodeId len basic generic specific command-classes.. */
	private byte[] nodeInfo(int status, int funcId, ZwaveNode node) {
		byte[] cc = node.getCommandClasses();
		byte[] r = new byte[7 + cc.length];
		r[0] = (byte) funcId;
		r[1] = (byte) status;
		r[2] = (byte) node.getNodeId();
		r[3] = (byte) (3 + cc.length);
		r[4] = (byte) node.getBasic();
		r[5] = (byte) node.getGeneric();
		r[6] = (byte) node.getSpecific();
		System.arraycopy(cc, 0, r, 7, cc.length);
		return r;
	}

	private void addNode(int addMode, int funcId) {
		if (addMode == MODE_STOP) {
			if (mode == Mode.ADDING) {
				mode = Mode.IDLE;
				if (funcId != 0) {
					if (added != null) {
						queueFrame(REQ, FUNC_ADD_NODE, nodeInfo(STATUS_DONE, funcId, added));
					} else {
						queueFrame(REQ, FUNC_ADD_NODE, (byte) funcId, (byte) STATUS_DONE, (byte) 0, (byte) 0);
					}
				}
			}
			added = null;
		} else if (addMode >= MODE_ANY && addMode < MODE_STOP) {
			mode = Mode.ADDING;
			modeFuncId = funcId;
			added = null;
			if (funcId != 0) {
				queueFrame(REQ, FUNC_ADD_NODE, (byte) funcId, (byte) STATUS_LEARN_READY, (byte) 0, (byte) 0);
			}
		} else {
			// ADD_NODE_STOP_FAILED and other modes end the add without a report
			mode = Mode.IDLE;
			added = null;
		}
	}

	private void removeNode(int removeMode, int funcId) {
		if (removeMode == MODE_STOP) {
			if (mode == Mode.REMOVING) {
				mode = Mode.IDLE;
				if (funcId != 0) {
					queueFrame(REQ, FUNC_REMOVE_NODE, (byte) funcId, (byte) STATUS_DONE, (byte) 0, (byte) 0);
				}
			}
		} else if (removeMode >= MODE_ANY && removeMode < MODE_STOP) {
			mode = Mode.REMOVING;
			modeFuncId = funcId;
			if (funcId != 0) {
				queueFrame(REQ, FUNC_REMOVE_NODE, (byte) funcId, (byte) STATUS_LEARN_READY, (byte) 0, (byte) 0);
			}
		} else {
			mode = Mode.IDLE;
		}
	}

	private int freeNodeId() {
		for (int id = ownNodeId + 1; id <= 232; id++) {
			if (!network.containsKey(id)) {
				return id;
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------ radio side (ZwaveNode)

	/** The node's button was pressed: it sends its node information frame. */
	synchronized void buttonPressed(ZwaveNode node) {
		addNode(node);
		switch (mode) {
		case ADDING:
			if (node.getHomeId() != 0 || added != null) {
				// a node of a network only answers its own controller
				break;
			}
			queueFrame(REQ, FUNC_ADD_NODE, (byte) modeFuncId, (byte) STATUS_NODE_FOUND, (byte) 0, (byte) 0);
			int id = freeNodeId();
			if (id == 0) {
				queueFrame(REQ, FUNC_ADD_NODE, (byte) modeFuncId, (byte) 0x07, (byte) 0, (byte) 0);
				mode = Mode.IDLE;
				break;
			}
			node.join(homeId, id);
			network.put(id, node);
			added = node;
			queueFrame(REQ, FUNC_ADD_NODE, nodeInfo(STATUS_ADDING_REMOVING_SLAVE, modeFuncId, node));
			queueFrame(REQ, FUNC_ADD_NODE, (byte) modeFuncId, (byte) STATUS_PROTOCOL_DONE, (byte) id, (byte) 0);
			break;
		case REMOVING:
			if (node.getHomeId() == 0) {
				break;
			}
			queueFrame(REQ, FUNC_REMOVE_NODE, (byte) modeFuncId, (byte) STATUS_NODE_FOUND, (byte) 0, (byte) 0);
			queueFrame(REQ, FUNC_REMOVE_NODE, nodeInfo(STATUS_ADDING_REMOVING_SLAVE, modeFuncId, node));
			int oldId = node.getNodeId();
			if (node.getHomeId() == homeId && network.get(oldId) == node) {
				network.remove(oldId);
			}
			node.leave();
			queueFrame(REQ, FUNC_REMOVE_NODE, (byte) modeFuncId, (byte) STATUS_DONE, (byte) oldId, (byte) 0);
			mode = Mode.IDLE;
			break;
		default:
			if (reachable(node.getNodeId()) == node) {
				byte[] info = nodeInfo(UPDATE_STATE_NODE_INFO_RECEIVED, 0, node);
				byte[] update = new byte[info.length - 1];
				System.arraycopy(info, 1, update, 0, update.length);
				queueFrame(REQ, FUNC_APPLICATION_UPDATE, update);
			}
			break;
		}
	}

	/** A frame of a node on the radio; the controller takes the ones addressed to it. */
	synchronized void fromNode(ZwaveNode node, int dstNodeId, byte[] payload) {
		if (dstNodeId != ownNodeId || reachable(node.getNodeId()) != node) {
			return;
		}
		byte[] data = new byte[payload.length + 3];
		data[0] = 0x00; // rxStatus: single cast
		data[1] = (byte) node.getNodeId();
		data[2] = (byte) payload.length;
		System.arraycopy(payload, 0, data, 3, payload.length);
		queueFrame(REQ, FUNC_APPLICATION_COMMAND_HANDLER, data);
	}
}
