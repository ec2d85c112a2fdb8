/*
 * Singleton command that asks the radio module to learn a PIR sensor into the first free sensor
 * slot, logging each frame it sends.
 */
package com.valnofen.lyt.radiosecurity.commands.learning;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;

public class RSCmdAddDevicePir extends RSCmdAddDevice
{
	private static RSCmdAddDevicePir instance = null;
	private RSCmdAddDevicePir()
	{
		// only singleton here !
	}
	/**
	 * Synchronized so concurrent first callers cannot create two instances.
	 */
	public static synchronized RSCmdAddDevicePir getInstance()
	{
		if (instance == null)
			instance = new RSCmdAddDevicePir();
		return instance;
	}
	
	@Override
	protected byte[] getCmdFrame()
	{
		byte[] cmd = super.getCmdFrame();
		cmd[1] = RadioSecurityIncomingFrameHandler.RSWorkType.LEARN_PIR.getByteValue();
		// The slot is looked up each time the frame is built, not cached.
		cmd[2] = RSDatabaseSensor.getInstance().getFirstFreePlace();
		RadioSecurityLogger.log("ADD COMMAND: ", cmd);
		return cmd;
	}

}
