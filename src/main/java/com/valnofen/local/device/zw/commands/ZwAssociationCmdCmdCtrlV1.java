/*
 * Sends Association GET, SET, REMOVE and GROUPINGS GET packets and decodes their reports into
 * nodes keyed by group id, plus the device's group count. The group id of the last get, set or
 * remove call is kept and takes part in equals. Two controllers therefore match only when they
 * target the same group and the base comparison agrees. The newest report is also kept for
 * findCurAssociationNode.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

public class ZwAssociationCmdCmdCtrlV1 extends ZwBaseCmdControl {

	public final static byte COMMAND_ID = (byte) 0x85;

	public final static byte ASSOCIATION_VERSION = 1;
	public final static byte ASSOCIATION_SET = 0X01;
	public final static byte ASSOCIATION_GET = 0X02;
	public final static byte ASSOCIATION_REPORT = 0X03;
	public final static byte ASSOCIATION_REMOVE = 0X04;
	public final static byte ASSOCIATION_GROUPINGS_GET = 0X05;
	public final static byte ASSOCIATION_GROUPINGS_REPORT = 0X06;

	public final static byte ASSOCIATION_VERSION_V2 = 2;
	public final static byte ASSOCIATION_SET_V2 = 0X01;
	public final static byte ASSOCIATION_GET_V2 = 0X02;
	public final static byte ASSOCIATION_REPORT_V2 = 0X03;
	public final static byte ASSOCIATION_REMOVE_V2 = 0X04;
	public final static byte ASSOCIATION_GROUPINGS_GET_V2 = 0X05;
	public final static byte ASSOCIATION_GROUPINGS_REPORT_V2 = 0X06;
	public final static byte ASSOCIATION_SPECIFIC_GROUP_GET_V2 = 0X0B;
	public final static byte ASSOCIATION_SPECIFIC_GROUP_REPORT_V2 = 0X0C;

	protected int mMaxGroupSize;
	/**
	 * Last group targeted by a request. Parsed reports never change it.
	 */
	protected byte mSetGroupId;

	private AssociationNode mCurAssociationNode = new AssociationNode();

	/**
	 * A later report for the same group replaces the earlier node, even when reportToFollows
	 * announced more reports.
	 */
	protected HashMap<Byte, AssociationNode> mValues = new HashMap<Byte, ZwAssociationCmdCmdCtrlV1.AssociationNode>();

	public ZwAssociationCmdCmdCtrlV1() {
		super(COMMAND_ID);
	}

	public void requestAssociation(byte goupId) {
		mSetGroupId = goupId;
		setPacket(ASSOCIATION_GET, goupId);
	}

	public void requestMaxGroupSize() {
		setPacket(ASSOCIATION_GROUPINGS_GET);
	}

	/**
	 * Returns without sending when no node IDs are given. The payload is the group followed by one
	 * byte per node, so group 1 with nodes 2 and 3 gives {1, 2, 3}.
	 */
	public void setAssociation(byte groupId, int... nodeIDs) {
		if (nodeIDs == null || nodeIDs.length <= 0) {
			return;
		}
		byte[] data = new byte[nodeIDs.length + 1];
		int index = 0;
		data[index++] = groupId;
		for (int nodeId : nodeIDs) {
			data[index++] = ByteUtils.getByte(nodeId);
		}
		mSetGroupId = groupId;
		setPacket(ASSOCIATION_SET, data);
	}

	public void removeAssociation(byte groupId, int... nodeIDs) {
		if (nodeIDs == null || nodeIDs.length <= 0) {
			return;
		}
		byte[] data = new byte[nodeIDs.length + 1];
		int index = 0;
		data[index++] = groupId;
		for (int nodeId : nodeIDs) {
			data[index++] = ByteUtils.getByte(nodeId);
		}
		mSetGroupId = groupId;
		setPacket(ASSOCIATION_REMOVE, data);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		boolean ret = false;
		switch (method) {
		case ASSOCIATION_REPORT:
			int index = 0;
			// The report layout is group, maximum nodes, reports to follow, then node IDs, so at
			// least three bytes are required.
			byte groupId = data[index++];
			int maxGroupNodeSize = ByteUtils.getInteger(data[index++]);
			byte reportToFollows = data[index++];
			byte[] nodeIds = null;
			// Everything after the three header bytes is a node ID, so {1, 5, 0, 2, 3} gives nodes
			// {2, 3}. A bare header leaves nodeIds null.
			int size = data.length - 3;
			if (size > 0) {
				nodeIds = new byte[size];
				System.arraycopy(data, index, nodeIds, 0, size);
			}
			AssociationNode node = new AssociationNode(groupId, maxGroupNodeSize, nodeIds, reportToFollows);
			addValue(node);
			mCurAssociationNode = node;
			ret = true;
			break;
		case ASSOCIATION_GROUPINGS_REPORT:
			// The first byte holds the number of groupings the device reports.
			mMaxGroupSize = ByteUtils.getInteger(data[0]);
			ret = true;
			break;
		}
		return ret;
	}

	protected void addValue(AssociationNode node) {
		mValues.put(node.groupId, node);
	}

	public int getmMaxGroupSize() {
		return mMaxGroupSize;
	}

	public AssociationNode findCurAssociationNode() {
		return mCurAssociationNode;
	}

	public AssociationNode findAssociationNode(byte groupId) {
		return mValues.get(groupId);
	}

	@Override
	public boolean equals(Object o) {

		boolean ret = false;
		if (o instanceof ZwAssociationCmdCmdCtrlV1) {
			ZwAssociationCmdCmdCtrlV1 ctrl = (ZwAssociationCmdCmdCtrlV1) o;
			// Any object that is not of this type, null included, compares unequal.
			ret = ctrl.mSetGroupId == mSetGroupId && super.equals(o);
		}

		return ret;

	}

	public class AssociationNode {
		protected byte groupId;
		protected int maxGroupNodeSize;
		protected byte[] nodeIds;
		protected byte reportToFollows;

		protected AssociationNode() {

		}

		protected AssociationNode(byte groupId, int maxGroupNodeSize, byte[] nodeIds, byte reportToFollows) {
			super();
			this.groupId = groupId;
			this.maxGroupNodeSize = maxGroupNodeSize;
			this.nodeIds = nodeIds;
			this.reportToFollows = reportToFollows;
		}

		public int getMaxGroupNodeSize() {
			return maxGroupNodeSize;
		}

		public byte[] getNodeIds() {
			return nodeIds;
		}

		public byte getGroupId() {
			return groupId;
		}

		public byte getReportToFollows() {
			return reportToFollows;
		}
	}

}
