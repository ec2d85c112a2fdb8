/*
 * Base for the commands that clear one family of learned devices: it builds a five-byte delete
 * request and treats an RF acknowledgement as success. Subclasses write the family code into byte
 * 2; null frames, unknown message types and any other reply return the ignored result.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmd;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;

public abstract class RSCmdEraseDB extends RSCmd
{
	@Override
	protected byte[] getCmdFrame()
	{
		// 0xFF fills byte 1 for every family; byte 2 stays zero until the subclass sets it.
		byte[] cmd = {RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.RBUS_DELETE_DEV.getByteValue(),(byte)0xFF,0,0,0};
		return cmd;
	}

	@Override
	protected RSCmdInterface.FrameHandleResult frameReceived(byte[] frame)
	{
		RSCmdInterface.FrameHandleResult result = RSCmdInterface.FrameHandleResult.frameIgnored();
		if (frame != null)
		{
			RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
			if (msgtype != null)
			{
				switch(msgtype)
				{
					case RF_ACK:
					{
						// Returns the received frame in the result on acknowledgement.
						result = RSCmdInterface.FrameHandleResult.frameHandledOK(frame);
						break;
					}
					default:break;
				}
			}
		}
		return result;
	}
}
