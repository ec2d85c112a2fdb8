/*
 * Extends the V1 alarm control to the version-2 frame, which adds a source node, a status, a
 * Z-Wave alarm type and event, and optional event parameters. The first set or get call seeds a
 * second default, the Z-Wave alarm type, and single-argument calls fall back on it. Nodes are
 * stored under a combined key of Z-Wave type and alarm type, which findAlarmNode here expects.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwAlarmCmdCtrlV2 extends ZwAlarmCmdCtrlV1 {
	protected byte mDefaultZwAlarmType = UNKNOW_TYPE;
	/**
	 * Hides the private V1 field. V2 parsing updates only this one, and the overriding
	 * findCurAlarmNode returns it.
	 */
	private AlarmNode mCurAlarmNode = new AlarmNode();

	@Override
	public void create() {
		setVersion(ALARM_VERSION_V2);
		super.create();
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		boolean ret = ALARM_REPORT_V2 == method;
		if (ret) {
			int index = 0;
			// The payload needs at least seven bytes: alarm type, level, source node, status,
			// Z-Wave type, event and parameter count. With fewer, the indexing throws.
			byte alarmType = data[index++];
			byte level = data[index++];
			byte nodeId = data[index++];
			byte status = data[index++];
			byte zwAlarmType = data[index++];
			byte zwAlarmEvent = data[index++];
			byte[] zwAlarmPara = null;

			int paraCount = ByteUtils.getInteger(data[index++]);
			// Parameters are copied only when the count is positive and all of them are present.
			// For example, a count of 2 in a nine-byte payload copies bytes 7 and 8; otherwise the
			// parameters stay null.
			if (paraCount > 0 && data.length >= index + paraCount) {
				zwAlarmPara = new byte[paraCount];
				System.arraycopy(data, index++, zwAlarmPara, 0, paraCount);
			}
			mCurAlarmNode = new AlarmNode(alarmType, level, nodeId, status,
					zwAlarmType, zwAlarmEvent, zwAlarmPara);
			storeValue(mCurAlarmNode);
		}
		return ret;
	}

	@Override
	public void setDefaultType(byte defaultType) {
		super.setDefaultType(defaultType);
	}

	public void setDefaultAlarmInfo(byte defaultType, byte defaultZwAlarmType) {
		setDefaultType(defaultType);
		this.mDefaultZwAlarmType = defaultZwAlarmType;
	}

	/**
	 * Overloads rather than overrides the V1 method because it takes the V2 node type, so storing
	 * a V2 node uses this combined key.
	 */
	protected void storeValue(AlarmNode node) {
		mValues.put(node.getZwAlarmTypeAndType(), node);
	}

	@Override
	public void requestAlarmStatus(byte alarmType) {
		// Unlike V1, this does not seed the V1 default alarm type, so on V2 only setDefaultType or
		// setDefaultAlarmInfo fill it.
		requestAlarmStatus(alarmType, mDefaultZwAlarmType);
	}

	public void setAlarmStatus(byte status) {
		setAlarmStatus(mDefaultZwAlarmType, status);
	}

	public void setAlarmStatus(byte zwAlarmType, byte status) {
		// set default zwAlarmType
		if (UNKNOW_TYPE == mDefaultZwAlarmType) {
			mDefaultZwAlarmType = zwAlarmType;
		}
		setPacket(ALARM_SET_V2, zwAlarmType, status);
	}

	public void requestAlarmStatus(byte alarmType, byte zwAlarmType) {
		// set default zwAlarmType
		if (UNKNOW_TYPE == mDefaultZwAlarmType) {
			mDefaultZwAlarmType = zwAlarmType;
		}
		setPacket(ALARM_GET_V2, alarmType, zwAlarmType);
	}

	@Override
	public AlarmNode findAlarmNode(int zwAlarmTypeAndalarmType) {
		return (AlarmNode) mValues.get(zwAlarmTypeAndalarmType);
	}

	@Override
	public AlarmNode findCurAlarmNode() {
		return mCurAlarmNode;
	}

	public class AlarmNode extends ZwAlarmCmdCtrlV1.AlarmNode {
		protected byte zensorNetSourceNodeID;
		protected byte zwAlarmStatus;
		protected byte zwAlarmType;
		protected byte zwAlarmEvent;
		protected byte[] eventParameters;

		protected AlarmNode() {
			super();
		}

		protected AlarmNode(byte alarmType, byte level,
				byte zensorNetSourceNodeID, byte zwAlarmStatus,
				byte zwAlarmType, byte zwAlarmEvent, byte[] eventParameters) {
			super(alarmType, level);
			this.zensorNetSourceNodeID = zensorNetSourceNodeID;
			this.zwAlarmStatus = zwAlarmStatus;
			this.zwAlarmType = zwAlarmType;
			this.zwAlarmEvent = zwAlarmEvent;
			this.eventParameters = eventParameters;
		}

		public byte getZensorNetSourceNodeID() {
			return zensorNetSourceNodeID;
		}

		public byte getZwAlarmStatus() {
			return zwAlarmStatus;
		}

		public byte getZwAlarmType() {
			return zwAlarmType;
		}

		public int getZwAlarmTypeAndType() {
			// Z-Wave type 0x06 and alarm type 0x01 give 0x0601, which is 1537. Masking keeps
			// negative bytes from spreading sign bits into the key.
			return (zwAlarmType & 0xFF) << 8 | (alarmType & 0xFF);
		}

		public byte getZwAlarmEvent() {
			return zwAlarmEvent;
		}

		public byte[] getEventParameters() {
			return eventParameters;
		}

	}
}
