/*
 * Drives node inclusion. AddNodeCommand packs add or stop requests from a mode byte and a function
 * id, and parserDataFrame decodes the controller's progress callbacks into copies of a reused
 * AddNodeCommand. Some callback statuses make the plug answer at once with a stop request, built
 * in the separate mResponseCmd so that the parse buffer is not disturbed.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugAddNode")
public class ZwSerialPlugAddNode extends ZwBaseSerialCmdPlug{
	public static final byte SERIAL_ID=0x4A;

	/**
	 * Keeps the low four mode bits, separating the mode from the option bits 0x40 and 0x80.
	 */
	public static final byte ADD_NODE_MODE_MASK=0X0F;
	public static final byte ADD_NODE_OPTION_HIGH_POWER=(byte)0x80;
	public static final byte ADD_NODE_OPTION_NETWORK_WIDE=0x40;

	private AddNodeCommand mAddNodeCommand = new AddNodeCommand();

	private AddNodeCommand mResponseCmd=new AddNodeCommand();
	
	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] content) {
		int index, len;
		if (content[0] == ZwUtils.COMMAND_HEAD_TYPE_REQ) {
			index = ZwUtils.SERIAL_COMMAND_HEAD_SIZE;
			mAddNodeCommand.funcId = content[index++];
			// The status byte is read here without advancing index and is stored below.
			// PROTOCOL_DONE sends a stop with a new function id, DONE sends a stop with function
			// id 0, and FAILED sends a stop-failed with function id 0. Other statuses send
			// nothing.
			switch(content[index]){
			case AddNodeCommand.ADD_NODE_STATUS_PROTOCOL_DONE:
				mResponseCmd.stopAddNode();
				sendZwDeviceCommand(mResponseCmd);
				break;
			case AddNodeCommand.ADD_NODE_STATUS_DONE:
				mResponseCmd.stopAddNodeNoCallBack();
				sendZwDeviceCommand(mResponseCmd);
				break;
			case AddNodeCommand.ADD_NODE_STATUS_FAILED:
				mResponseCmd.stopAddNodeFailed();
				sendZwDeviceCommand(mResponseCmd);
				break;
			} 
			mAddNodeCommand.status = content[index++];
			mAddNodeCommand.nodeId = content[index++];
			len = ByteUtils.getInteger(content[index++]);
			// A frame whose length byte claims more bytes than remain gives null.
			if (len > content.length - index) {
				return null;
			}
			// The first three bytes go to specific and the rest to cmdClses, so len 5 gives three
			// specific bytes and two command classes. If len is below 3, specific and cmdClses
			// keep the values from the previous frame.
			if (len >= 3) {
				len -= 3;
				System.arraycopy(content, index,
						mAddNodeCommand.specific, 0, 3);
				index += 3;
				if (len > 0) {
					mAddNodeCommand.cmdClses = new byte[len];
					System.arraycopy(content, index,
							mAddNodeCommand.cmdClses, 0, len);
				} else {
					mAddNodeCommand.cmdClses = null;
				}
			}
			return (ZwBaseDeviceCommand) mAddNodeCommand.clone();
		}
		return null;
	}
	
	public static class AddNodeCommand extends ZwLocalDeviceSerialCommand {
		public static final int COMMADN_ID = SERIAL_ID;

		// mode
		public static final byte ADD_NODE_ANY = 0x01;// 加入普通网络
		public static final byte ADD_NODE_CONTROLLER = 0x02;// 加入控制器网络
		public static final byte ADD_NODE_SLAVE = 0x03;// 加入普通网络，此时设备相当于一个从控制器
		public static final byte ADD_NODE_EXISTING = 0x04;
		public static final byte ADD_NODE_STOP = 0x05;
		public static final byte ADD_NODE_STOP_FAILED = 0x06;
		public static final byte ADD_NODE_DEFAULT = (byte) 0xC1;// (ADD_NODE_ANY|ADD_NODE_OPTION_NETWORK_WIDE|ADD_NODE_OPTION_HIGH_POWER)

		// status
		public static final byte ADD_NODE_STATUS_LEARN_READY = 0x01;// 进入添加模式
		public static final byte ADD_NODE_STATUS_NODE_FOUND = 0x02;// 发现节点
		public static final byte ADD_NODE_STATUS_ADDING_SLAVE = 0x03;// 添加从控制器中
		public static final byte ADD_NODE_STATUS_ADDING_CONTROLLER = 0x04;// 添加控制器中
		public static final byte ADD_NODE_STATUS_PROTOCOL_DONE = 0x05;// 添加节点完成，但是节点还在初始化中（包括获取节点的命令类，获取广播路由等）
		public static final byte ADD_NODE_STATUS_DONE = 0x06;// 添加完成
		public static final byte ADD_NODE_STATUS_FAILED = 0x07;

		private byte funcId;
		private byte status;// 状态值
		/**
		 * Held as a signed byte; getNodeId converts it through ByteUtils.getInteger.
		 */
		private byte nodeId;// 设备加入后的ID
		private byte[] specific = new byte[3];
		private byte[] cmdClses;// 业务命令列表

		public byte getFucId() {
			return funcId;
		}

		public byte getStatus() {
			return status;
		}

		public int getNodeId() {
			return ByteUtils.getInteger(nodeId);
		}

		public byte[] getSpecific() {
			return specific;
		}

		public byte[] getCmdClses() {
			return cmdClses;
		}

		@Override
		public byte serialCmdId() {
			return (byte) COMMADN_ID;
		}

		/**
		 * The mode is stored as the command method, and packToDataFrame passes it to
		 * packReqDataFrame ahead of funcId.
		 */
		public void setCommand(byte mode, byte fId) {
			setCommandHeadMth(mode);
			funcId = fId;
		}

		public void startAddNode() {
			setCommand(ADD_NODE_DEFAULT, createFunId());
		}
		
		public void stopAddNode(){
			setCommand(ADD_NODE_STOP, createFunId());
		}
		public void stopAddNodeNoCallBack(){
			setCommand(ADD_NODE_STOP, (byte)0);
		}
		
		public void stopAddNodeFailed(){
			setCommand(ADD_NODE_STOP_FAILED, (byte)0);
		}

		@Override
		public DataFrame packToDataFrame() {
			return packReqDataFrame(ByteUtils.getByte(getCommandMethod()),
					funcId);
		}
		
		@Override
		public String toString() {
			return super.toString()+ " status:"+status+" nodeId:"+nodeId;
		}
	}

	
}
