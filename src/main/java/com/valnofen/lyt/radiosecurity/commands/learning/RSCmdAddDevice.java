/*
 * Gives the device-learning commands a shared five-byte work-mode request and accepts only an RF
 * acknowledgement as the reply. Subclasses fill in the work type and target slot after the base
 * frame is built.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.commands.RSCmd;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;

public abstract class RSCmdAddDevice extends RSCmd
{
	@Override
	protected byte[] getCmdFrame()
	{
		// Bytes after the message type start at zero; subclasses overwrite indexes 1 and 2, so the
		// array must stay at least three bytes long.
		byte[] cmd = {RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.WORK_MODE.getByteValue(),0,0,0,0};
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
					// Only an acknowledgement completes the command; a null frame, an unrecognised
					// type or any other type leaves the ignored result.
					case RF_ACK:
					{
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
