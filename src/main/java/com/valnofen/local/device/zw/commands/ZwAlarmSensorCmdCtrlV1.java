package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Control for the sensor alarm command class 0x9C.
 */
public class ZwAlarmSensorCmdCtrlV1 extends ZwBaseCmdControl {

	public final static byte COMMAND_ID = (byte) 0x9C;

	// version
	public final static byte SENSOR_ALARM_VERSION = 1;

	/**
	 * get sensor status method value
	 */
	public final static byte SENSOR_ALARM_GET = 1;
	/**
	 * report sensor status method value
	 */
	public final static byte SENSOR_ALARM_REPORT = 2;
	/**
	 * get supprot sensor type by device
	 */
	public final static byte SENSOR_ALARM_SUPPORTED_GET = 3;
	/**
	 * report supported sensor types
	 */
	public final static byte SENSOR_ALARM_SUPPORTED_REPORT = 4;

	/**
	 * sensor type
	 */
	public static final byte SENSOR_TYPE_GPA = 0; // Alarm Type: General Purpose
	// (Alarm sensor type 'GPA')
	public static final byte SENSOR_TYPE_SA = 1; // Alarm Type:Smoke Alarm
	// (Alarm sensor type 'SA')
	public static final byte SENSOR_TYPE_C0A = 2; // Alarm Type: Carbon Monoxide
	// (Alarm sensor type
	// 'CO_Alarm')
	public static final byte SENSOR_TYPE_CO2A = 3; // Alarm Type: CarbonDioxid
	// (Alarm sensor type
	// 'CO2_Alarm')
	public static final byte SENSOR_TYPE_HA = 4; // Heat Alarm (Alarm sensor
	// type 'Heat_Alarm')
	public static final byte SENSOR_TYPE_WLA = 5; // Alarm Type: Water Leak
	// (Alarm sensor type
	// 'Water_leak')
	/**
	 * sensor status
	 */
	public static final byte ALARM_STATUS_NO_ALARM = 0; // Status: No Alarm
	// (Alarm sensor status 'No
	// alarm')
	public static final byte ALARM_STATUS_ALARM = -1; // Status: Alarm (Alarm
	// sensor status 'Alarm')

	protected byte mSetSenserType;

	protected List<Byte> supportTypes;

	/**
	 * Holds the latest report per sensor type; a newer report of the same type replaces the old
	 * one.
	 */
	protected HashMap<Byte, AlarmSensorNode> mValues = new HashMap<Byte, ZwAlarmSensorCmdCtrlV1.AlarmSensorNode>();

	private AlarmSensorNode mCurNode = new AlarmSensorNode();

	public ZwAlarmSensorCmdCtrlV1() {
		super(COMMAND_ID);
	}

	public void requestAlarmSensorType() {
		setPacket(SENSOR_ALARM_SUPPORTED_GET);
	}

	protected void addValues(AlarmSensorNode node) {
		mValues.put(node.sensorType, node);
	}

	public AlarmSensorNode findSensorNode(byte sensorType) {
		return mValues.get(sensorType);
	}

	public AlarmSensorNode findCurSensorNode() {
		return mCurNode;
	}

	public void requestAlarmSensorStatus() {
		// Sends -1 (0xFF) as the sensor type.
		requestAlarmSensorStatus((byte) -1);
	}

	public void requestAlarmSensorStatus(byte sensorType) {
		// Kept so equals can tell apart controls that asked for different sensor types.
		mSetSenserType = sensorType;
		setPacket(SENSOR_ALARM_GET, sensorType);
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {

		boolean ret = false;
		switch (method) {
		case SENSOR_ALARM_REPORT:
			int index = 0;
			// Layout: type, node id, state, then two time bytes passed to getInteger low byte
			// first; index is 3 here, so data[4] and data[3] are read.
			AlarmSensorNode node = new AlarmSensorNode(data[index++],
					data[index++], data[index++],
					ByteUtils.getInteger(data[index + 1], data[index]));
			mCurNode = node;
			addValues(mCurNode);
			ret = true;
			break;
		case SENSOR_ALARM_SUPPORTED_REPORT:
			List<Byte> list = new LinkedList<Byte>();
			// Byte 0 is skipped; each later byte is a bitmask where bit k of byte i gives type
			// (i-1)*8+k, e.g. data[2]=0x05 gives types 8 and 10.
			for (int i = 1; i < data.length; i++) {
				int e = (data[i]) & 0xFF;
				int k = 0;
				while (e > 0) {
					if ((e & 0x01) == 0x01) {
						list.add((byte) (((i - 1) << 3) + k));
					}
					k++;
					e >>= 1;
				}

			}
			// An empty bitmask keeps the previous supported list rather than clearing it.
			if (list.size() > 0) {
				supportTypes = list;
			}
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public boolean equals(Object o) {

		boolean ret = false;
		if (o instanceof ZwAlarmSensorCmdCtrlV1) {
			ZwAlarmSensorCmdCtrlV1 ctrl = (ZwAlarmSensorCmdCtrlV1) o;
			// Equal only when both the base state and the requested sensor type match.
			ret = ctrl.mSetSenserType == mSetSenserType && super.equals(o);
		}

		return ret;
	}

	public class AlarmSensorNode {
		protected byte sensorType;
		protected byte nodeId;
		protected byte sensorState;
		protected int timeSeconds;

		protected AlarmSensorNode() {

		}

		protected AlarmSensorNode(byte sensorType, byte nodeId,
				byte sensorState, int timeSeconds) {
			super();
			this.sensorType = sensorType;
			this.nodeId = nodeId;
			this.sensorState = sensorState;
			this.timeSeconds = timeSeconds;
		}

		public byte getSensorType() {
			return sensorType;
		}

		public byte getNodeId() {
			return nodeId;
		}

		public byte getSensorState() {
			return sensorState;
		}

		public int getTimeSeconds() {
			return timeSeconds;
		}

	}

}
