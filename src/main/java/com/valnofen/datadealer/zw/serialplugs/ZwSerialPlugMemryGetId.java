/*
 * Asks the controller for its home id and its own node id. The request is a fixed two-byte frame,
 * and the response is decoded into MemGetIdCommand.
 */
package com.valnofen.datadealer.zw.serialplugs;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.zw.IZwSerialCmdPlugTag;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

@IZwSerialCmdPlugTag(name = "ZwSerialPlugMemryGetId")
public class ZwSerialPlugMemryGetId extends ZwBaseSerialCmdPlug {
	public static final byte SERIAL_ID = 0x20;

	@Override
	public byte serialCommandId() {
		return SERIAL_ID;
	}

	private MemGetIdCommand memCmd=new MemGetIdCommand();
	@Override
	public ZwBaseDeviceCommand parserDataFrame(int type, byte[] content) {
		if(ZwUtils.COMMAND_HEAD_TYPE_RES==content[0]){
			// Response bytes 2 to 5 form homeId, and byte 6 is the node id.
			memCmd.homeId=ByteUtils.getInteger(content[2],content[3],content[4],content[5]);
			memCmd.nodeId=ByteUtils.getInteger(content[6]);
			// The same memCmd instance is returned for every response, so a later response changes
			// the fields of an object a caller may still hold.
			return memCmd;
		}else{
			return null;
		}		
	}	

	public static class MemGetIdCommand extends ZwLocalDeviceSerialCommand{
		private int homeId;
		private int nodeId;
		
		@Override
		public byte serialCmdId() {
			return SERIAL_ID;
		}

		public int getHomeId(){ return homeId; }
		public int getNodeId(){ return nodeId; }

		/**
		 * Built once per command and returned by every packToDataFrame call.
		 */
		private DataFrame frame=new DataFrame(1,new byte[]{ZwUtils.COMMAND_HEAD_TYPE_REQ,SERIAL_ID});
		
		@Override
		public DataFrame packToDataFrame() {
			return frame;
		}
		
		@Override
		public String toString() {
			return super.toString()+" homeId:"+homeId+" nodeId:"+nodeId;
		}
	}	
}
