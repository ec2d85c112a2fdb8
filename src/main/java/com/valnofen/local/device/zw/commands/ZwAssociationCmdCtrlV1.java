/*
 * Association control that takes int group and node IDs and narrows them to bytes with
 * ByteUtils.getByte. It keeps only the most recent report, in flat fields rather than a per-group
 * map. Values stay at their defaults, with mNodeIds null, until the matching report has been
 * parsed.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwAssociationCmdCtrlV1 extends ZwBaseCmdControl {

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

	private int mMaxGroupSize;
	private int mMaxGroupNodeSize;
	private int mCurrentGroupId;
	private int mReportToFollows;

	private int[] mNodeIds;

	public ZwAssociationCmdCtrlV1() {
		super(COMMAND_ID);
	}

	public void requestAssociation(int goupId) {
		setPacket(ASSOCIATION_GET, ByteUtils.getByte(goupId));
	}

	public void requestMaxGroupSize() {
		setPacket(ASSOCIATION_GROUPINGS_GET);
	}

	/**
	 * No packet is sent for a null or empty node list. Otherwise the payload is the group byte
	 * followed by one byte per node.
	 */
	public void setAssociation(int groupId, int... nodeIDs) {
		if (nodeIDs == null || nodeIDs.length <= 0) {
			return;
		}
		byte[] data = new byte[nodeIDs.length + 1];
		int index = 0;
		data[index++] = ByteUtils.getByte(groupId);
		for (int nodeId : nodeIDs) {
			data[index++] = ByteUtils.getByte(nodeId);
		}
		setPacket(ASSOCIATION_SET, data);
	}

	public void removeAssociation(int groupId, int... nodeIDs) {
		if (nodeIDs == null || nodeIDs.length <= 0) {
			return;
		}
		byte[] data = new byte[nodeIDs.length + 1];
		int index = 0;
		data[index++] = ByteUtils.getByte(groupId);
		for (int nodeId : nodeIDs) {
			data[index++] = ByteUtils.getByte(nodeId);
		}
		setPacket(ASSOCIATION_REMOVE, data);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		boolean ret = true;
		switch (method) {
		case ASSOCIATION_REPORT:
			int index = 0;
			mCurrentGroupId = ByteUtils.getInteger(data[index++]);
			mMaxGroupNodeSize = ByteUtils.getInteger(data[index++]);
			mReportToFollows = ByteUtils.getInteger(data[index++]);
			// Needs at least three header bytes. With exactly three, the node list becomes an
			// empty array, not null; {2, 4, 0, 7} yields group 2, maximum 4 and node IDs {7}.
			int size = data.length - 3;
			mNodeIds = new int[size];
			for (int i = 0; i < size; i++) {
				mNodeIds[i] = ByteUtils.getInteger(data[index++]);
			}
			ret = true;
			break;
		case ASSOCIATION_GROUPINGS_REPORT:
			mMaxGroupSize = ByteUtils.getInteger(data[0]);
			ret = true;
			break;
		// Any other method leaves the stored values untouched and returns false.
		default:
			ret = false;
			break;
		}
		return ret;
	}

	public int getmMaxGroupSize() {
		return mMaxGroupSize;
	}

	public int getmMaxGroupNodeSize() {
		return mMaxGroupNodeSize;
	}

	/**
	 * Returns the stored array itself, which the next report replaces.
	 */
	public int[] getmNodeIds() {
		return mNodeIds;
	}

	public int getmCurrentGroupId() {
		return mCurrentGroupId;
	}

	public int getmReportToFollows() {
		return mReportToFollows;
	}

}
