/*
 * Builds the "send database" command for the remote-controller device family and recognises its
 * acknowledgement. getCmdFrame takes the base frame from RSCmdSendDB, puts the RF_RMT family value
 * in byte 1, then appends the remote controller's database frame and two checksum bytes.
 * frameReceived reports only an RF_ACK reply as handled. One lazily created instance is shared
 * through getInstance.
 */
package com.valnofen.lyt.radiosecurity.commands.senddb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;
import com.valnofen.lyt.utilities.LYT_Utilities;

public class RSCmdSendDBRmt extends RSCmdSendDB
{
	private static RSCmdSendDBRmt instance;
	
	private RSCmdSendDBRmt()
	{
		super();
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot each create an instance.
	 */
	public static synchronized RSCmdSendDBRmt getInstance()
	{
		if (instance == null)
			instance = new RSCmdSendDBRmt();
		return instance;
	}
	
	@Override
	protected byte[] 
	getCmdFrame()
	{
		byte[] cmd;
		
		cmd = super.getCmdFrame();
		// Replaces byte 1 of the base frame with the remote-controller family value, which is what
		// sends this command to that family.
		cmd[1] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_RMT.getValue();
		cmd = LYT_Utilities.concatenateByteArrays(cmd, RSDatabaseRemoteController.getInstance().getDBFrame());
		// checksum bytes are left as zero
		byte[] crc = new byte[2];
		
		return LYT_Utilities.concatenateByteArrays(cmd, crc);
	}
	
	@Override
	protected RSCmdInterface.FrameHandleResult 
	frameReceived(byte[] frame)
	{
		// Starts as ignored, so a null frame, a null message type or any type other than RF_ACK
		// returns this value.
		RSCmdInterface.FrameHandleResult result = RSCmdInterface.FrameHandleResult.frameIgnored();
		if (frame != null) {
			RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (msgtype != null) {
				switch (msgtype) {
					case RF_ACK:
						result = RSCmdInterface.FrameHandleResult.frameHandledOK(frame);
						break;
					default:
						break;
				}
			}				
		}		
		return result;
	}
}
