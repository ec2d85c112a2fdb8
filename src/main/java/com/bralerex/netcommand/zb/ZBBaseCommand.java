package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.BaseCommand;
import com.bralerex.devices.zb_devices.ZBEndpoint;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;

import java.util.ArrayList;

/**
 * ZCL命令基类: one object per cluster of an endpoint. It builds the ZCL frame that ZB_SREQSendData
 * sends (header fields through the getters, payload through pack) and parses the ZCL frames the
 * device sends back, handing each record to the parser hooks of the subclass.
 */
public abstract class ZBBaseCommand extends BaseCommand {

	/** ZCL profile-wide commands */
	private static final byte ZCL_CMD_READ = 0x00;
	private static final byte ZCL_CMD_READ_RSP = 0x01;
	private static final byte ZCL_CMD_WRITE = 0x02;
	private static final byte ZCL_CMD_CONFIG_REPORT = 0x06;
	private static final byte ZCL_CMD_READ_REPORT_CFG = 0x08;
	private static final byte ZCL_CMD_REPORT = 0x0A;
	private static final byte ZCL_CMD_DEFAULT_RSP = 0x0B;

	/** 帧控制位 */
	private static final int FC_SPECIFIC = 0x01;
	private static final int FC_MANU_SPECIFIC = 0x04;

	private static final int ZCL_STATUS_SUCCESS = 0x00;

	/** 事务序号，所有命令共用 */
	private static int sSeqNum = 1;

	private final int mClusterId;
	protected ZBEndpoint ep;
	private ZBCommandListener mListener;

	// 待发送的命令
	private byte mMethod;
	private boolean isSpecific;
	private boolean isDirection;
	private boolean isDisableDefaultRsp;
	private int mManuCode;
	private byte mSeqNum;
	private byte mOption = 0x00;
	private byte[] mData;
	private ArrayList<Integer> mReadAttrIds = new ArrayList<Integer>();
	private boolean isPacked = true;

	// 最后收到的命令
	private int mCurrentAttrId = -1;
	private int mCurrentClusterId = -1;
	private byte mCurrentMethod;
	private byte[] mSpecificCmdContent;

	public ZBBaseCommand(int clusterId) {
		mClusterId = clusterId;
	}

	/**
	 * 根据cluster id创建命令; null for a cluster without a command class.
	 */
	public static ZBBaseCommand createBaseCommand(int clusterId) {
		switch (clusterId) {
		case ZBBasicCmds.COMMAND_ID:
			return new ZBBasicCmds();
		case ZBPowerConfigurationCmds.COMMAND_ID:
			return new ZBPowerConfigurationCmds();
		case ZBIdentifyCmds.COMMAND_ID:
			return new ZBIdentifyCmds();
		case ZBGenOnOffCmds.COMMAND_ID:
			return new ZBGenOnOffCmds();
		case ZBGenOnOffSwitchCfg.COMMAND_ID:
			return new ZBGenOnOffSwitchCfg();
		case ZBGenLevelControlCmds.COMMAND_ID:
			return new ZBGenLevelControlCmds();
		case ZBIRCmds.COMMAND_ID:
			return new ZBIRCmds();
		case ZBGreenPowerCmds.CLUSTER_ID:
			return new ZBGreenPowerCmds();
		case ZBDoorLockCmds.COMMAND_ID:
			return new ZBDoorLockCmds();
		case ZBWindowCoveringCmds.COMMAND_ID:
			return new ZBWindowCoveringCmds();
		case ZBColorControlCmds.COMMAND_ID:
			return new ZBColorControlCmds();
		case ZBTemperatureCfgCmds.COMMAND_ID:
			return new ZBTemperatureCfgCmds();
		case ZBRelativeHumidityCmds.COMMAND_ID:
			return new ZBRelativeHumidityCmds();
		case ZBZoneIASCmds.COMMAND_ID:
			return new ZBZoneIASCmds();
		case ZBZoneWDCmds.COMMAND_ID:
			return new ZBZoneWDCmds();
		case ZBSimpleMeterCmds.COMMAND_ID:
			return new ZBSimpleMeterCmds();
		case ZBElectrinicCmds.COMMAND_ID:
			return new ZBElectrinicCmds();
		case ZBNetvoxIASCmds.COMMAND_ID:
			return new ZBNetvoxIASCmds();
		default:
			return null;
		}
	}

