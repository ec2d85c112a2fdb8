/*
 * Singleton command that sends the shared delete request with the remote-controller family code in
 * byte 2.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

public class RSCmdEraseDBRmt extends RSCmdEraseDB
{
	private static RSCmdEraseDBRmt instance = null;
	private RSCmdEraseDBRmt()
	{
		// only singleton here !
	}
	/**
	 * Created on first use under the class lock, so every caller gets one shared instance.
	 */
	public static synchronized RSCmdEraseDBRmt getInstance()
	{
		if (instance == null)
			instance = new RSCmdEraseDBRmt();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame()
	{
		byte[] cmd = super.getCmdFrame();
		cmd[2] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_RMT.getValue();
		return cmd;
	}


}
