/*
 * Decodes remove-node frames for serial command 75 into RemoveNodeCommand objects, and builds the
 * outgoing start and stop requests. parserDataFrame fills one reused RemoveNodeCommand field by
 * field, then returns a clone of it, so the parser keeps its shared instance between frames while
 * each caller gets a separate object. When a frame reports DONE or FAILED, the plug sends a stop
 * request itself, through a second reused command, before it finishes parsing.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugRemoveNode")
public class ZwSerialPlugRemoveNode extends ZwBaseSerialCmdPlug {
	public static final byte SERIAL_ID = (byte) 75;

	/**
	 * Shared parse target: any field a frame does not rewrite keeps the value that an earlier
	 * frame stored.
	 */
	private RemoveNodeCommand mRemoveNodeCommand = new RemoveNodeCommand();
	/**
	 * Reused outgoing stop request; stopRemoveNode resets it each time before it is sent.
	 */
	private RemoveNodeCommand mResponseCmd = new RemoveNodeCommand();

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] command) {
		int readPos = 0;
		int infoLen = 0;

		ZwBaseDeviceCommand recCmd = null;
		// Six bytes cover the head, the skipped byte, funcId, status, nodeId and info length, so
		// the fixed reads below stay in bounds; any other frame yields null.
		if (command.length >= 6 && command[readPos++] == ZwUtils.COMMAND_HEAD_TYPE_REQ) {
			// funcId starts at offset 2
			readPos++;
			this.mRemoveNodeCommand.funcId = command[readPos++];
			// Status 6 or 7 ends the removal, so a stop with funcId 0 is sent before the rest of
			// the frame is read.
			switch (command[readPos]) {
			case RemoveNodeCommand.REMOVE_NODE_STATUS_DONE:
			case RemoveNodeCommand.REMOVE_NODE_STATUS_FAILED:
				mResponseCmd.stopRemoveNode();
				sendZwDeviceCommand(mResponseCmd);
				break;
			default:
				break;
			}
			this.mRemoveNodeCommand.status = command[readPos++];
			this.mRemoveNodeCommand.nodeId = command[readPos++];
			infoLen = ByteUtils.getInteger(command[readPos++]);
			// The info block must hold at least the three specific bytes and must fit in what
			// remains; for example, infoLen 5 with five bytes left gives three specific bytes and
			// a two-byte cmdClses.
			if (infoLen >= 3 && infoLen <= command.length - readPos) {
				infoLen -= 3;
				System.arraycopy(command, readPos,
						this.mRemoveNodeCommand.specific, 0, 3);
				readPos += 3;
				if (infoLen > 0) {
					this.mRemoveNodeCommand.cmdClses = new byte[infoLen];
					System.arraycopy(command, readPos,
							this.mRemoveNodeCommand.cmdClses, 0, infoLen);
				} else {
					this.mRemoveNodeCommand.cmdClses = null;
				}
			}
			recCmd = (ZwBaseDeviceCommand) mRemoveNodeCommand.clone();
		}
		return recCmd;
	}

	public static class RemoveNodeCommand extends ZwLocalDeviceSerialCommand {
		public static final int COMMAND_ID = 75;

		public static final byte REMOVE_NODE_ANY = 1;
		public static final byte REMOVE_NODE_CONTROLLER = 2;
		public static final byte REMOVE_NODE_SLAVE = 3;
		public static final byte REMOVE_NODE_STOP = 5;
		public static final byte REMOVE_NODE_STATUS_LEARN_READY = 1;
		public static final byte REMOVE_NODE_STATUS_NODE_FOUND = 2;
		public static final byte REMOVE_NODE_STATUS_REMOVING_SLAVE = 3;
		public static final byte REMOVE_NODE_STATUS_REMOVING_CONTROLLER = 4;
		public static final byte REMOVE_NODE_STATUS_DONE = 6;
		public static final byte REMOVE_NODE_STATUS_FAILED = 7;

		private byte funcId;
		private byte status;
		private byte nodeId;
		private byte specific[] = new byte[3];
		private byte cmdClses[];

		public RemoveNodeCommand() {
			super();
		}

		public byte getFucId() {
			return this.funcId;
		}

		public byte getStatus() {
			return status;
		}

		public int getNodeId() {
			return ByteUtils.getInteger(this.nodeId);
		}

		public byte[] getSpecific() {
			return this.specific;
		}

		public byte[] getCmdClses() {
			return this.cmdClses;
		}

		@Override
		public byte serialCmdId() {
			return (byte) COMMAND_ID;
		}

		/**
		 * Stores mode as the command method, which packToDataFrame sends as the single payload
		 * byte ahead of funcId.
		 */
		public void setCommand(byte mode, byte fId) {
			this.setCommandHeadMth(mode);
			this.funcId = fId;
		}

		public void startRemoveNode() {
			setCommand(REMOVE_NODE_ANY, createFunId());
		}

		public void stopRemoveNode() {
			setCommand(REMOVE_NODE_STOP, (byte) 0);
		}

		@Override
		public DataFrame packToDataFrame() {
			return packReqDataFrame(
					ByteUtils.getByte(this.getCommandMethod()), this.funcId);
		}

		@Override
		public String toString() {
			StringBuilder strBuild = new StringBuilder(super.toString());
			strBuild.append(" status:").append(status);
			strBuild.append(" nodeId:").append(nodeId);

			return strBuild.toString();
		}
	}
}