	/**
	 * 关联端点，之后命令才能发送
	 */
	public void prepare(ZBEndpoint endpoint) {
		ep = endpoint;
	}

	public void setOnZBCommandListener(ZBCommandListener listener) {
		mListener = listener;
	}

	// ******************* 组帧 *******************

	/** cluster id */
	public int getCommandId() {
		return mClusterId;
	}

	/** ZCL命令号 */
	public byte getCommandMethod() {
		return mMethod;
	}

	public boolean isSpecific() {
		return isSpecific;
	}

	public boolean isDirection() {
		return isDirection;
	}

	public boolean isDisableDefaultRsp() {
		return isDisableDefaultRsp;
	}

	/** 0 when the command is not manufacturer specific */
	public int getManueCode() {
		return mManuCode;
	}

	public byte getSeqNum() {
		return mSeqNum;
	}

	public byte getOption() {
		return mOption;
	}

	/**
	 * ZCL payload after the header. Reads built since the last pack go out together in one frame.
	 */
	public byte[] pack() {
		isPacked = true;
		if (mMethod == ZCL_CMD_READ && !isSpecific) {
			byte[] data = new byte[mReadAttrIds.size() << 1];
			for (int i = 0; i < mReadAttrIds.size(); i++) {
				byte[] id = ByteUtils.getBytes(mReadAttrIds.get(i));
				data[i << 1] = id[0];
				data[(i << 1) + 1] = id[1];
			}
			mData = data;
		}
		return mData;
	}

	private void setCommand(int manuCode, byte seqNum, boolean specific, boolean direction,
			boolean disableDefaultRsp, byte method, byte[] data) {
		mManuCode = manuCode;
		mSeqNum = seqNum;
		isSpecific = specific;
		isDirection = direction;
		isDisableDefaultRsp = disableDefaultRsp;
		mMethod = method;
		mData = data;
		isPacked = false;
	}

	private static synchronized byte nextSeqNum() {
		return ByteUtils.getByte(sSeqNum++);
	}

	protected void readCommand(int... attrIds) {
		readCommand(0, false, false, attrIds);
	}

	/**
	 * 读属性; a read that follows an unsent read of the same kind adds its ids to it.
	 */
	protected void readCommand(int manuCode, boolean direction, boolean disableDefaultRsp, int... attrIds) {
		if (isPacked || mMethod != ZCL_CMD_READ || isSpecific || mManuCode != manuCode
				|| isDirection != direction || isDisableDefaultRsp != disableDefaultRsp) {
			mReadAttrIds.clear();
			setCommand(manuCode, nextSeqNum(), false, direction, disableDefaultRsp, ZCL_CMD_READ, null);
		}
		for (int attrId : attrIds) {
			mReadAttrIds.add(attrId);
		}
	}

	/**
	 * cluster命令, client to server
	 */
	protected void setSpecificCommand(byte cmd, byte... data) {
		setCommand(0, nextSeqNum(), true, false, false, cmd, data);
	}

	protected void setCommandInfo(int manuCode, byte seqNum, boolean specific, boolean direction,
			boolean disableDefaultRsp, byte cmd, byte... data) {
		setCommand(manuCode, seqNum, specific, direction, disableDefaultRsp, cmd, data);
	}

	protected void writeCommand(WriteNode node) {
		writeAttriCommand(0, false, false, node);
	}

	/** 写属性: attribute id, data type, value */
	protected void writeAttriCommand(int manuCode, boolean direction, boolean disableDefaultRsp, WriteNode node) {
		byte[] value = node.data != null ? node.data : new byte[0];
		byte[] data = new byte[3 + value.length];
		byte[] id = ByteUtils.getBytes(node.attrId);
		data[0] = id[0];
		data[1] = id[1];
		data[2] = node.dataType;
		System.arraycopy(value, 0, data, 3, value.length);
		setCommand(manuCode, nextSeqNum(), false, direction, disableDefaultRsp, ZCL_CMD_WRITE, data);
	}

