/*
 * Defines the serial command that sends one command payload to several destination nodes in a
 * single request frame. The plug reports command id 0x14, and its nested command holds the node
 * ids, payload, transmit options and function id. setContent must be called before
 * packToDataFrame, which lays out the fields in a fixed order and passes them to packReqDataFrame.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugSendDataMutil")
public class ZwSerialPlugSendDataMutil extends ZwBaseWaiterSerialCmdPlug {

	public static final byte SERIAL_ID = 0x14;

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	public static class SendDataMuti extends ZwLocalDeviceSerialCommand {

		public static final byte TRANSMIT_OPTION_ACK = 0x01;
		public static final byte TRANSMIT_OPTION_LOW_POWER = 0x02;
		public static final byte TRANSMIT_OPTION_AUTO_ROUTE = 0x04;
		public static final byte TRANSMIT_OPTION_NO_ROUTE = 0x10;
		public static final byte TRANSMIT_OPTION_EXPLORE = 0x20;
		/**
		 * Combines acknowledge, auto-route and explore, so it equals 0x01 | 0x04 | 0x20 = 0x25.
		 */
		public static final byte TRANSMIT_OPTION_DEFAULT = TRANSMIT_OPTION_ACK
				| TRANSMIT_OPTION_AUTO_ROUTE | TRANSMIT_OPTION_EXPLORE;
		public static final byte TRANSMIT_OPTION_RETURN_ROUTE = 0x04;

		private int[] dstNodeIds;
		private byte[] cmdData;
		private byte txOptions;
		private byte funcId;

		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}

		/**
		 * Uses the default transmit options and takes a fresh function id from createFunId on each
		 * call.
		 */
		public void setContent(int[] dstNodeIds, byte[] date) {
			this.setContent(dstNodeIds, date, TRANSMIT_OPTION_DEFAULT,
					createFunId());
		}

		public void setContent(int[] dstNodeIds, byte[] date, byte txOptions,
				byte funcId) {
			this.dstNodeIds = dstNodeIds;
			this.cmdData = date;
			this.txOptions = txOptions;
			this.funcId = funcId;
		}

		@Override
		public DataFrame packToDataFrame() {
			// With no nodes or no payload set there is nothing to send, so no frame is built.
			if (this.dstNodeIds == null || this.cmdData == null) {
				return null;
			}
			// Counts one byte for the node count, one per node, one for the payload length, the
			// payload, then the options and the function id. Two nodes and three payload bytes
			// give 1+2+1+3+1+1 = 9 bytes.
			int len = 1 + 1 + this.dstNodeIds.length + this.cmdData.length + 1
					+ 1;
			byte[] sendData = new byte[len];
			int index = 0;

			sendData[index++] = (byte) this.dstNodeIds.length;
			for (int nodeId : this.dstNodeIds) {
				// Only the low 8 bits of each node id are kept.
				sendData[index++] = (byte) nodeId;
			}

			sendData[index++] = (byte) this.cmdData.length;
			System.arraycopy(this.cmdData, 0, sendData, index, this.cmdData.length);
			index += this.cmdData.length;
			sendData[index++] = this.txOptions;
			sendData[index++] = this.funcId;

			return packReqDataFrame(sendData);
		}
	}
}
