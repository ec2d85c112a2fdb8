/*
 * Parses the incoming data message frame (type 0x44, ID 0x81) into group, cluster, source node and
 * endpoint, plus a copy of the message payload.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

/**
 * 命令类型:0x44, 命令ID:0x81 ，因此命令类型ID为: 0x4481
 */
public class ZB_AREQIncomingMsg extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x44; // 命令类型

	private static final byte COMMAND_ID = (byte) 0x81; // 命令ID

	public static final int COMMAND_TYPE_ID = (COMMAND_TYPE & 0x00FF) << 8
			| (COMMAND_ID & 0x00FF);

	private byte mEp;
	private int mNodeId;
	private int mClusterId;
	private int mGroupId;
	private byte[] contentPack;

	protected ZB_AREQIncomingMsg() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	@Override
	protected byte[] packCommandContent() {
		// 内容为空
		return null;
	}

	/**
	 * Fixed header: group 2–3, cluster 4–5, source node 6–7 and endpoint 8, with bytes 9–17
	 * skipped unread.
	 */
	@Override
	protected boolean parserCommandContent(byte[] content) {
		boolean isOK = true;
		try {
			int index = 2;

			// 索引2/3为group id
			mGroupId = ByteUtils.getInteger(content[index++], content[index++]);
			// 索引4/5为cluster id
			mClusterId = ByteUtils.getInteger(content[index++],
					content[index++]);
			// 索引6/7为src addr，即NodeID
			mNodeId = ByteUtils.getInteger(content[index++], content[index++]);
			// 索引8为source endpoint，即EP
			mEp = content[index++];

			// 索引18（需要加上其它9个索引，因为中间部分不需要）
			index += 9;
			// Byte 18 holds the payload length and the payload starts at 19. A length past the end
			// of the frame throws in arraycopy, and the parse then fails with the header fields
			// already set.
			int contentLen = ByteUtils.getInteger(content[index++]);
			contentPack = new byte[contentLen];
			System.arraycopy(content, index, contentPack, 0, contentLen);

		} catch (Exception ex) {
			isOK = false;
			Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID
					+ " failed: " + ex.toString());
		}
		return isOK;
	}

	public byte[] getContent() {
		return contentPack;
	}

	public int getNodeId() {
		return mNodeId;
	}

	public int getClusterId() {
		return mClusterId;
	}

	/**
	 * Overwrites the parsed cluster ID, which getClusterId then returns instead.
	 */
	public void setClusterId(int mClusterId) {
		this.mClusterId = mClusterId;
	}

	public byte getEp() {
		return mEp;
	}

	@Override
	public int getSourceDeviceNodeId() {
		return mNodeId;
	}

	@Override
	public boolean isLocalSerialFrame() {
		return false;
	}
}