	/**
	 * 配置上报: a reported attribute (direction false) carries type, intervals and reportable change,
	 * a received one (direction true) its timeout.
	 */
	protected void configueReportCommand(int manuCode, boolean direction, boolean disableDefaultRsp, ConfigureNode node) {
		byte[] change = node.reportableChange != null ? node.reportableChange : new byte[0];
		byte[] data = new byte[node.direction ? 5 : 8 + change.length];
		byte[] id = ByteUtils.getBytes(node.attrId);
		data[0] = (byte) (node.direction ? 1 : 0);
		data[1] = id[0];
		data[2] = id[1];
		if (node.direction) {
			byte[] timeOut = ByteUtils.getBytes(node.timeOut);
			data[3] = timeOut[0];
			data[4] = timeOut[1];
		} else {
			byte[] min = ByteUtils.getBytes(node.minInterval);
			byte[] max = ByteUtils.getBytes(node.maxInterval);
			data[3] = node.dataType;
			data[4] = min[0];
			data[5] = min[1];
			data[6] = max[0];
			data[7] = max[1];
			System.arraycopy(change, 0, data, 8, change.length);
		}
		setCommand(manuCode, nextSeqNum(), false, direction, disableDefaultRsp, ZCL_CMD_CONFIG_REPORT, data);
	}

	protected void readReportConfigurationCommand(int manuCode, boolean direction, boolean disableDefaultRsp, ConfigureNode node) {
		byte[] id = ByteUtils.getBytes(node.attrId);
		byte[] data = new byte[] { (byte) (node.direction ? 1 : 0), id[0], id[1] };
		setCommand(manuCode, nextSeqNum(), false, direction, disableDefaultRsp, ZCL_CMD_READ_REPORT_CFG, data);
	}

	// ******************* 解析 *******************

	/**
	 * 解析AF_INCOMING_MSG的ZCL帧
	 */
	public void parserIncomingMsg(int clusterId, byte[] zclFrame, int srcNodeId) {
		mCurrentClusterId = clusterId;
		parserZclFrame(zclFrame, 0, srcNodeId);
	}

	/**
	 * 解析应用数据: two bytes of cluster id, then the ZCL frame
	 */
	public void parser(int clusterId, byte[] data, int srcNodeId) {
		mCurrentClusterId = clusterId;
		parserZclFrame(data, 2, srcNodeId);
	}

	private void parserZclFrame(byte[] frame, int index, int srcNodeId) {
		if (frame == null || frame.length < index + 3) {
			return;
		}
		int fc = ByteUtils.getInteger(frame[index++]);
		if ((fc & FC_MANU_SPECIFIC) != 0) {
			index += 2;
		}
		index++; // 事务序号
		if (index >= frame.length) {
			return;
		}
		mCurrentMethod = frame[index++];
		byte[] payload = new byte[frame.length - index];
		System.arraycopy(frame, index, payload, 0, payload.length);

		if ((fc & FC_SPECIFIC) != 0) {
			mSpecificCmdContent = new byte[payload.length + 1];
			mSpecificCmdContent[0] = mCurrentMethod;
			System.arraycopy(payload, 0, mSpecificCmdContent, 1, payload.length);
			boolean ok = parserSpecificCommand(mCurrentMethod, payload, srcNodeId);
			if (mListener != null) {
				mListener.parseredSpecific(this, mCurrentMethod, payload, ok, srcNodeId);
			}
			notifyReceivedData(srcNodeId);
			return;
		}

		switch (mCurrentMethod) {
		case ZCL_CMD_READ_RSP:
		case ZCL_CMD_REPORT:
			parserAttributeRecords(payload, mCurrentMethod == ZCL_CMD_REPORT, srcNodeId);
			break;
		case ZCL_CMD_DEFAULT_RSP:
			if (payload.length >= 2) {
				parserDefaultRsp(payload, srcNodeId);
				if (mListener != null) {
					mListener.parseredGeneric(this, ByteUtils.getInteger(payload[0]), payload[1] == ZCL_STATUS_SUCCESS, srcNodeId);
				}
			}
			break;
		default:
			// write, configure and read-configuration responses: a single status means success
			if (mListener != null) {
				mListener.parseredGeneric(this, ByteUtils.getInteger(mCurrentMethod),
						payload.length > 0 && payload[0] == ZCL_STATUS_SUCCESS, srcNodeId);
			}
			break;
		}
	}

