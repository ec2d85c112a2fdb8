/*
 * Singleton command that sends the shared delete request with the PIR family code in byte 2, to
 * erase learned PIR sensors.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

public class RSCmdEraseDBPir extends RSCmdEraseDB
{
	private static RSCmdEraseDBPir instance = null;
	private RSCmdEraseDBPir()
	{
		// only singleton here !
	}
	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized RSCmdEraseDBPir getInstance()
	{
		if (instance == null)
			instance = new RSCmdEraseDBPir();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame()
	{
		byte[] cmd = super.getCmdFrame();
		cmd[2] = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_PIR.getValue();
		return cmd;
	}




}
