/*
 * Reads and writes the identify-time attribute and answers identify queries. When an
 * identify-query command arrives, it stages and sends a query response right away, with a fixed
 * 120-second timeout. Command ids it does not handle are passed to the base parser.
 */
package com.bralerex.netcommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;

public class ZBIdentifyCmds extends ZBBaseCommand {

	public static final int COMMAND_ID = 0x03;
	public static final byte CMD_IDENTIFY = 0x00;
	public static final byte CMD_IDENTIFY_QUERY = 0x01;
	public static final byte CMD_IDENTIFY_QUERY_RESPONSE = 0x00;
	
	public static final int ATTR_IDENTIFYTIME = 0x0000;
	private int mIdentifyTime;
	public ZBIdentifyCmds() {
		super(COMMAND_ID);
		
		addItem("Get Identify Time", ATTR_IDENTIFYTIME);
	}
	
	public void requestIdentifyTime() {
		readCommand(ATTR_IDENTIFYTIME);
	}
	
	public void setIdentifyTime(int second) {
		WriteNode node = new WriteNode();
		// The seconds are encoded and the first two bytes are written as a 16-bit value of data
		// type 0x21.
		byte[] temp = ByteUtils.getBytes(second);
		node.data = new byte[2];
		node.data[0] = temp[0];
		node.data[1] = temp[1];
		node.attrId = ATTR_IDENTIFYTIME;
		node.dataType = 0x21;
		writeCommand(node);
	}
	
	public int getIdentifyTime() {
		return mIdentifyTime;
	}
	
	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		boolean b = false;
		switch (attrid) {
		case ATTR_IDENTIFYTIME:
			mIdentifyTime = ByteUtils.getInteger(bs);
			b = true;
			break;
		}
		return b;
	}
	@Override
	protected boolean parserSpecificCommand(byte commandid, byte[] bs, int code) {
		boolean b = true;
		switch (commandid) {
		case CMD_IDENTIFY:
			Log.v("zigbee","CMD_IDENTIFY");
			break;
		case CMD_IDENTIFY_QUERY:
			Log.v("zigbee","CMD_IDENTIFY_QUERY");
			// The reply goes out from inside parsing, with a fixed 120 as the timeout.
			IdentifyQueryResponse(120);
			break;
		default:
			b = super.parserSpecificCommand(commandid, bs, code);
			break;
		}
		return b;
	}
	
	public void IdentifyQueryResponse(int timeOut){
		byte[] data = ByteUtils.getBytes(timeOut);
		setSpecificCommand(CMD_IDENTIFY_QUERY_RESPONSE,data[0],data[1]);
		// ep is used without a null check, so an endpoint must be attached before a query arrives.
		ep.sendNwtCommand(this);
	}

	@Override
	public void onCmdClick(int id) {
		if (ep == null)
			return;
		switch (id) {
		case ATTR_IDENTIFYTIME: {
			readCommand(id);
			ep.sendNwtCommand(this);
			break;
		}
		}
	}

	@Override
	public String getCmdName() {
		return "Identify Cmd";
	}

}