	/**
	 * Read response records are id, status, [type, value]; report records are id, type, value.
	 */
	private void parserAttributeRecords(byte[] payload, boolean isReport, int srcNodeId) {
		int index = 0;
		while (index + 3 <= payload.length) {
			int attrId = ByteUtils.getInteger(payload[index], payload[index + 1]);
			index += 2;
			if (!isReport && payload[index++] != ZCL_STATUS_SUCCESS) {
				mCurrentAttrId = attrId;
				if (mListener != null) {
					mListener.parseredGeneric(this, attrId, false, srcNodeId);
				}
				continue;
			}
			if (index >= payload.length) {
				break;
			}
			int dataType = ByteUtils.getInteger(payload[index++]);
			int[] size = getValueSize(dataType, payload, index);
			if (size == null || index + size[0] + size[1] > payload.length) {
				break;
			}
			byte[] value = new byte[size[1]];
			System.arraycopy(payload, index + size[0], value, 0, size[1]);
			index += size[0] + size[1];

			mCurrentAttrId = attrId;
			boolean ok = isReport ? parserReport(attrId, value, srcNodeId) : parserReadRsp(attrId, value, srcNodeId);
			if (mListener != null) {
				mListener.parseredGeneric(this, attrId, ok, srcNodeId);
			}
			if (ep != null) {
				ZB_RemoteDevice.ZBRemoteDeviceReadRspListener l = ep.getParent().getZBRemoteDeviceReadRspListeners();
				if (l != null) {
					l.onReceivedReadRspData(ep, this, srcNodeId);
				}
			}
		}
		if (isReport) {
			notifyReceivedData(srcNodeId);
		}
	}

	/**
	 * Size of the length prefix and of the value of a ZCL data type, null for an unknown type.
	 */
	private static int[] getValueSize(int dataType, byte[] payload, int index) {
		if (dataType >= 0x08 && dataType <= 0x0F) return new int[] { 0, dataType - 0x07 };
		if (dataType >= 0x10 && dataType <= 0x2F) return new int[] { 0, dataType == 0x10 ? 1 : (dataType & 0x07) + 1 };
		switch (dataType) {
		case 0x30: return new int[] { 0, 1 };
		case 0x31: case 0x38: case 0xE8: case 0xE9: return new int[] { 0, 2 };
		case 0x39: case 0xE0: case 0xE1: case 0xE2: case 0xEA: return new int[] { 0, 4 };
		case 0x3A: case 0xF0: return new int[] { 0, 8 };
		case 0xF1: return new int[] { 0, 16 };
		case 0x41: case 0x42:
			return index < payload.length ? new int[] { 1, ByteUtils.getInteger(payload[index]) } : null;
		case 0x43: case 0x44:
			return index + 1 < payload.length ? new int[] { 2, ByteUtils.getInteger(payload[index], payload[index + 1]) } : null;
		default:
			return null;
		}
	}

	private void notifyReceivedData(int srcNodeId) {
		if (ep != null) {
			for (ZB_RemoteDevice.ZBRemoteDeviceListener l : ep.getParent().getZBRemoteDeviceListeners()) {
				l.onReceivedData(ep, this, srcNodeId);
			}
		}
	}

	/** 读属性响应: one attribute value (a string without its length byte) */
	protected boolean parserReadRsp(int attrId, byte[] value, int srcNodeId) {
		return false;
	}

	/** 属性上报: a reported value is taken as a read one */
	protected boolean parserReport(int attrId, byte[] value, int srcNodeId) {
		return parserReadRsp(attrId, value, srcNodeId);
	}

	protected boolean parserSpecificCommand(byte cmd, byte[] payload, int srcNodeId) {
		return false;
	}

	/** 默认响应: [command, status] */
	protected void parserDefaultRsp(byte[] data, int srcNodeId) {
	}

	public int getCurrentAttrId() {
		return mCurrentAttrId;
	}

	public int getCurrentClusterId() {
		return mCurrentClusterId;
	}

	public byte getCurrentMethod() {
		return mCurrentMethod;
	}

	/** last cluster command received: command id, then its payload */
	public byte[] getSpecificCmdContent() {
		return mSpecificCmdContent;
	}

	public interface ZBCommandListener {
		void parseredSpecific(ZBBaseCommand command, byte cmdMethod, byte[] cmdContent, boolean isSucceed, int deviceId);

		void parseredGeneric(ZBBaseCommand command, int cmdMethod, boolean isSucceed, int deviceId);
	}

	/** 写属性记录 */
	public static class WriteNode {
		public int attrId;
		public byte dataType;
		public byte[] data;
	}

	/** 上报配置记录 */
	public static class ConfigureNode {
		public boolean direction;
		public int attrId;
		public byte dataType;
		public int minInterval;
		public int maxInterval;
		public int timeOut;
		public byte[] reportableChange;
	}
}
