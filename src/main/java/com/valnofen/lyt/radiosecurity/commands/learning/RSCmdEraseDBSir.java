/*
 * Singleton command that sends the shared delete request with the siren family code in byte 2.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

public class RSCmdEraseDBSir extends RSCmdEraseDB
{
	private static RSCmdEraseDBSir instance = null;
	private RSCmdEraseDBSir()
	{
		// only singleton here !
	}
	/**
	 * Synchronized lazy creation keeps one instance even when first calls race.
	 */
	public static synchronized RSCmdEraseDBSir getInstance()
	{
		if (instance == null)
			instance = new RSCmdEraseDBSir();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame()
	{
		byte[] cmd = super.getCmdFrame();
		cmd[2] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_SIR.getValue();
		return cmd;
	}


}
