/*
 * Decodes incoming application-command requests into ApplicationCommand objects that carry the
 * sender's node id, receive status and command payload. One ApplicationCommand is reused as a
 * parse buffer, and a clone of it is returned for each frame. Response frames and frames with a
 * bad length give null.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerailPlugApplicationCommandHandler")
public class ZwSerailPlugApplicationCommandHandler extends
		ZwBaseSerialCmdPlug {
	public static final byte SERIAL_ID = 0x04;

	public static final byte RECEIVE_STATUS_ROUTED_BUSY = 0x01;// 命令已经由此节点转发
	public static final byte RECEIVE_STATUS_LOW_POWER = 0x02;

	/**
	 * Bits 2 and 3 of rxStatus select the cast type. For rxStatus 0x05, 0x05 & 0x0C is 0x04, a
	 * broadcast, and bit 0x01 also marks the frame as routed.
	 */
	public static final byte RECEIVE_STATUS_TYPE_MASK = 0x0C;
	public static final byte RECEIVE_STATUS_TYPE_SINGLE = 0x00;// 命令是单播命令
	public static final byte RECEIVE_STATUS_TYPE_BROAD = 0x04;// 命令是广播命令
	public static final byte RECEIVE_STATUS_TYPE_MULTI = 0x08;// 命令是控制器组中的一员

	public static final byte RECEIVE_STATUS_TYPE_EXPLORE = 0x10;// 探测帧
	public static final byte RECEIVE_STATUS_FOREIGN_FRAME = 0x40;// 命令不是发往本控制器的，因为本控制器当前处于混杂模式

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] content) {
		ZwBaseDeviceCommand pCmd = null;
		int index, dlen;
		if (content[0] == ZwUtils.COMMAND_HEAD_TYPE_REQ) {
			index = ZwUtils.SERIAL_COMMAND_HEAD_SIZE;
			mCommand.rxStatus = content[index++];
			mCommand.nodeId = ByteUtils.getInteger(content[index++]);
			dlen = ByteUtils.getInteger(content[index++]);
			// The length must cover the two head bytes and fit in the frame. For example, dlen 4
			// gives a head id, a method and a two-byte cmdData.
			if(dlen>=2 && dlen<=content.length-index){
				mCommand.setCommandHeadId(ByteUtils.getInteger(content[index++]));
				mCommand.setCommandHeadMth(ByteUtils.getInteger(content[index++]));
				dlen-=2;
				if(dlen>0){
					mCommand.cmdData=new byte[dlen];
					System.arraycopy(content, index, mCommand.cmdData, 0, dlen);
				}else{
					mCommand.cmdData=null;
				}
			}else{
				return pCmd;
			}
			// Cloned so the caller's object is not changed when the next frame is parsed into
			// mCommand.
			pCmd=(ZwBaseDeviceCommand) mCommand.clone();
		}
		return pCmd;
	}

	private ApplicationCommand mCommand = new ApplicationCommand();
	public static class ApplicationCommand extends ZwRemoteDeviceCommand {
		protected int nodeId;
		protected int rxStatus;
		protected byte[] cmdData;// 命令数据

		protected ApplicationCommand() {
		}

		/**
		 * Overridden so that the outer class, in this package, can call these protected methods on
		 * mCommand.
		 */
		@Override
		protected void setCommandHeadId(int id) {
			super.setCommandHeadId(id);
		}

		@Override
		protected void setCommandHeadMth(int mth) {
			super.setCommandHeadMth(mth);
		}

		public int getrxStatus() {
			return rxStatus;
		}

		public byte[] cmdData() {
			return cmdData;
		}

		@Override
		public int nodId() {
			return nodeId;
		}

		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}

		@Override
		public DataFrame packToDataFrame() {
			return null;
		}

		public void setNodId(int nodId) {
			nodeId = nodId;
		}
	}
}
