/*
 * Reads and writes a heartbeat time held in attribute 0x03, using the parent's manufacturer code
 * for both the read and the write. The setter accepts days, hours and seconds, adds them up, and
 * clamps the total to between 30 seconds and 7 days. Both requests return silently when no
 * endpoint is attached.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBNetvoxIASCmds extends ZBBaseCommand {

	public static final int COMMAND_ID = 0xE40;
	public static final int NETVOX_IAS_IDENTIFIER = 0x03;
	/**
	 * Seven days works out to 604800 seconds.
	 */
	public static final int MAX_TIME_SECOND = 7*24*60*60;
	public static final int MIN_TIME_SECOND = 30;
	private int mHeartbeatTime;
	
	public ZBNetvoxIASCmds() {
		super(COMMAND_ID);
		addItem("Netvox Heatbeat", NETVOX_IAS_IDENTIFIER);
	}

	public void requestHeartBeatTime() {
		if (ep == null) return;
		
		readCommand(ep.getParent().getManuCode(), false, false, 
				NETVOX_IAS_IDENTIFIER);
	}

	public int getHeartbeatTime() {
		return mHeartbeatTime;
	}
	
	/**
	 * Parts that are zero or negative are skipped: 1 day, 2 hours and 30 seconds give 86400 + 7200
	 * + 30 = 93630. A day count above 24855 makes int arithmetic wrap around before any clamping
	 * happens.
	 */
	public void setHeartBeatTime(int day, int hour, int second) {
		int totalSecond = 0;
		if (day > 0) totalSecond += day * 24 *60 *60;
		if (hour > 0) totalSecond += hour * 60 *60;
		if (second > 0) totalSecond += second;
		setHeartBeatTime(totalSecond);
	}
	
	public void setHeartBeatTime(int second) {
		if (ep == null) return;
		
		int time = second;
		// Clamps the total: 10 or 30 becomes 30, 3600 stays 3600, and 700000 becomes 604800.
		if (second > MIN_TIME_SECOND) {
			if (second >= MAX_TIME_SECOND) {
				time = MAX_TIME_SECOND;
			}
		} else {
			time = MIN_TIME_SECOND;
		}
		WriteNode node = new WriteNode();
		node.attrId = NETVOX_IAS_IDENTIFIER;
		node.dataType = 0x2b;
		// Every byte produced by ByteUtils.getBytes is written, tagged with data type 0x2b.
		node.data = ByteUtils.getBytes(time);
		writeAttriCommand(ep.getParent().getManuCode(), false, false, node);
	}
	
	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		boolean b = false;
		switch (attrid) {
		case NETVOX_IAS_IDENTIFIER:
			mHeartbeatTime = ByteUtils.getInteger(bs);
			b = true;
			break;
		}
		return b;
	}

	@Override
	public void onCmdClick(int id) {
		if (ep == null)
			return;
		switch (id) {
		case NETVOX_IAS_IDENTIFIER: {
			// requestHeartBeatTime stages the read, and only then is the object sent.
			requestHeartBeatTime();
			ep.sendNwtCommand(this);
			break;
		}
		}

	}

	@Override
	public String getCmdName() {
		return "Netvox IAS Cluster";
	}

}
