/*
 * Builds wake-up interval set and get messages for command id -124 and parses interval reports
 * into timeInterval and nodeId. A set sends three interval bytes and then one node byte, and a
 * report is read from the same four positions. ZwWakeUpCmdCtrlV2 extends this and calls this
 * parser first.
 */
package com.valnofen.local.device.zw.commands;

import android.util.Log;

import com.valnofen.utils.ByteUtils;

public class ZwWakeUpCmdCtrlV1 extends ZwBaseCmdControl {

	public final static byte COMMAND_ID = -124;
	
	public final static byte WAKE_UP_VERSION = 0x01;
	public final static byte WAKE_UP_VERSION_V2 = 0X02;

	public final static byte WAKE_UP_INTERVAL_SET = 0X04;
	public final static byte WAKE_UP_INTERVAL_GET = 0X05;
	public final static byte WAKE_UP_INTERVAL_REPORT = 0X06;
	
	public final static byte WAKE_UP_INTERVAL_SET_V2 = 0X04;
	public final static byte WAKE_UP_INTERVAL_GET_V2 = 0X05;
	public final static byte WAKE_UP_INTERVAL_REPORT_V2 = 0X06;
	
	public final static byte WAKE_UP_NOTIFICATION_V2 = 0X07;
	public final static byte WAKE_UP_NO_MORE_INFORMATION_V2 = 0X08;
	public final static byte WAKE_UP_INTERVAL_CAPABILITIES_GET_V2 = 0X09;
	public final static byte WAKE_UP_INTERVAL_CAPABILITIES_REPORT_V2 = 0X0A;
	
	public final static byte WAKE_UP_NOTIFICATION = 0X07;
	public final static byte WAKE_UP_NO_MORE_INFORMATION = 0X08;

	protected int timeInterval;
	private int nodeId;
	public final static int DEFAULT_WAKE_UP_TIME = 43200;

	public ZwWakeUpCmdCtrlV1() {
		super(COMMAND_ID);
	}

	public void setWakeUpInterval(int newTime) {
		// wake-up notifications go to node 1
		setWakeUpInterval(newTime, 1);
	}
	
	public void setWakeUpInterval(int newTime, int newNodeId) {
		byte[] bytes = ByteUtils.getBytes(newTime);
		// Only indices 2, 1 and 0 of the getBytes array are sent, in that order.
		this.setPacket(WAKE_UP_INTERVAL_SET, bytes[2], bytes[1], bytes[0],
				ByteUtils.getByte(newNodeId));
	}

	public int getTimeInterval() {
		return timeInterval;
	}
	
	@Override
	public int getNodeId() {
		return nodeId;
	}

	public void requestWakeUpInterval() {
		this.setPacket(WAKE_UP_INTERVAL_GET);
	}

	@Override
	protected boolean onParserCommand(int vf, byte method, byte incomingCmd[]) {
		boolean result = true;

		switch (method) {
		case WAKE_UP_INTERVAL_REPORT:
			if(incomingCmd == null){
				Log.v("wake up data is null","zwdev");
			}else if(incomingCmd.length>=4){
				// The bytes at indices 0 to 2 are passed in reverse index order, the same order
				// setWakeUpInterval sends them. At least 4 bytes are needed because the node id is
				// at index 3. Shorter data still returns true and leaves both fields unchanged.
				timeInterval = ByteUtils.getInteger(incomingCmd[2], incomingCmd[1],
						incomingCmd[0]);
				nodeId = ByteUtils.getInteger(incomingCmd[3]);
			}else{
				Log.v("zwdev", "wake up data is less than 4 bytes");
			}
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

}
