/*
 * Builds the request frame that sends an application command to a remote node under serial id
 * 0x13. SendDataCommand holds the destination, command id and method, payload bytes, transmit
 * options and funcId, all set through setContent. packToDataFrame lays these out as one request
 * frame, while packCommandOnly returns just the command id, method and payload.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugSendData")
public class ZwSerialPlugSendData extends ZwBaseWaiterSerialCmdPlug {
	public static final byte SERIAL_ID = 0x13;

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	public static class SendDataCommand extends ZwRemoteDeviceCommand {

		public static final byte TRANSMIT_OPTION_ACK = 0x01;
		public static final byte TRANSMIT_OPTION_LOW_POWER = 0x02;
		public static final byte TRANSMIT_OPTION_AUTO_ROUTE = 0x04;
		public static final byte TRANSMIT_OPTION_NO_ROUTE = 0x10;
		public static final byte TRANSMIT_OPTION_EXPLORE = 0x20;
		/**
		 * Combines ACK, AUTO_ROUTE and EXPLORE into 0x25; RETURN_ROUTE below carries the same 0x04
		 * value as AUTO_ROUTE.
		 */
		public static final byte TRANSMIT_OPTION_DEFAULT = TRANSMIT_OPTION_ACK
				| TRANSMIT_OPTION_AUTO_ROUTE | TRANSMIT_OPTION_EXPLORE;
		public static final byte TRANSMIT_OPTION_RETURN_ROUTE = 0x04;

		/**
		 * Four leading bytes (node, length, command id, method) plus two trailing bytes
		 * (txOptions, funcId); the payload starts at index 4.
		 */
		private static final int HEAD_SIZE = 6;
		private static final int CMD_DATA_INDEX = 4;

		private int dstNodeId;
		private byte[] cmdData;
		private byte txOptions;
		private byte funcId;

		public SendDataCommand(int cmdId) {
			super();
			this.setCommandHeadId(cmdId);
		}

		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}

		/**
		 * Varargs form that uses the default transmit options and a newly created funcId.
		 */
		public void setContent(int dstNodeId, int cmdMth, byte... data) {
			this.setContent(dstNodeId, cmdMth, data, TRANSMIT_OPTION_DEFAULT,
					createFunId());
		}

		public void setContent(int dstNodeId, int cmdMth, byte[] date,
				byte txOptions, byte funcId) {
			this.dstNodeId = dstNodeId;
			this.setCommandHeadMth(cmdMth);
			// The array is stored by reference, so later changes the caller makes to it show up in
			// the packed frame.
			this.cmdData = date;
			this.txOptions = txOptions;
			this.funcId = funcId;
		}

		@Override
		public DataFrame packToDataFrame() {
			byte[] sendData;
			if (cmdData != null) {
				sendData = new byte[HEAD_SIZE + cmdData.length];
				System.arraycopy(cmdData, 0, sendData, CMD_DATA_INDEX,
						cmdData.length);
			} else {
				sendData = new byte[HEAD_SIZE];
			}

			sendData[0] = ByteUtils.getByte(dstNodeId);
			// The length counts command id, method and payload: with three payload bytes the array
			// is 9 long, this byte is 5, txOptions lands at index 7 and funcId at index 8.
			sendData[1] = ByteUtils.getByte(sendData.length - 4);
			sendData[2] = ByteUtils.getByte(this.commandId());
			sendData[3] = ByteUtils.getByte(this.getCommandMethod());
			sendData[sendData.length - 2] = txOptions;
			sendData[sendData.length - 1] = funcId;
			return packReqDataFrame(sendData);
		}

		@Override
		public int nodId() {
			return dstNodeId;
		}

		public byte[] packCommandOnly() {
			byte[] sendData;
			if (cmdData != null) {
				sendData = new byte[2 + cmdData.length];
				System.arraycopy(cmdData, 0, sendData, 2, cmdData.length);

			} else {
				sendData = new byte[2];
			}
			sendData[0] = ByteUtils.getByte(this.commandId());
			sendData[1] = ByteUtils.getByte(this.getCommandMethod());
			return sendData;
		}

		@Override
		public Object clone() {
			SendDataCommand cmd = (SendDataCommand) super.clone();
			if (cmd != null && cmd.cmdData != null) {
				// Copies the payload so the clone and the original do not share one array.
				cmd.cmdData = cmd.cmdData.clone();
			}
			return cmd;
		}
	}
}
