/*
 * Registers serial command 0x46 as a waiter plug and builds its request. The nested command stores
 * a source and a destination node id as single bytes and packs them into a request frame.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugAssignReturnRoute")
public class ZwSerialPlugAssignReturnRoute extends ZwBaseWaiterSerialCmdPlug{
	public static final byte SERIAL_ID=0x46;
	
	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	public static class AssignReturnRouteCommand extends ZwLocalDeviceSerialCommand{
		private byte srcNodeId;
		private byte dstNodeId;
		
		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}
		
		/**
		 * Each id is narrowed to one byte by ByteUtils.getByte, and the getters widen it back with
		 * ByteUtils.getInteger.
		 */
		public void assignReturnRoute(int srcId,int dstId){
			srcNodeId=ByteUtils.getByte(srcId);
			dstNodeId=ByteUtils.getByte(dstId);
		}
		
		public int getSrcNodeId(){ return ByteUtils.getInteger(srcNodeId); }
		
		public int getDstNodeId(){ return ByteUtils.getInteger(dstNodeId); }

		@Override
		public DataFrame packToDataFrame() {
			// The payload order is source, then destination, then a newly created function id.
			return packReqDataFrame(srcNodeId, dstNodeId, createFunId());
		}
	}
}
