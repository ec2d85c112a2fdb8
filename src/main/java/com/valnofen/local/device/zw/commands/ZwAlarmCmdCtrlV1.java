/*
 * Builds Alarm GET packets and decodes Alarm REPORT frames, keeping the newest report and one node
 * per alarm type. The default alarm type starts at the -1 sentinel. The first explicit request or
 * the first parsed report fills it, and requestDefaultAlarm then reuses it.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

public class ZwAlarmCmdCtrlV1 extends ZwBaseCmdControl {

	public final static byte COMMAND_ID = 0x71;

	public final static byte ALARM_VERSION = 1;
	public final static byte ALARM_REPORT = 0x5;
	public final static byte ALARM_GET = 0x4;

	public final static byte ALARM_VERSION_V2 = 2;
	public final static byte ALARM_REPORT_V2 = 0x5;
	public final static byte ALARM_GET_V2 = 0x4;
	public final static byte ALARM_SET_V2 = 0x6;
	public final static byte ALARM_TYPE_SUPPORTED_GET_V2 = 0x7;
	public final static byte ALARM_TYPE_SUPPORTED_REPORT_V2 = 0x8;

	/**
	 * Sentinel meaning no default yet. An alarm type of 0xFF is the same byte, so setting it as
	 * the default looks unset, and a later request or report replaces it.
	 */
	protected final static byte UNKNOW_TYPE = -1;

	private byte mDefaultAlarmType = UNKNOW_TYPE;

	/**
	 * Keyed by ByteUtils.getInteger of the alarm type. A later report for the same type replaces
	 * the earlier node.
	 */
	protected HashMap<Integer, AlarmNode> mValues = new HashMap<Integer, ZwAlarmCmdCtrlV1.AlarmNode>();

	private AlarmNode mCurAlarmNode = new AlarmNode();

	public ZwAlarmCmdCtrlV1() {
		super(COMMAND_ID);
	}

	public void setDefaultType(byte defaultType) {
		this.mDefaultAlarmType = defaultType;
	}

	public void requestDefaultAlarm() {
		requestAlarmStatus(mDefaultAlarmType);
	}

	public void requestAlarmStatus(byte alarmType) {
		// set default type
		if (UNKNOW_TYPE == mDefaultAlarmType) {
			mDefaultAlarmType = alarmType;
		}
		setPacket(ALARM_GET, alarmType);
	}

	protected void storeValue(AlarmNode node) {
		mValues.put(ByteUtils.getInteger(node.getAlarmType()), node);
	}

	public AlarmNode findAlarmNode(int alarmType) {
		// The mask maps both -123 and 133 to key 133.
		return mValues.get(alarmType & 0xFF);
	}

	public AlarmNode findCurAlarmNode() {
		return mCurAlarmNode;
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		// Only REPORT is decoded, with the type byte first and the level byte second. For any
		// other method nothing changes and false is returned.
		boolean ret = ALARM_REPORT == method;
		if (ret) {
			try {
				// no default type
				if (UNKNOW_TYPE == mDefaultAlarmType) {
					mDefaultAlarmType = data[0];
				}
				mCurAlarmNode = new AlarmNode(data[0], data[1]);
				storeValue(mCurAlarmNode);
			} catch (Exception e) {
				e.toString();
			}
		}
		return ret;
	}

	public class AlarmNode {
		protected byte alarmType;
		protected byte level;

		protected AlarmNode() {

		}

		protected AlarmNode(byte alarmType, byte level) {
			super();
			this.alarmType = alarmType;
			this.level = level;
		}

		public byte getAlarmType() {
			return alarmType;
		}

		public byte getLevel() {
			return level;
		}

	}
}
