/*
 * Registers serial command 0x47 as a waiter plug. Its nested command holds one node id byte and
 * packs it into a request frame.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugAssignReturnRoute")
public class ZwSerialPlugDeleteReturnRoute extends ZwBaseWaiterSerialCmdPlug{	
	public static final byte SERIAL_ID=0x47;

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}
	
	
	public static class DeleteReturnRouteCommand extends ZwLocalDeviceSerialCommand{
		private byte nodeId;
		
		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}
		
		public void setDeleteReturnRoute(int dstId){
			nodeId=ByteUtils.getByte(dstId);
		}

		@Override
		public DataFrame packToDataFrame() {
			// The payload is the node id followed by a new function id. If setDeleteReturnRoute
			// was never called, the node byte keeps its default of zero.
			return packReqDataFrame(nodeId,createFunId());
		}
	}	
}
