/*
 * Stand-in for a Z-Wave end device (a mains powered, always listening node) in radio range of the
 * hub's controller chip (ZwaveControllerChip). It has a device class (basic, generic, specific),
 * a manufacturer/product identity and a list of command classes, and answers the frames sent to
 * it for the classes it supports: Basic (20), Switch Binary (25), Switch All (27), Sensor Binary
 * (30), Manufacturer Specific (72) and Association (85). Its own reports go to the nodes in its
 * association group 1 (the lifeline the controller sets after inclusion).
 */
package com.valnofen.stubs.zwave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class ZwaveNode {

	private static final int CC_BASIC = 0x20;
	private static final int CC_SWITCH_BINARY = 0x25;
	private static final int CC_SWITCH_ALL = 0x27;
	private static final int CC_SENSOR_BINARY = 0x30;
	private static final int CC_MANUFACTURER_SPECIFIC = 0x72;
	private static final int CC_ASSOCIATION = 0x85;

	private static final int ASSOCIATION_GROUPS = 1;
	private static final int ASSOCIATION_MAX_NODES = 5;

	private final int basic;
	private final int generic;
	private final int specific;
	private final int manufacturerId;
	private final int productType;
	private final int productId;
	private final byte[] commandClasses;

	private int homeId;
	private int nodeId;
	/** level of the switch (0x00 off, 0xFF on) */
	private int level;
	private boolean sensorDetected;
	private final HashMap<Integer, TreeSet<Integer>> associations = new HashMap<Integer, TreeSet<Integer>>();

	public ZwaveNode(int basic, int generic, int specific, int manufacturerId, int productType,
			int productId, int... commandClasses) {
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
	}

	synchronized void leave() {
		this.homeId = 0;
		this.nodeId = 0;
		associations.clear();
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
		for (byte b : commandClasses) {
			if ((b & 0xFF) == cc) {
				return true;
			}
		}
		return false;
	}

	private void send(int dstNodeId, int... payload) {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			b[i] = (byte) payload[i];
		}
		ZwaveControllerChip.getInstance().fromNode(this, dstNodeId, b);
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
}
