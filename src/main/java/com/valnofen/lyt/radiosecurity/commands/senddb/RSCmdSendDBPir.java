/*
 * Singleton command that uploads the PIR sensor list. It fills the PIR family into the base
 * prefix, then appends the sensor database frame and two zero bytes, and accepts only an RF_ACK
 * reply as handled.
 */
package com.valnofen.lyt.radiosecurity.commands.senddb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.FrameHandleResult;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.utilities.LYT_Utilities;

public class RSCmdSendDBPir extends RSCmdSendDB {
	
	private static RSCmdSendDBPir instance = null;
	
	private RSCmdSendDBPir() {

	}
	
	/**
	 * Get the singleton instance of class 'RSCmdSendDBPir'
	 * @return instance of class 'RSCmdSendDBPir'
	 */
	public static synchronized RSCmdSendDBPir getInstance() {
		if (instance == null) instance = new RSCmdSendDBPir();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame() {
		byte[] cmd = super.getCmdFrame();
		// Index 1 is the family slot left zero by the base class, and super returns a new array on
		// each call.
		cmd[1] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_PIR.getValue();
		
		cmd = LYT_Utilities.concatenateByteArrays(cmd, RSDatabaseSensor.getInstance().getDBFrame());
		// A database frame of n bytes gives a total length of 2 + n + 2.
		byte[] crc = new byte[2];
		return LYT_Utilities.concatenateByteArrays(cmd, crc);
	}
	
	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		// Null frames and any type other than RF_ACK keep this ignored result.
		FrameHandleResult result = FrameHandleResult.frameIgnored();
		
		if (frame != null) {
			RBUS_CTL_MSG_TYPE msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (msgtype != null) {
				switch (msgtype) {
				case RF_ACK:
					result = FrameHandleResult.frameHandledOK(frame);
					break;
				default:
					break;
				}
			}
		}
		return result;
	}
}
