/*
 * Builds the "send database" command for the siren device family and recognises its
 * acknowledgement. getCmdFrame reuses the RSCmdSendDB base frame, puts the RF_SIR family value in
 * byte 1, then appends the siren database frame and two checksum bytes. frameReceived reports only
 * an RF_ACK reply as handled. One lazily created instance is shared through getInstance.
 */
package com.valnofen.lyt.radiosecurity.commands.senddb;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;
import com.valnofen.lyt.utilities.LYT_Utilities;

public class RSCmdSendDBSir extends RSCmdSendDB 
{
	private static RSCmdSendDBSir instance;
	
	private RSCmdSendDBSir()
	{
		super();
	}
	
	/**
	 * The lock stops concurrent first calls from building two instances.
	 */
	public static synchronized RSCmdSendDBSir getInstance()
	{
		if (instance == null)
			instance = new RSCmdSendDBSir();
		return instance;
	}
	
	@Override
	protected byte[] 
	getCmdFrame()
	{
		byte[] cmd;
		
		cmd = super.getCmdFrame();
		// Byte 1 of the base frame is overwritten with the siren family value, which sends the
		// command to sirens.
		cmd[1] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_SIR.getValue();
		cmd = LYT_Utilities.concatenateByteArrays(cmd, RSDatabaseSiren.getInstance().getDBFrame());
		// checksum bytes are left as zero
		byte[] crc = new byte[2];
		
		return LYT_Utilities.concatenateByteArrays(cmd, crc);
	}
	
	@Override
	protected RSCmdInterface.FrameHandleResult 
	frameReceived(byte[] frame)
	{
		// Stays ignored unless the frame decodes to RF_ACK, which also covers null frames and null
		// types.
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
